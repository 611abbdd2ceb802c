/*
 * Turns a JSON string into a BaseServiceBean carrying a list of CityEntity, using a fresh Gson for
 * each call.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CityTools extends BaseServiceBean<ArrayList<CityEntity>> {
	public static CityTools getCitys(String jsonStr) {
		Type type = new TypeToken<CityTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
