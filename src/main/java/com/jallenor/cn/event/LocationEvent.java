/*
 * Holds a single int message code, passed to the constructor, with get and set methods.
 */
package com.jallenor.cn.event;

public class LocationEvent {

    private int mMsg;

    public LocationEvent(int msg){
        this.mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }

    public void setMsg(int mMsg) {
        this.mMsg = mMsg;
    }
}
