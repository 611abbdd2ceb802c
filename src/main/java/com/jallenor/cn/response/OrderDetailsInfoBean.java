/*
 * Read-only order detail in which times, amounts and labels arrive as display text, so nothing
 * here parses or formats them. The goods lines are in detailList and the fee rows in feeList, each
 * kept in the order the reply gives. shop and both lists stay null, not empty, when the reply
 * omits them, so callers check before use.
 */
package com.jallenor.cn.response;

import java.util.ArrayList;

/**
 * The order detail reply.
 */
public class OrderDetailsInfoBean {
    private MyOrderShopSimpleEntity shop;
    private String orderNo;
    private String checkCode;// 提货码
    private String createTime;
    private String payTypeName;
    private String deliveriesText;
    private String consignee;
    private String mobilePhone;
    private String address;
    private String finalAmountText;
    private String ordersRemark;
    /**
     * An int code, while deliveriesText already carries the label. It stays 0 if the reply omits
     * it, which matches neither listed mode.
     */
    private int deliveries;// 1-送货上门, 2-到店自提
    /**
     * Uses the same entity type as the order list and the return form.
     */
    private ArrayList<MyOrderDetailProInfoEntity> detailList;
    private ArrayList<OrderDetailsInfoFeeEnitity> feeList;

    public MyOrderShopSimpleEntity getShop() {
        return shop;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public String getDeliveriesText() {
        return deliveriesText;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getAddress() {
        return address;
    }

    public String getFinalAmountText() {
        return finalAmountText;
    }

    public String getOrdersRemark() {
        return ordersRemark;
    }

    public int getDeliveries() {
        return deliveries;
    }

    public ArrayList<MyOrderDetailProInfoEntity> getDetailList() {
        return detailList;
    }

    public ArrayList<OrderDetailsInfoFeeEnitity> getFeeList() {
        return feeList;
    }
}
