package com.jallenor.cn.response;

/**
 * A delivery mode that can be chosen.
 */
public class ShopCartDeliveriesSelection {
    private int type;// 1-送货上门, 2-到店自提
    private String text;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
