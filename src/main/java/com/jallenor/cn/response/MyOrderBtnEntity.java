package com.jallenor.cn.response;

import java.util.Map;

/**
 * A button of an order row. isLocal 0 is handled in the app by type; otherwise the app sends data
 * with httpMethod.
 */
public class MyOrderBtnEntity {
    private String text;
    private int style;// 0-灰色, 1-红色
    private int type;// 1-付款, 3-分享, 10-退货
    private int isLocal;
    private String alert;// 确认提示, empty for none
    private String url;
    private String httpMethod;// GET, POST, PUT or DELETE
    private Map<String, Object> data;// 请求体

    public String getText() {
        return text;
    }

    public int getStyle() {
        return style;
    }

    public int getType() {
        return type;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public String getAlert() {
        return alert;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
