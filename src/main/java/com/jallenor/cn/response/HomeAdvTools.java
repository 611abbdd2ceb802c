/*
 * Parses a JSON string into a BaseServiceBean holding one HomeAdvBean; null input yields null.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HomeAdvTools extends BaseServiceBean<HomeAdvBean> {
	public static HomeAdvTools gethomeAdvTools(String jsonStr) {
		Type type = new TypeToken<HomeAdvTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
