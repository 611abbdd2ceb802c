/*
 * Parses a JSON string into a BaseServiceBean whose payload is a list of Shuffling. Null input
 * yields null, and malformed JSON throws JsonSyntaxException.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BannerTools extends
		BaseServiceBean<ArrayList<Shuffling>> {
	public static BannerTools getBanners(String jsonStr) {
		Type type = new TypeToken<BannerTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
