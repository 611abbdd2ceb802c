/*
 * Turns a JSON reply into a BaseServiceBean whose data is one WebDetailBean with the page URL and
 * the stock.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WebViewDetailTools extends BaseServiceBean<WebDetailBean> {
    /**
     * Parses the product detail page reply.
     */
    public static WebViewDetailTools getWebViewDetailTools(String jsonStr) {
        Type type = new TypeToken<WebViewDetailTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
