package com.jallenor.cn.response;

import java.util.ArrayList;

/**
 * The cart reply. address or pickUpAddress is set for the current delivery mode; localShopParentId
 * and localShopId name the shop that serves it.
 */
public class ShopCartBeans {
    private Integer deliveries;// 1-送货上门, 2-到店自提
    private ArrayList<ShopCartDeliveriesSelection> deliveriesSelection;
    private ShopCartAddress address;
    private ShopCartPickUpAddress pickUpAddress;
    private ArrayList<CartInfo> cartInfo;
    private String localShopParentId;
    private String localShopId;

    public Integer getDeliveries() {
        return deliveries;
    }

    public ArrayList<ShopCartDeliveriesSelection> getDeliveriesSelection() {
        return deliveriesSelection;
    }

    public ShopCartAddress getAddress() {
        return address;
    }

    public ShopCartPickUpAddress getPickUpAddress() {
        return pickUpAddress;
    }

    public ArrayList<CartInfo> getCartInfo() {
        return cartInfo;
    }

    public String getLocalShopParentId() {
        return localShopParentId;
    }

    public String getLocalShopId() {
        return localShopId;
    }
}
