/*
 * Describes one category block: its id, its name, a product list, and extra values for a "more"
 * link and a title color.
 */
package com.jallenor.cn.response;

import java.util.ArrayList;

public class HomeResponseEntity {
	
	/**
	 * Starts as an empty list, so callers can iterate it even when the JSON has no product list
	 * key.
	 */
	private ArrayList<ShopGoodsBean> productList = new ArrayList<ShopGoodsBean>();
	
	private String categoryId;
	private String categoryName;
	private String moreAppUrl;
	/**
	 * Kept as a bare int that stays 0 when unset; no codes for it are defined here.
	 */
	private int moreType;
	private String titleViewColor;

	public ArrayList<ShopGoodsBean> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<ShopGoodsBean> productList) {
		this.productList = productList;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getMoreAppUrl() {
		return moreAppUrl;
	}

	public void setMoreAppUrl(String moreAppUrl) {
		this.moreAppUrl = moreAppUrl;
	}

	public int getMoreType() {
		return moreType;
	}

	public void setMoreType(int moreType) {
		this.moreType = moreType;
	}

	public String getTitleViewColor() {
		return titleViewColor;
	}

	public void setTitleViewColor(String titleViewColor) {
		this.titleViewColor = titleViewColor;
	}
	
}
