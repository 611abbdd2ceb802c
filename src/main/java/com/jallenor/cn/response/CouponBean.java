/*
 * Holds one coupon as read from JSON: its kind, target, amounts, time window and two separate
 * status codes. Fields missing from the JSON keep their defaults, null or 0.
 */
package com.jallenor.cn.response;

import java.math.BigDecimal;

public class CouponBean {
    /**
     * Coded as a String, so comparisons must use string values such as "0", not ints.
     */
    private String couponType;              //优惠券类型 0-全场通用券，1-指定商品可用券，2-指定店铺可用券

    
    
	public String getCouponType() {
		return couponType;
	}
	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}
	/**
	 * Its meaning depends on couponType, and nothing here checks that it is set when couponType
	 * calls for it.
	 */
	private String parentId;                //指定优惠商品或店铺id

	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	private String shopName;                //指定店铺可用券返回店铺名称

	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	/**
	 * Separate from useStatus below, which uses a different code set; the class does not keep the
	 * two consistent.
	 */
	private String useState;               //是否可用[0-不可用,1-可用]
    
	public String getUseState() {
		return useState;
	}
	public void setUseState(String useState) {
		this.useState = useState;
	}
	private int customerDiscountCouponId;	//优惠券 id
	private String discountCouponName;		//优惠券名称
	/**
	 * BigDecimal keeps the amounts exact; nothing here compares this amount with
	 * discountCouponLowAmount.
	 */
	private BigDecimal discountCouponAmount;	//优惠券值
	private BigDecimal discountCouponLowAmount;	//优惠券应用下限

	/**
	 * Times are kept as unparsed strings, so any ordering or expiry check is left to callers.
	 */
	private String beginTime;//开始时间
	
	private String expirationTime;//结束时间
    
	private String useStatus;//可用状态，0-可用、1-已使用、2-不可用、3-过期

	public int getCustomerDiscountCouponId() {
		return customerDiscountCouponId;
	}

	public void setCustomerDiscountCouponId(int customerDiscountCouponId) {
		this.customerDiscountCouponId = customerDiscountCouponId;
	}

	public String getDiscountCouponName() {
		return discountCouponName;
	}

	public void setDiscountCouponName(String discountCouponName) {
		this.discountCouponName = discountCouponName;
	}

	public BigDecimal getDiscountCouponAmount() {
		return discountCouponAmount;
	}

	public void setDiscountCouponAmount(BigDecimal discountCouponAmount) {
		this.discountCouponAmount = discountCouponAmount;
	}

	public BigDecimal getDiscountCouponLowAmount() {
		return discountCouponLowAmount;
	}

	public void setDiscountCouponLowAmount(BigDecimal discountCouponLowAmount) {
		this.discountCouponLowAmount = discountCouponLowAmount;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}
	
	
}
