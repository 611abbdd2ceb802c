package com.jallenor.cn.response;

/**
 * A fee row (text and value, both shown as given).
 */
public class OrderDetailsInfoFeeEnitity {
    private String text;
    private String value;
    private int style;
    private String desc;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public int getStyle() {
        return style;
    }

    public String getDesc() {
        return desc;
    }
}
