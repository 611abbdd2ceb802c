/*
 * One shop's block in a cart group, splitting rows into itemList and failItemList of the same row
 * type. setTotalPrice stores whatever BigDecimal it is given and never recomputes it from the
 * rows, so the caller must pass a fresh sum.
 */
package com.jallenor.cn.response;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A shop block of a cart group; totalPrice is replaced locally as rows change.
 */
public class ShopCartShopList {
    private String shopId;
    private BigDecimal totalPrice;
    private ArrayList<ShopCartItemOrFailItemList> itemList;
    private ArrayList<ShopCartItemOrFailItemList> failItemList;

    public String getShopId() {
        return shopId;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public ArrayList<ShopCartItemOrFailItemList> getItemList() {
        return itemList;
    }

    public ArrayList<ShopCartItemOrFailItemList> getFailItemList() {
        return failItemList;
    }
}
