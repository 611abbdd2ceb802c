/*
 * Turns a JSON reply into a BaseServiceBean whose data is an ArrayList of
 * ShopProCategoryNextDayBean, so each element of the data array is built as that type.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopProCategoryNextDayTools extends
        BaseServiceBean<ArrayList<ShopProCategoryNextDayBean>> {
    /**
     * Parses the sub-categories of a booking category.
     */
    public static ShopProCategoryNextDayTools getShopProCategoryNextDay(String jsonStr) {
        Type type = new TypeToken<ShopProCategoryNextDayTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
