/*
 * Describes one order as listed for service: its ids, times, amounts, progress as both a number
 * and a text, action buttons and detail lines. Values come in through setters or reflection and
 * are not checked against each other.
 */
package com.jallenor.cn.response;

import java.util.ArrayList;

public class MyOrderServiceBean {

    private String finalAmountText;//订单最终价格说明

	public String getFinalAmountText() {
		return finalAmountText;
	}

	public void setFinalAmountText(String finalAmountText) {
		this.finalAmountText = finalAmountText;
	}

	/**
	 * Kept alongside serviceStateText; the two are set separately and nothing here keeps them in
	 * step.
	 */
	private int ordersServiceState;//订单进度数字

	public int getOrdersServiceState() {
		return ordersServiceState;
	}

	public void setOrdersServiceState(int ordersServiceState) {
		this.ordersServiceState = ordersServiceState;
	}

	private String applyTime;

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	private String createTime;
    /**
     * Amounts are held as strings, so sums or comparisons need parsing first.
     */
    private String finalAmount;
    /**
     * An int that is 0 when unset, while ordersNo is a separate string.
     */
    private int ordersId;
    private String ordersNo;
    private String totalAmount;
    /**
     * Both lists stay null until set, so callers must check for null before iterating.
     */
    private ArrayList<MyOrderBtnEntity> btn;
    private ArrayList<MyOrderDetailProInfoEntity> detailList;
    /**
     * Stored as given; nothing here ties it to the size of detailList.
     */
    private int count;

    //订单进度
    private String serviceStateText;
    
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getServiceStateText() {
		return serviceStateText;
	}
	public void setServiceStateText(String serviceStateText) {
		this.serviceStateText = serviceStateText;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getFinalAmount() {
		return finalAmount;
	}
	public void setFinalAmount(String finalAmount) {
		this.finalAmount = finalAmount;
	}
	public int getOrdersId() {
		return ordersId;
	}
	public void setOrdersId(int ordersId) {
		this.ordersId = ordersId;
	}
	public String getOrdersNo() {
		return ordersNo;
	}
	public void setOrdersNo(String ordersNo) {
		this.ordersNo = ordersNo;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public ArrayList<MyOrderBtnEntity> getBtn() {
		return btn;
	}
	public void setBtn(ArrayList<MyOrderBtnEntity> btn) {
		this.btn = btn;
	}
	public ArrayList<MyOrderDetailProInfoEntity> getDetailList() {
		return detailList;
	}
	public void setDetailList(ArrayList<MyOrderDetailProInfoEntity> detailList) {
		this.detailList = detailList;
	}
    
    
}
