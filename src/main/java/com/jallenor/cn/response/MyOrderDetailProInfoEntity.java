/*
 * One shape shared by several replies, so a given reply may fill only some fields. Fields it does
 * not set keep their Java defaults: null for strings, 0 for ints, false for checkState. Several
 * name fields (productName, name, fullName, productFullName) and two image fields coexist, so a
 * reader should use the one its own reply sets. The mutable fields are num, checkState and
 * originalNumber, plus orderDetailId.
 */
package com.jallenor.cn.response;

/**
 * A goods line of an order, a return form or an after-sale row. checkState and originalNumber are
 * set locally by the return form.
 */
public class MyOrderDetailProInfoEntity {
    private String orderDetailId;
    private String productId;
    private String productName;
    private String name;
    private String fullName;
    private String productFullName;
    private String picture;
    private String logoImage;
    /**
     * price and salesPriceText are strings and must be converted before any arithmetic.
     */
    private String price;
    private String salesPriceText;
    private int count;
    private int num;// 数量 (退货时为可退数量)
    private int storeNumber;// 库存
    /**
     * Each new instance starts unselected, because false is the default.
     */
    private boolean checkState;// 本地: 是否选中
    private int originalNumber;// 本地: 原始数量

    public String getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(String orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProductFullName() {
        return productFullName;
    }

    public String getPicture() {
        return picture;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public String getPrice() {
        return price;
    }

    public String getSalesPriceText() {
        return salesPriceText;
    }

    public int getCount() {
        return count;
    }

    public int getNum() {
        return num;
    }

    /**
     * Stores any int, negative included, without comparing it to originalNumber or storeNumber.
     * Any bound is up to the caller.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public int getStoreNumber() {
        return storeNumber;
    }

    public boolean isCheckState() {
        return checkState;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }

    public int getOriginalNumber() {
        return originalNumber;
    }

    /**
     * Stays 0 until this setter is called, so it only holds a real count after the form sets it.
     */
    public void setOriginalNumber(int originalNumber) {
        this.originalNumber = originalNumber;
    }
}
