package com.jallenor.cn.event;

/**
 * RxBus message that asks the screens showing the cart to close; it carries only an int code.
 */
public class CloseCurtActivity {

    private int mMsg;

    public CloseCurtActivity(int mMsg) {
        this.mMsg = mMsg;
    }

    public int getMessage() {
        return mMsg;
    }
}
