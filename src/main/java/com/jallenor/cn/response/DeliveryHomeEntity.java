/*
 * Holds one saved address as read-only strings with getters only. Even sex, the coordinates and
 * the city id stay text, so callers compare them as strings, for example sex "1", not the number
 * 1.
 */
package com.jallenor.cn.response;

/**
 * A saved delivery address of the customer; every value is a string.
 */
public class DeliveryHomeEntity {
    private String customerAcceptAddressId;// 地址id
    private String consignee;// 收货人
    private String sex;// "0"-男, "1"-女
    private String flagContractor;// 所在区/标志建筑
    private String mobilePhone;
    private String address;// 详细地址
    /**
     * Latitude and longitude arrive as text and must be converted, for example with
     * Double.parseDouble, before any numeric or map use.
     */
    private String latitude;
    private String longitude;
    private String city;// 城市id
    private String cityName;

    public String getCustomerAcceptAddressId() {
        return customerAcceptAddressId;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getSex() {
        return sex;
    }

    public String getFlagContractor() {
        return flagContractor;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }
}
