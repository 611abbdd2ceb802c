/*
 * One read-only timeline step: a state label with its description, and the date and time as two
 * separate preformatted strings, so no date parsing happens here.
 */
package com.jallenor.cn.response;

/**
 * One step of the order timeline.
 */
public class OrderDetailsTimeLineEntity {
    private String ordersOperateStateText;// 状态文字
    private String comments;// 状态描述
    private String dateStr;
    private String timeStr;

    public String getOrdersOperateStateText() {
        return ordersOperateStateText;
    }

    public String getComments() {
        return comments;
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
