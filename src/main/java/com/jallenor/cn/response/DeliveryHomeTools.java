/*
 * Turns a JSON string into a BaseServiceBean carrying a list of DeliveryHomeEntity. The TypeToken
 * of this subclass lets Gson see that concrete list type.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DeliveryHomeTools extends
		BaseServiceBean<ArrayList<DeliveryHomeEntity>> {
	public static DeliveryHomeTools getDeliveryHome(String jsonStr) {
		Type type = new TypeToken<DeliveryHomeTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}
}
