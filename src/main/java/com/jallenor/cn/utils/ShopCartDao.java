/*
 * Binds DAOBase to ShopGoodsEntity; DAOBase's constructor reads this generic argument.
 */
package com.jallenor.cn.utils;

import android.content.Context;

import com.jallenor.cn.response.ShopGoodsEntity;

/**
 * 数据库购物车
 *
 */
public class ShopCartDao extends DAOBase<ShopGoodsEntity>
{
	  public ShopCartDao(Context pContext)
	  {
		super(new MydbHelper(pContext));
	  }
}
