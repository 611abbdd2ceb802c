/*
 * Read-only return form payload: the order number, the contact name and phone, and the goods
 * lines. Those lines are MyOrderDetailProInfoEntity objects whose num and local fields the form
 * changes in place.
 */
package com.jallenor.cn.response;

import java.util.ArrayList;

/**
 * Return form data of an order.
 */
public class ReturnGoodsBean {
    private String mobilePhone;
    private String name;
    private String ordersNo;
    private ArrayList<MyOrderDetailProInfoEntity> detailList;

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getName() {
        return name;
    }

    public String getOrdersNo() {
        return ordersNo;
    }

    public ArrayList<MyOrderDetailProInfoEntity> getDetailList() {
        return detailList;
    }
}
