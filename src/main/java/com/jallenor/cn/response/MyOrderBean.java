package com.jallenor.cn.response;

import java.util.ArrayList;

/**
 * One order of the order list; btn must come as a list, the adapter reads its size.
 */
public class MyOrderBean {
    private String ordersNo;
    private String createTime;
    private String ordersStateText;// 订单状态文字
    private String finalAmountText;
    private int count;// 商品件数
    private String finishTime;// yyyy-MM-dd HH:mm:ss
    private ArrayList<MyOrderDetailProInfoEntity> detailList;
    private ArrayList<MyOrderBtnEntity> btn;

    public String getOrdersNo() {
        return ordersNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrdersStateText() {
        return ordersStateText;
    }

    public String getFinalAmountText() {
        return finalAmountText;
    }

    public int getCount() {
        return count;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public ArrayList<MyOrderDetailProInfoEntity> getDetailList() {
        return detailList;
    }

    public ArrayList<MyOrderBtnEntity> getBtn() {
        return btn;
    }
}
