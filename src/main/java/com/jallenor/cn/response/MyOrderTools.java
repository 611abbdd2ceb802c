/*
 * Parses one page of orders into the shared envelope. The TypeToken of this subclass makes data an
 * ArrayList of MyOrderBean.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyOrderTools extends BaseServiceBean<ArrayList<MyOrderBean>> {
    /**
     * Parses a page of orders.
     */
    public static MyOrderTools getOrderTools(String jsonStr) {
        Type type = new TypeToken<MyOrderTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
