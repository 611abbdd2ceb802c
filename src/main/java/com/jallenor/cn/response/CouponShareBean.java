/*
 * Exposes the share panel's title, description, icon address, link and type as strings with
 * getters only, so nothing in the class changes them after the object is built.
 */
package com.jallenor.cn.response;

/**
 * Share panel data offered after a paid order.
 */
public class CouponShareBean {
    private String shareTitle;
    private String shareDescribe;
    private String shareIconUrl;
    private String shareUrl;
    private String shareType;

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescribe() {
        return shareDescribe;
    }

    public String getShareIconUrl() {
        return shareIconUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareType() {
        return shareType;
    }
}
