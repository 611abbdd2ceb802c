/*
 * Carries one pickup point or store entry between Android components through a Parcel.
 * writeToParcel and the Parcel constructor must move the same fields in the same order and types,
 * because a Parcel holds values without names. CREATOR is what Android calls to rebuild the object
 * and to size arrays.
 */
package com.jallenor.cn.response;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryCommonBean implements Parcelable {
	/**
	 * Android finds this field by the name CREATOR when unparcelling, so the name must stay.
	 */
	public static Parcelable.Creator<DeliveryCommonBean> CREATOR = new Parcelable.Creator<DeliveryCommonBean>() {

		@Override
		public DeliveryCommonBean createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, which reads the fields back in write order.
			return new DeliveryCommonBean(source);
		}

		@Override
		public DeliveryCommonBean[] newArray(int size) {
			// Lets Android allocate a typed array of the requested size; the slots start null.
			return new DeliveryCommonBean[size];
		}
	};

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	public @Override
	int describeContents() {
		return 0;
	}

	/**
	 * Writes ints and strings in one fixed order, starting with deverType and then deverParentID.
	 * A new field must be added at the same position here and in the Parcel constructor, or every
	 * later read gets the wrong value.
	 */
	public @Override
	void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(deverType);
		dest.writeString(deverParentID);
		dest.writeString(deverID);
		dest.writeString(deverConsigneeName);
		dest.writeString(deverSexuality);
		dest.writeString(deverCity);
		dest.writeString(deverCityName);
		dest.writeString(deverPhoneNumber);
		dest.writeString(deverDistrict);
		dest.writeString(deverUnitNumber);
		dest.writeString(deverBussinessTime);
		dest.writeString(deverDistance);
		dest.writeString(deverDetailAddress);
		dest.writeString(deverLatitude);
		dest.writeString(deverLongitude);
		dest.writeString(shopPhone);
		// The second int, written between shopPhone and viewTitle; reading it as a string in the
		// constructor would break the unpacking of everything after it.
		dest.writeInt(isJumpHomeStoreType);
		dest.writeString(viewTitle);
	}

	private String deverID;// 自提点id
	private String deverConsigneeName;// 自提点名称
	private String deverSexuality;// 自提点性别(0是女，非0是男)
	private String deverCity;// 自提点所在市
	private String deverCityName;// 自提点所在市
	private String deverPhoneNumber;// 自提点联系电话
	private String deverDistrict;// 自提点所在区
	private String deverUnitNumber;// 自提点地址
	private String deverBussinessTime;// 自提点营业时间
	private String deverDistance;// 自提点距离
	private String deverDetailAddress;// 自提点详细
	/**
	 * Coordinates are stored as strings, not numbers, and travel through the Parcel as strings.
	 */
	private String deverLatitude;// 自提点纬度
	private String deverLongitude;// 自提点经度
	private int deverType;// 自提点类型[3-自提点，8-门店自提]
	/**
	 * Declared last among these fields yet written second; order in the Parcel follows
	 * writeToParcel, not declaration order.
	 */
	private String deverParentID;
	/****************************仅门店使用************************************/
	private String shopPhone;// 联系电话
	private int isJumpHomeStoreType;// 跳转门店类型
	private String viewTitle;// 界面标题
    
	/**
	 * The empty constructor leaves the strings null and both ints 0. writeString accepts null and
	 * readString gives null back, so unset fields survive a round trip.
	 */
	public DeliveryCommonBean() {
	}

	// 从Parcel中读取数据
	public DeliveryCommonBean(Parcel source) {
		// Must consume exactly 2 ints and 16 strings in writeToParcel's order; reading one value
		// too few or too many shifts every field that follows.
		this.deverType = source.readInt();// 自提点类型[0]
		this.deverParentID = source.readString();// 上级id[1]
		this.deverID = source.readString();// 自提点id[2]
		this.deverConsigneeName = source.readString();// 自提点名称[3]
		this.deverSexuality = source.readString();// 自提点性别(0是女，非0是男)[4]
		this.deverCity = source.readString();// 自提点所在市[5]
		this.deverCityName = source.readString();// 自提点所在市[6]
		this.deverPhoneNumber = source.readString();// 自提点联系电话[7]
		this.deverDistrict = source.readString();// 自提点所在区[8]
		this.deverUnitNumber = source.readString();// 自提点地址[9]
		this.deverBussinessTime = source.readString();// 自提点营业时间[10]
		this.deverDistance = source.readString();// 自提点距离[11]
		this.deverDetailAddress = source.readString();// 自提点详细[12]
		this.deverLatitude = source.readString();// 自提点纬度[13]
		this.deverLongitude = source.readString();// 自提点经度[14]
		/*****************************仅门店使用***********************************/
		this.shopPhone = source.readString();// 联系电话[15]
		this.isJumpHomeStoreType = source.readInt();//跳转门店类型[16]
		this.viewTitle = source.readString();//界面标题[17]
	}

	public String getDeverID() {
		return deverID;
	}

	public void setDeverID(String deverID) {
		this.deverID = deverID;
	}

	public String getDeverConsigneeName() {
		return deverConsigneeName;
	}

	public void setDeverConsigneeName(String deverConsigneeName) {
		this.deverConsigneeName = deverConsigneeName;
	}

	public String getDeverSexuality() {
		return deverSexuality;
	}

	public void setDeverSexuality(String deverSexuality) {
		this.deverSexuality = deverSexuality;
	}

	public String getDeverCity() {
		return deverCity;
	}

	public void setDeverCity(String deverCity) {
		this.deverCity = deverCity;
	}

	public String getDeverCityName() {
		return deverCityName;
	}

	public void setDeverCityName(String deverCityName) {
		this.deverCityName = deverCityName;
	}

	public String getDeverPhoneNumber() {
		return deverPhoneNumber;
	}

	public void setDeverPhoneNumber(String deverPhoneNumber) {
		this.deverPhoneNumber = deverPhoneNumber;
	}

	public String getDeverDistrict() {
		return deverDistrict;
	}

	public void setDeverDistrict(String deverDistrict) {
		this.deverDistrict = deverDistrict;
	}

	public String getDeverUnitNumber() {
		return deverUnitNumber;
	}

	public void setDeverUnitNumber(String deverUnitNumber) {
		this.deverUnitNumber = deverUnitNumber;
	}

	public String getDeverBussinessTime() {
		return deverBussinessTime;
	}

	public void setDeverBussinessTime(String deverBussinessTime) {
		this.deverBussinessTime = deverBussinessTime;
	}

	public String getDeverDistance() {
		return deverDistance;
	}

	public void setDeverDistance(String deverDistance) {
		this.deverDistance = deverDistance;
	}

	public String getDeverDetailAddress() {
		return deverDetailAddress;
	}

	public void setDeverDetailAddress(String deverDetailAddress) {
		this.deverDetailAddress = deverDetailAddress;
	}

	public String getDeverLatitude() {
		return deverLatitude;
	}

	public void setDeverLatitude(String deverLatitude) {
		this.deverLatitude = deverLatitude;
	}

	public String getDeverLongitude() {
		return deverLongitude;
	}

	public void setDeverLongitude(String deverLongitude) {
		this.deverLongitude = deverLongitude;
	}

	/**
	 * The codes for this int are listed at its field; the setter accepts any int.
	 */
	public int getDeverType() {
		return deverType;
	}

	public void setDeverType(int deverType) {
		this.deverType = deverType;
	}

	public String getDeverParentID() {
		return deverParentID;
	}

	public void setDeverParentID(String deverParentID) {
		this.deverParentID = deverParentID;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public int getIsJumpHomeStoreType() {
		return isJumpHomeStoreType;
	}

	public void setIsJumpHomeStoreType(int isJumpHomeStoreType) {
		this.isJumpHomeStoreType = isJumpHomeStoreType;
	}

	public String getViewTitle() {
		return viewTitle;
	}

	public void setViewTitle(String viewTitle) {
		this.viewTitle = viewTitle;
	}
}
