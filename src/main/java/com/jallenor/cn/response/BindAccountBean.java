/*
 * Plain holder for one bound account's name, state, identify string and an int image value. Each
 * field starts as null or 0, changes only through its setter and is never checked.
 */
package com.jallenor.cn.response;

public class BindAccountBean {
	private String accountName;
	private int imageResource;
	private String accountState;
	private String identify;
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public int getImageResource() {
		return imageResource;
	}
	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}
	public String getAccountState() {
		return accountState;
	}
	public void setAccountState(String accountState) {
		this.accountState = accountState;
	}
	public String getIdentify() {
		return identify;
	}
	public void setIdentify(String identify) {
		this.identify = identify;
	}
	
}
