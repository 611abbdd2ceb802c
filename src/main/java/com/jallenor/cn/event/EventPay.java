/*
 * Carries an int payment message code and an optional error text; the one-argument constructor
 * leaves errorStr null, while the two-argument one sets both values.
 */
package com.jallenor.cn.event;

public class EventPay {
    private int message = 28887;
    private String errorStr;

    public EventPay(int msg){
        this.message=msg;
    }

    public EventPay(int msg,String errorStr){
        this.message=msg;
        this.errorStr  = errorStr;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }
}
