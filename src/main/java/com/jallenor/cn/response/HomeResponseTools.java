/*
 * Turns a JSON string into a BaseServiceBean carrying a list of HomeResponseEntity, using a fresh
 * Gson for each call; malformed JSON throws JsonSyntaxException.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeResponseTools extends
		BaseServiceBean<ArrayList<HomeResponseEntity>> {
	public static HomeResponseTools getHomeResponse(String jsonStr) {
		Type type = new TypeToken<HomeResponseTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
