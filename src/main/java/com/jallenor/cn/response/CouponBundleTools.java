/*
 * Parses JSON into a BaseServiceBean whose payload is a Map<String, Object>, so Gson picks the
 * value types itself; by default it reads numbers as Double.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class CouponBundleTools extends BaseServiceBean<Map<String, Object>> {
	public static CouponBundleTools getBundleObj(String jsonStr) {
		Type type = new TypeToken<CouponBundleTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
