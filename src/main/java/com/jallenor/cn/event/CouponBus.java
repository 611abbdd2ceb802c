package com.jallenor.cn.event;

/**
 * RxBus message of a chosen coupon: an int code, the coupon id and its price limit text. Both
 * stay null until set.
 */
public class CouponBus {

    private int mMsg;
    private String customerDiscountCouponId;
    private String curPriceLimitString;

    public CouponBus(int mMsg) {
        this.mMsg = mMsg;
    }

    public int getMessage() {
        return mMsg;
    }

    public String getCustomerDiscountCouponId() {
        return customerDiscountCouponId;
    }

    public void setCustomerDiscountCouponId(String customerDiscountCouponId) {
        this.customerDiscountCouponId = customerDiscountCouponId;
    }

    public String getCurPriceLimitString() {
        return curPriceLimitString;
    }

    public void setCurPriceLimitString(String curPriceLimitString) {
        this.curPriceLimitString = curPriceLimitString;
    }
}
