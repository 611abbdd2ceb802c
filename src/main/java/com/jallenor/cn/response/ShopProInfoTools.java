/*
 * Turns a JSON reply into a BaseServiceBean whose data is an ArrayList of ShopGoodsBean, one
 * element per product on the page.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopProInfoTools extends BaseServiceBean<ArrayList<ShopGoodsBean>> {
    /**
     * Parses a page of products (category, shop or favourites).
     */
    public static ShopProInfoTools getShopProInfo(String jsonStr) {
        Type type = new TypeToken<ShopProInfoTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
