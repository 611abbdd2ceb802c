package com.jallenor.cn.response;

import java.util.ArrayList;

/**
 * One group of the cart reply, per product type; only shopList[0] is shown.
 */
public class CartInfo {
    private String type;// 商品类型, handed on to the pay screen
    private String title;// 分组标题
    private ArrayList<ShopCartShopList> shopList;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ShopCartShopList> getShopList() {
        return shopList;
    }
}
