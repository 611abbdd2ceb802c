package com.jallenor.cn.response;

/**
 * A pay type or pay card offered by the pay screen.
 */
public class PayTypeList {
    private int type;
    private String image;
    private String text;

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
