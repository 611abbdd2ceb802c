/*
 * Carries an int message and a trigger string; with no constructor, they start as 0 and null until
 * the setters are called.
 */
package com.jallenor.cn.event;

public class EventTrigger {
    private int message;
    private String triggerValue;

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }
}
