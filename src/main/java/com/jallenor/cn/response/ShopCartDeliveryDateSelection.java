package com.jallenor.cn.response;

/**
 * A delivery date of the billing reply; no caller reads it yet.
 */
public class ShopCartDeliveryDateSelection {
}
