/*
 * Holds one booking sub-category as Gson reads it from the server: its id, its name and the image
 * shown for it, all as text.
 */
package com.jallenor.cn.response;

/**
 * A sub-category of the booking grid.
 */
public class ShopProCategoryNextDayBean {
    private String shopProCategoryId;
    private String shopProCategoryName;
    private String categoryImage;

    public String getShopProCategoryId() {
        return shopProCategoryId;
    }

    public String getShopProCategoryName() {
        return shopProCategoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
