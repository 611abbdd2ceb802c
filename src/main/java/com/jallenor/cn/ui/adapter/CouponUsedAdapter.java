/*
 * Shows used coupons with the same row content as the other coupon lists: amount, minimum-spend
 * line, validity range and the shop-limit text from CommUtils.method_coupon. The constructor keeps
 * the caller's list reference. clearData clears that list and notifies the view whenever the list
 * is non-null, even if it was already empty.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallenor.cn.response.CouponBean;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 用户端个人中心代金券已使用模块
 */
public class CouponUsedAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context context;
	private Activity actvity;
	/**
	 * The constructor replaces this initial list; getCount and getItem treat a null list as empty.
	 */
	private ArrayList<CouponBean> mDataResources = new ArrayList<CouponBean>();

	public CouponUsedAdapter(Context context, Activity actvity, ArrayList<CouponBean> mDataResources) {
		this.context = context;
		this.actvity = actvity;
		this.mDataResources = mDataResources;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataResources == null ? 0 : mDataResources.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return mDataResources == null ? null : (position < getCount() ? mDataResources.get(position) : null);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		// Unlike the other coupon lists, this notifies even when nothing was removed, provided the
		// list exists.
		if (mDataResources != null) {
			if (!mDataResources.isEmpty()) {
				mDataResources.clear();
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the four TextViews of item_coupon_used on the row's tag.
	 */
	private static class MyCouponNoUse {
		TextView tv_coupon_price;
		TextView tv_coupon_limit;
		TextView tv_coupon_date;
		TextView textViewLimitShopUsed;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCouponNoUse viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyCouponNoUse();
			convertView = mLayoutInflater.inflate(R.layout.item_coupon_used, parent, false);
			viewHolder.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
			viewHolder.tv_coupon_limit = (TextView) convertView.findViewById(R.id.tv_coupon_limit);
			viewHolder.textViewLimitShopUsed = (TextView) convertView.findViewById(R.id.textViewLimitShopUsed);
			viewHolder.tv_coupon_date = (TextView) convertView.findViewById(R.id.tv_coupon_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyCouponNoUse) convertView.getTag();
		}
		CouponBean couponBean = mDataResources.get(position);
		
		// 优惠券的金额
		String couponPrice = "";
		BigDecimal couponPricedes = couponBean.getDiscountCouponAmount();
		if (couponPricedes != null) {
			// BigDecimal.toString keeps the scale, so 5.0 shows as "5.0"; a null amount shows
			// blank.
			couponPrice = couponPricedes.toString();
		}
		// 优惠券的条件
		String condition = "";
		BigDecimal conditiondes = couponBean.getDiscountCouponLowAmount();
		if (conditiondes != null) {
			condition = conditiondes.toString();
		}

		// 优惠券的时间范围。开始时间和结束时间
		String limitdateStart = couponBean.getBeginTime();
		String limitdateEnd = couponBean.getExpirationTime();
		StringBuffer stringBuffer = new StringBuffer();
		// The range is built only when both times are non-null; otherwise the buffer stays empty
		// and the date line is cleared. An empty begin and end still produce "~", which is
		// non-empty and so is shown with the prefix.
		if (limitdateStart != null && limitdateEnd != null) {
			stringBuffer.append(limitdateStart).append("~").append(limitdateEnd);
		}
		String limitdate = stringBuffer.toString();

		viewHolder.tv_coupon_price.setText(String.valueOf(couponPrice));

		// A null minimum amount leaves nothing between the fixed words.
		viewHolder.tv_coupon_limit.setText("满" + condition + "元使用");

		if (!TextUtils.isEmpty(limitdate)) {
			viewHolder.tv_coupon_date.setText("有效期 : " + limitdate);
		} else {
			viewHolder.tv_coupon_date.setText("");
		}
		
		// Fills the used layout's shop-limit view from the bean.
		CommUtils.method_coupon(couponBean, viewHolder.textViewLimitShopUsed);

		return convertView;

	}

}
