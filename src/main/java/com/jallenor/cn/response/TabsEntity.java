/*
 * Carries one order tab, a label and an order status number, between screens as a Parcelable. The
 * Parcel constructor reads exactly what writeToParcel writes, in the same order, and CREATOR is
 * what Android uses to rebuild tabs and tab arrays from a Parcel.
 */
package com.jallenor.cn.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order tab; the list travels between screens in a Bundle.
 */
public class TabsEntity implements Parcelable {
    private String text;
    private int status;// 订单状态

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    public TabsEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected TabsEntity(Parcel source) {
        // The string comes first, then the int; changing the order on only one side would misread
        // both fields.
        text = source.readString();
        status = source.readInt();
    }

    public static final Parcelable.Creator<TabsEntity> CREATOR = new Parcelable.Creator<TabsEntity>() {
        @Override
        public TabsEntity createFromParcel(Parcel source) {
            return new TabsEntity(source);
        }

        @Override
        public TabsEntity[] newArray(int size) {
            return new TabsEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(status);
    }
}
