/*
 * Read-only pick-up store of the cart: name, phone and address, plus business hours as separate
 * start and end strings that are never parsed or compared here.
 */
package com.jallenor.cn.response;

/**
 * The pick-up store of the cart reply.
 */
public class ShopCartPickUpAddress {
    private String address;
    private String businessHoursStart;
    private String businessHoursEnd;
    private String shopName;
    private String shopPhone;

    public String getAddress() {
        return address;
    }

    public String getBusinessHoursStart() {
        return businessHoursStart;
    }

    public String getBusinessHoursEnd() {
        return businessHoursEnd;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopPhone() {
        return shopPhone;
    }
}
