package com.jallenor.cn.response;

import java.math.BigDecimal;

/**
 * One goods row of the billing reply (AccountShopList.itemList / failItemList).
 */
public class AccountItemOrFailItem {
    private String itemId;
    private String name;
    private BigDecimal salesPrice;// 单价
    private int num;// 数量

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getSalesPrice() {
        return salesPrice;
    }

    public int getNum() {
        return num;
    }
}
