/*
 * Holds a cart as a list of per-shop entries. The list is null until setShopList is called.
 */
package com.jallenor.cn.response;

import java.util.ArrayList;

public class AccountCartInfo {
	private ArrayList<AccountShopList> shopList ;
    
	public ArrayList<AccountShopList> getShopList() {
		return shopList;
	}

	public void setShopList(ArrayList<AccountShopList> shopList) {
		this.shopList = shopList;
	}  
    
}
