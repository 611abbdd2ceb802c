/*
 * Turns a JSON reply into a BaseServiceBean whose data is an ArrayList of ShopInfoBean, the
 * element type being fixed by the extends clause.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopInfoTools extends BaseServiceBean<ArrayList<ShopInfoBean>> {
    /**
     * Parses the stores near a point.
     */
    public static ShopInfoTools getShopInfo(String jsonStr) {
        Type type = new TypeToken<ShopInfoTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
