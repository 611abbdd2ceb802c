/*
 * Parses the order detail reply into the shared envelope. The TypeToken of this subclass makes
 * data an OrderDetailsInfoBean, and callers check code before reading it.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OrderDetailsInfoTools extends BaseServiceBean<OrderDetailsInfoBean> {
    /**
     * Parses the detail of an order.
     */
    public static OrderDetailsInfoTools getOrderDetailsInfoTools(String jsonStr) {
        Type type = new TypeToken<OrderDetailsInfoTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
