/*
 * Parses one page of search results into the shared envelope. The TypeToken of this subclass makes
 * data an ArrayList of ShopGoodsBean.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchTools extends BaseServiceBean<ArrayList<ShopGoodsBean>> {
    /**
     * Parses a page of search results.
     */
    public static SearchTools getSearchTools(String jsonStr) {
        Type type = new TypeToken<SearchTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
