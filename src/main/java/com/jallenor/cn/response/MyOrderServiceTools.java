/*
 * Turns a JSON string into a BaseServiceBean carrying a list of MyOrderServiceBean, with each
 * order filled by matching JSON keys to field names.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyOrderServiceTools extends
		BaseServiceBean<ArrayList<MyOrderServiceBean>> {
	public static MyOrderServiceTools getOrderServiceTools(String jsonStr) {
		Type type = new TypeToken<MyOrderServiceTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
