/*
 * Groups four lists of Shuffling entries. Each list starts empty rather than null, so a fresh
 * object, or one parsed from JSON that lacks a key, can be iterated without a null check. Passing
 * null to a setter removes that guarantee.
 */
package com.jallenor.cn.response;

import java.util.ArrayList;

public class HomeAdvBean {
	private ArrayList<Shuffling> adList1 = new ArrayList<Shuffling>();
	private ArrayList<Shuffling> adList2 = new ArrayList<Shuffling>();
	private ArrayList<Shuffling> adList3 = new ArrayList<Shuffling>();
	private ArrayList<Shuffling> adList4 = new ArrayList<Shuffling>();

	public ArrayList<Shuffling> getAdList1() {
		return adList1;
	}

	public void setAdList1(ArrayList<Shuffling> adList1) {
		this.adList1 = adList1;
	}

	public ArrayList<Shuffling> getAdList2() {
		return adList2;
	}

	public void setAdList2(ArrayList<Shuffling> adList2) {
		this.adList2 = adList2;
	}

	public ArrayList<Shuffling> getAdList3() {
		return adList3;
	}

	public void setAdList3(ArrayList<Shuffling> adList3) {
		this.adList3 = adList3;
	}

	public ArrayList<Shuffling> getAdList4() {
		return adList4;
	}

	public void setAdList4(ArrayList<Shuffling> adList4) {
		this.adList4 = adList4;
	}
}
