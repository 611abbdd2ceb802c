/*
 * Parses the priced cart into the shared envelope. The TypeToken of this subclass makes data a
 * ShopCartBeans.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ShopCartTools extends BaseServiceBean<ShopCartBeans> {
    /**
     * Parses the priced cart.
     */
    public static ShopCartTools getShopCartDatas(String jsonStr) {
        Type type = new TypeToken<ShopCartTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
