/*
 * Parses the return form data into the shared envelope. The TypeToken of this subclass makes data
 * a ReturnGoodsBean.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ReturnGoodsTools extends BaseServiceBean<ReturnGoodsBean> {
    /**
     * Parses the return form data of an order.
     */
    public static ReturnGoodsTools getReturnGoodsTools(String jsonStr) {
        Type type = new TypeToken<ReturnGoodsTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
