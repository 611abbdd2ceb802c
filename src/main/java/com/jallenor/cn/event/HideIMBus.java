package com.jallenor.cn.event;

/**
 * RxBus message that asks its listeners to hide the soft keyboard; it carries only an int code.
 */
public class HideIMBus {

    private int mMsg;

    public HideIMBus(int mMsg) {
        this.mMsg = mMsg;
    }

    public int getMessage() {
        return mMsg;
    }
}
