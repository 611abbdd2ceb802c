/*
 * Moves a product between screens. writeToParcel and the Parcel constructor copy all twelve
 * fields, including the nested tagList. Values must be read in exactly the write order (six
 * strings, two ints, a string, the typed list, two ints), because a Parcel holds no field names
 * and one mismatch shifts every later value. Only productId, productName, storeNumber and
 * isChecked have setters, so the other fields change only by parsing or unparcelling.
 */
package com.jallenor.cn.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product; handed to the detail screen as the Parcelable extra "shopgood_bean". collectionId
 * comes only with favourites, isChecked is local.
 */
public class ShopGoodsBean implements Parcelable {
    private String productId;
    private String productName;
    private String logoImg;
    private String packingSpecifications;// 规格
    /**
     * Both prices are strings, so convert them, for example with new BigDecimal(salesPrice),
     * before comparing or adding.
     */
    private String salesPrice;// 销售价
    private String marketPrice;// 市场价
    private int storeNumber;// 库存
    private int isBigShopProduct;
    private String productTag;// 角标
    private ArrayList<GridTagsBean> tagList;
    private int collectionId;// 收藏id
    private int isChecked;// 本地: 1-选中

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public String getPackingSpecifications() {
        return packingSpecifications;
    }

    public String getSalesPrice() {
        return salesPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public int getStoreNumber() {
        return storeNumber;
    }

    /**
     * Stores any int with no bound check, so a negative stock value is kept as given.
     */
    public void setStoreNumber(int storeNumber) {
        this.storeNumber = storeNumber;
    }

    public int getIsBigShopProduct() {
        return isBigShopProduct;
    }

    public String getProductTag() {
        return productTag;
    }

    public ArrayList<GridTagsBean> getTagList() {
        return tagList;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public int getIsChecked() {
        return isChecked;
    }

    /**
     * Because isChecked is parcelled as well, a selection made on one screen survives being handed
     * to the next.
     */
    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public ShopGoodsBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ShopGoodsBean(Parcel source) {
        productId = source.readString();
        productName = source.readString();
        logoImg = source.readString();
        packingSpecifications = source.readString();
        salesPrice = source.readString();
        marketPrice = source.readString();
        storeNumber = source.readInt();
        isBigShopProduct = source.readInt();
        productTag = source.readString();
        // createTypedArrayList reads the count that writeTypedList wrote. A null list is written
        // as -1 and comes back as null, so tagList stays null rather than becoming empty.
        tagList = source.createTypedArrayList(GridTagsBean.CREATOR);
        collectionId = source.readInt();
        isChecked = source.readInt();
    }

    public static final Parcelable.Creator<ShopGoodsBean> CREATOR = new Parcelable.Creator<ShopGoodsBean>() {
        @Override
        public ShopGoodsBean createFromParcel(Parcel source) {
            return new ShopGoodsBean(source);
        }

        @Override
        public ShopGoodsBean[] newArray(int size) {
            return new ShopGoodsBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(logoImg);
        dest.writeString(packingSpecifications);
        dest.writeString(salesPrice);
        dest.writeString(marketPrice);
        dest.writeInt(storeNumber);
        dest.writeInt(isBigShopProduct);
        dest.writeString(productTag);
        // Writes each GridTagsBean through its own writeToParcel, so changing that class's layout
        // changes this parcel too.
        dest.writeTypedList(tagList);
        dest.writeInt(collectionId);
        dest.writeInt(isChecked);
    }
}
