package com.jallenor.cn.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a category; the tag id is sent back as a string with String.valueOf.
 */
public class GridTagsBean implements Parcelable {
    private int categoryTagId;
    private String tagName;

    public int getCategoryTagId() {
        return categoryTagId;
    }

    public String getTagName() {
        return tagName;
    }

    public GridTagsBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected GridTagsBean(Parcel source) {
        categoryTagId = source.readInt();
        tagName = source.readString();
    }

    public static final Parcelable.Creator<GridTagsBean> CREATOR = new Parcelable.Creator<GridTagsBean>() {
        @Override
        public GridTagsBean createFromParcel(Parcel source) {
            return new GridTagsBean(source);
        }

        @Override
        public GridTagsBean[] newArray(int size) {
            return new GridTagsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryTagId);
        dest.writeString(tagName);
    }
}
