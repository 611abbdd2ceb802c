/*
 * Opens shopcarts.db with ShopGoodsEntity as its only model class; when the version from
 * CommUtils.getVersionCodeInt rises, OpenHelperBase drops and recreates the table.
 */
package com.jallenor.cn.utils;

import android.content.Context;

import com.jallenor.cn.response.ShopGoodsEntity;

public class MydbHelper extends OpenHelperBase {

	private static final String DATABASE_NAME = "shopcarts.db";
	private static final Class<?>[] mModelClass = { ShopGoodsEntity.class };

	public MydbHelper(Context context) {
		// 后面的参数为数据库版本号，可以通过此变化来进行版本之间的升级
		super(context, DATABASE_NAME, null, CommUtils
				.getVersionCodeInt(context), mModelClass);
	}

}
