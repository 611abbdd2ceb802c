/*
 * Turns a JSON reply into a BaseServiceBean whose data is an ArrayList of TabsEntity.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TabsTools extends BaseServiceBean<ArrayList<TabsEntity>> {
    /**
     * Parses the order tabs.
     */
    public static TabsTools getTabs(String jsonStr) {
        Type type = new TypeToken<TabsTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
