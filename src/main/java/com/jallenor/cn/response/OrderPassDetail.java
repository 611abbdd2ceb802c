/*
 * Pairs a product id with a quantity, both kept as strings, and carries them through a Parcel.
 * writeToParcel writes productId and then number, and the Parcel constructor reads them back in
 * that same order. The two must stay matched if a field is added, since a Parcel stores no field
 * names.
 */
package com.jallenor.cn.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product and its quantity handed to the coupon screen in a Bundle.
 */
public class OrderPassDetail implements Parcelable {
    private String productId;
    private String number;// 数量

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Stores the text as given, with no check that it parses as a positive whole number.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public OrderPassDetail() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected OrderPassDetail(Parcel source) {
        productId = source.readString();
        number = source.readString();
    }

    public static final Parcelable.Creator<OrderPassDetail> CREATOR = new Parcelable.Creator<OrderPassDetail>() {
        @Override
        public OrderPassDetail createFromParcel(Parcel source) {
            return new OrderPassDetail(source);
        }

        @Override
        public OrderPassDetail[] newArray(int size) {
            return new OrderPassDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(number);
    }
}
