/*
 * Read-only view of the shop on an order detail: name, address and phone as text, each left null
 * if the reply does not set it.
 */
package com.jallenor.cn.response;

/**
 * The shop of an order detail.
 */
public class MyOrderShopSimpleEntity {
    private String shopName;
    private String address;
    private String shopPhone;

    public String getShopName() {
        return shopName;
    }

    public String getAddress() {
        return address;
    }

    public String getShopPhone() {
        return shopPhone;
    }
}
