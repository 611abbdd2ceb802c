/*
 * Carries one product category between screens as a Parcelable: its id, its name, the hot flag
 * with its image, and the list of GridTagsBean tags. The Parcel constructor and writeToParcel form
 * a pair that must stay in step, and CREATOR is what Android uses to rebuild the object from a
 * Parcel. The no-argument constructor leaves every field at its default for Gson to fill.
 */
package com.jallenor.cn.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product category; handed to the product list fragment in its arguments.
 */
public class ShopProCategoryBean implements Parcelable {
    private String shopProCategoryId;
    private String shopProCategoryName;
    private int hot;// 1-显示hotImage
    private String hotImage;
    private ArrayList<GridTagsBean> tagList;

    public String getShopProCategoryId() {
        return shopProCategoryId;
    }

    public String getShopProCategoryName() {
        return shopProCategoryName;
    }

    public int getHot() {
        return hot;
    }

    public String getHotImage() {
        return hotImage;
    }

    public ArrayList<GridTagsBean> getTagList() {
        return tagList;
    }

    public ShopProCategoryBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ShopProCategoryBean(Parcel source) {
        // Reads must match the writes in writeToParcel in both kind and order; a new field has to
        // be added at the same position in both, or the later fields read the wrong values.
        shopProCategoryId = source.readString();
        shopProCategoryName = source.readString();
        hot = source.readInt();
        hotImage = source.readString();
        // GridTagsBean.CREATOR rebuilds each tag; a null list written by writeTypedList comes back
        // as null, not as an empty list.
        tagList = source.createTypedArrayList(GridTagsBean.CREATOR);
    }

    public static final Parcelable.Creator<ShopProCategoryBean> CREATOR = new Parcelable.Creator<ShopProCategoryBean>() {
        @Override
        public ShopProCategoryBean createFromParcel(Parcel source) {
            return new ShopProCategoryBean(source);
        }

        @Override
        public ShopProCategoryBean[] newArray(int size) {
            return new ShopProCategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopProCategoryId);
        dest.writeString(shopProCategoryName);
        dest.writeInt(hot);
        dest.writeString(hotImage);
        dest.writeTypedList(tagList);
    }
}
