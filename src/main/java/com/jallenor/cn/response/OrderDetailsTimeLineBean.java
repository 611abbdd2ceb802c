package com.jallenor.cn.response;

import java.util.ArrayList;

/**
 * The order status timeline; the first entry is the latest.
 */
public class OrderDetailsTimeLineBean {
    private ArrayList<OrderDetailsTimeLineEntity> timeLine;

    public ArrayList<OrderDetailsTimeLineEntity> getTimeLine() {
        return timeLine;
    }
}
