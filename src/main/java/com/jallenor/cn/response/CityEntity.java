package com.jallenor.cn.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An opened city; the list travels between screens in a Bundle.
 */
public class CityEntity implements Parcelable {
    private String cityId;// 城市id
    private String name;// 城市名称

    public String getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public CityEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CityEntity(Parcel source) {
        cityId = source.readString();
        name = source.readString();
    }

    public static final Parcelable.Creator<CityEntity> CREATOR = new Parcelable.Creator<CityEntity>() {
        @Override
        public CityEntity createFromParcel(Parcel source) {
            return new CityEntity(source);
        }

        @Override
        public CityEntity[] newArray(int size) {
            return new CityEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityId);
        dest.writeString(name);
    }
}
