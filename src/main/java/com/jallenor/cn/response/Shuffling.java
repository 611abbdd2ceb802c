package com.jallenor.cn.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A banner or ad picture. scrollType says where a tap leads (CommUtils.IntentToBanner) and
 * scrollValue is the target of that jump.
 */
public class Shuffling implements Parcelable {
    private String imageUrl;
    private String promotionEndTime;// 限时抢购结束时间 yyyy-MM-dd HH:mm:ss
    private int time;// 广告显示秒数
    private int scrollType;// 1-优惠券, 2-商品详情, 其他-网页
    private String scrollValue;// 跳转目标: 商品id (2) 或网页地址 (其他)

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPromotionEndTime() {
        return promotionEndTime;
    }

    public int getTime() {
        return time;
    }

    public int getScrollType() {
        return scrollType;
    }

    public String getScrollValue() {
        return scrollValue;
    }

    public Shuffling() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Shuffling(Parcel source) {
        imageUrl = source.readString();
        promotionEndTime = source.readString();
        time = source.readInt();
        scrollType = source.readInt();
        scrollValue = source.readString();
    }

    public static final Parcelable.Creator<Shuffling> CREATOR = new Parcelable.Creator<Shuffling>() {
        @Override
        public Shuffling createFromParcel(Parcel source) {
            return new Shuffling(source);
        }

        @Override
        public Shuffling[] newArray(int size) {
            return new Shuffling[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(promotionEndTime);
        dest.writeInt(time);
        dest.writeInt(scrollType);
        dest.writeString(scrollValue);
    }
}
