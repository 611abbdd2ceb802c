/*
 * Parses an order's status timeline into the shared envelope. The TypeToken of this subclass types
 * data as an OrderDetailsTimeLineBean holding the step list.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OrderDetailsTimeLineTools extends BaseServiceBean<OrderDetailsTimeLineBean> {
    /**
     * Parses the status timeline of an order.
     */
    public static OrderDetailsTimeLineTools getOrderDetailsTimeLineTools(String jsonStr) {
        Type type = new TypeToken<OrderDetailsTimeLineTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
