/*
 * Holds a single int message code, passed to the constructor, with get and set methods.
 */
package com.jallenor.cn.event;

public class EventNumber {

    public EventNumber(int mMsg) {
        this.mMsg = mMsg;
    }

    private int mMsg;

    public int getMsg() {
        return mMsg;
    }

    public void setMsg(int mMsg) {
        this.mMsg = mMsg;
    }

}
