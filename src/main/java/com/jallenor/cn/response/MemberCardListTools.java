/*
 * Parses a JSON string into a BaseServiceBean carrying one MemberCardBean object; null input gives
 * null.
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MemberCardListTools extends BaseServiceBean<MemberCardBean> {
	public static MemberCardListTools getCardList(String jsonStr) {
		Type type = new TypeToken<MemberCardListTools>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}

}
