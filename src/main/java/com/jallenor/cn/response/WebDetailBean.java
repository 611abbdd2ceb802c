package com.jallenor.cn.response;

/**
 * The product detail page: its URL and the current stock.
 */
public class WebDetailBean {
    private String url;
    private int storeNumber;

    public String getUrl() {
        return url;
    }

    public int getStoreNumber() {
        return storeNumber;
    }
}
