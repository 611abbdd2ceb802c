/*
 * Parses a JSON string into a BaseServiceBean holding a single CouponShareBean; malformed JSON
 * throws JsonSyntaxException.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CouponShareTools extends BaseServiceBean<CouponShareBean> {
	public static CouponShareTools getBundleObj(String jsonStr) {
		Type type = new TypeToken<CouponShareTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
