/*
 * Parses JSON into a BaseServiceBean whose payload type is String[]; null input returns null.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BindTools extends BaseServiceBean<String[]> {
	public static BindTools getBindStrings(String jsonStr) {
		Type type = new TypeToken<BindTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
