/*
 * One cart row type, used for both itemList and failItemList. Every field is read-only except num,
 * which callers change as the quantity is edited, with no check against storeNumber here.
 */
package com.jallenor.cn.response;

import java.math.BigDecimal;

/**
 * A goods row of the cart; isOutOfStock 1 marks a row that blocks payment.
 */
public class ShopCartItemOrFailItemList {
    private String itemId;// 商品id
    private String name;
    private String picture;
    private int num;
    private int storeNumber;
    private int isBigShopProduct;
    private int isOutOfStock;
    /**
     * A BigDecimal keeps money exact: 2.30 × 3 gives 6.90 with no binary rounding. salesPriceText
     * is the separate display form.
     */
    private BigDecimal salesPrice;
    private String salesPriceText;

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStoreNumber() {
        return storeNumber;
    }

    public int getIsBigShopProduct() {
        return isBigShopProduct;
    }

    public int getIsOutOfStock() {
        return isOutOfStock;
    }

    public BigDecimal getSalesPrice() {
        return salesPrice;
    }

    public String getSalesPriceText() {
        return salesPriceText;
    }
}
