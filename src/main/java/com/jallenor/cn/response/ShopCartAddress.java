/*
 * Read-only delivery address from the cart reply, holding the same string fields as
 * DeliveryHomeEntity but without coordinates or city. sex stays text, and customerAcceptAddressId
 * names the saved address.
 */
package com.jallenor.cn.response;

/**
 * The delivery address of the cart reply.
 */
public class ShopCartAddress {
    private String consignee;
    private String sex;
    private String mobilePhone;
    private String flagContractor;
    private String address;
    private String customerAcceptAddressId;

    public String getConsignee() {
        return consignee;
    }

    public String getSex() {
        return sex;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getFlagContractor() {
        return flagContractor;
    }

    public String getAddress() {
        return address;
    }

    public String getCustomerAcceptAddressId() {
        return customerAcceptAddressId;
    }
}
