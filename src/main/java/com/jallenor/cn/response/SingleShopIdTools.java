/*
 * Turns a JSON reply into a BaseServiceBean whose data is a single ShopIdInfo object rather than a
 * list.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SingleShopIdTools extends BaseServiceBean<ShopIdInfo> {
    /**
     * Parses the shop that serves a location.
     */
    public static SingleShopIdTools getSingle(String jsonStr) {
        Type type = new TypeToken<SingleShopIdTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
