/*
 * Carries an int message and a string-to-string map; both start as 0 and null, and the setter
 * stores the given map itself, so later changes by the caller are visible.
 */
package com.jallenor.cn.event;

import java.util.HashMap;

public class MainDatasEvent {

    private int mMsg;
    private HashMap<String,String> shopID;

    public HashMap<String, String> getShopID() {
        return shopID;
    }

    public void setShopID(HashMap<String, String> shopID) {
        this.shopID = shopID;
    }



    public int getMsg() {
        return mMsg;
    }

    public void setMsg(int mMsg) {
        this.mMsg = mMsg;
    }
}
