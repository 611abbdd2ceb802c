/*
 * Turns a JSON reply into a BaseServiceBean whose data is an ArrayList of ShopProCategoryBean,
 * each element typed by the extends clause.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopProCategoryTools extends BaseServiceBean<ArrayList<ShopProCategoryBean>> {
    /**
     * Parses a list of product categories.
     */
    public static ShopProCategoryTools getShopProCategory(String jsonStr) {
        Type type = new TypeToken<ShopProCategoryTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
