/*
 * Holds a single int message code, set on construction and changeable afterwards.
 */
package com.jallenor.cn.event;

public class CouponEvent {

    private int mMsg;

    public CouponEvent(int mMsg){this.mMsg=mMsg;}

    public int getmMsg() {
        return mMsg;
    }

    public void setmMsg(int mMsg) {
        this.mMsg = mMsg;
    }
}
