/*
 * Maps one row of the local "shopcart" table through the Table, Id and Column annotations:
 * productid is the TEXT column marked Id, and number, isbigshopproduct and the server cart type
 * are stored beside it. Rows are built and read through the setters and getters here.
 */
package com.jallenor.cn.response;

import com.jallenor.cn.utils.Column;
import com.jallenor.cn.utils.Id;
import com.jallenor.cn.utils.Table;

/**
 * A row of the local cart (ShopCartDao), keyed by the product id.
 */
@Table(name = "shopcart")
public class ShopGoodsEntity {
    /**
     * The Id annotation marks productid as the key of the row.
     */
    @Id
    @Column(name = "productid", type = "TEXT")
    private String productid;
    @Column(name = "number", type = "INTEGER")
    private int number;// 数量
    @Column(name = "isbigshopproduct", type = "INTEGER")
    private int isbigshopproduct;
    @Column(name = "cartinfoisbigshopproducttype", type = "TEXT")
    private String cartinfoisbigshopproducttype;// CartInfo.type of the server cart

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setIsbigshopproduct(int isbigshopproduct) {
        this.isbigshopproduct = isbigshopproduct;
    }

    public void setCartinfoisbigshopproducttype(String cartinfoisbigshopproducttype) {
        this.cartinfoisbigshopproducttype = cartinfoisbigshopproducttype;
    }
}
