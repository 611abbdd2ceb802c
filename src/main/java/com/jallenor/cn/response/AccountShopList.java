package com.jallenor.cn.response;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AccountShopList {
    /**
     * A bare int with no range check; it stays 0 until set.
     */
    private int deliveries;
    private ArrayList<ShopCartDeliveriesSelection> deliveriesSelection;
    private ArrayList<ShopCartDeliveryDateSelection> deliveryDateSelection;
    private ArrayList<ShopCartDeliveryTimeSelection> deliveryTimeSelection;
    /**
     * Uses the same element type as itemList, so callers tell failed entries from normal ones only
     * by which list holds them.
     */
    private ArrayList<AccountItemOrFailItem> failItemList;  
    private ArrayList<AccountItemOrFailItem> itemList;
    private String remark;
    /**
     * Options offered for the remark; setRemark does not check that the stored remark is one of
     * them.
     */
    private ArrayList<String> remarkSelection;
    private String shopId;
    private String shopName;
    /**
     * Exact decimal amount. totalPriceText is stored separately and is not derived from it, so
     * updating one leaves the other unchanged.
     */
    private BigDecimal totalPrice;
    private String totalPriceText;
    
	public int getDeliveries() {
		return deliveries;
	}
	public void setDeliveries(int deliveries) {
		this.deliveries = deliveries;
	}
	public ArrayList<ShopCartDeliveriesSelection> getDeliveriesSelection() {
		return deliveriesSelection;
	}
	/**
	 * Stores the caller's list reference as is, so later changes to that list show through the
	 * getter. The other list setters here behave the same way.
	 */
	public void setDeliveriesSelection(
			ArrayList<ShopCartDeliveriesSelection> deliveriesSelection) {
		this.deliveriesSelection = deliveriesSelection;
	}
	public ArrayList<ShopCartDeliveryDateSelection> getDeliveryDateSelection() {
		return deliveryDateSelection;
	}
	public void setDeliveryDateSelection(	ArrayList<ShopCartDeliveryDateSelection> deliveryDateSelection) {
		this.deliveryDateSelection = deliveryDateSelection;
	}
	public ArrayList<ShopCartDeliveryTimeSelection> getDeliveryTimeSelection() {
		return deliveryTimeSelection;
	}
	public void setDeliveryTimeSelection(ArrayList<ShopCartDeliveryTimeSelection> deliveryTimeSelection) {
		this.deliveryTimeSelection = deliveryTimeSelection;
	}
	public ArrayList<AccountItemOrFailItem> getFailItemList() {
		return failItemList;
	}
	public void setFailItemList(ArrayList<AccountItemOrFailItem> failItemList) {
		this.failItemList = failItemList;
	}
	public ArrayList<AccountItemOrFailItem> getItemList() {
		return itemList;
	}
	public void setItemList(ArrayList<AccountItemOrFailItem> itemList) {
		this.itemList = itemList;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public ArrayList<String> getRemarkSelection() {
		return remarkSelection;
	}
	public void setRemarkSelection(ArrayList<String> remarkSelection) {
		this.remarkSelection = remarkSelection;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public BigDecimal getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getTotalPriceText() {
		return totalPriceText;
	}
	public void setTotalPriceText(String totalPriceText) {
		this.totalPriceText = totalPriceText;
	}
    
}
