package com.jallenor.cn.response;

/**
 * The shop that serves a location.
 */
public class ShopIdInfo {
    private String parentId;
    private String shopInfoId;

    public String getParentId() {
        return parentId;
    }

    public String getShopInfoId() {
        return shopInfoId;
    }
}
