/*
 * Turns a JSON string into a BaseServiceBean whose payload is a list of CouponBean, with each
 * coupon filled by matching JSON keys to field names.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CouponTools extends BaseServiceBean<ArrayList<CouponBean>> {
	public static CouponTools getCoupons(String jsonStr) {
		Type type = new TypeToken<CouponTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
