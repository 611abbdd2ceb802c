/*
 * Holds one nearby store as the server reports it: its ids, name, landmark, address, distance,
 * opening hours and phone. Gson fills the private fields by their names, and only getters are
 * exposed, so the object is read-only once parsed.
 */
package com.jallenor.cn.response;

/**
 * A store near a point.
 */
public class ShopInfoBean {
    private String parentId;
    private String shopInfoId;
    private String shopName;
    private String flagBuilding;// 标志建筑
    private String address;
    /**
     * Kept as text like every field here, so any unit or formatting comes from the server
     * unchanged.
     */
    private String distance;
    private String businessHoursStart;
    private String businessHoursEnd;
    private String shopPhone;

    public String getParentId() {
        return parentId;
    }

    public String getShopInfoId() {
        return shopInfoId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getFlagBuilding() {
        return flagBuilding;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getBusinessHoursStart() {
        return businessHoursStart;
    }

    public String getBusinessHoursEnd() {
        return businessHoursEnd;
    }

    public String getShopPhone() {
        return shopPhone;
    }
}
