package com.jallenor.cn.response;

/**
 * A delivery time of the billing reply; no caller reads it yet.
 */
public class ShopCartDeliveryTimeSelection {
}
