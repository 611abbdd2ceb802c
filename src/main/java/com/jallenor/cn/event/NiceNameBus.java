/*
 * Carries an int action flag and a message string, both set by the constructor and replaceable
 * later through the setters.
 */
package com.jallenor.cn.event;

public class NiceNameBus {

    private int actionFlag;
    private String message;
    public NiceNameBus(int actionFlag,String message){
        this.actionFlag = actionFlag;
        this.message = message;
    }

    public int getActionFlag() {
        return actionFlag;
    }

    public void setActionFlag(int actionFlag) {
        this.actionFlag = actionFlag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
