/*
 * Lists a user's unused coupons, one row per CouponBean. Each row shows the amount, the
 * minimum-spend line, the validity range and a shop-limit line that CommUtils.method_coupon fills.
 * The constructor keeps the caller's list by reference, so clearData empties that same list and
 * then asks the view to redraw. When the adapter is built with isJumpFromOrder equal to 1, getView
 * also recolors each row from the coupon's useState, so coupons that cannot be used turn gray.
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
 * 用户端个人中心代金券未使用模块
 */
public class CouponNoUseAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context context;
	private Activity actvity;
	/**
	 * The constructor replaces this initial list with the caller's list; getCount and getItem
	 * treat a null list as empty.
	 */
	private ArrayList<CouponBean> mDataResources = new ArrayList<CouponBean>();
	/**
	 * Only the value 1 turns on the useState coloring in getView.
	 */
	private int isJumpFromOrder;

	public CouponNoUseAdapter(Context _context, Activity _actvity, ArrayList<CouponBean> _dataResources, int _isJumpFromOrder) {
		this.context = _context;
		this.actvity = _actvity;
		this.mDataResources = _dataResources;
		this.isJumpFromOrder = _isJumpFromOrder;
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
		// A redraw is requested only when entries were actually removed, so clearing an empty list
		// does nothing.
		if (mDataResources != null && !mDataResources.isEmpty()) {
			mDataResources.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the six looked-up TextViews on the row's tag, so a recycled row skips findViewById.
	 */
	private static class MyCouponNoUse {
		public TextView tv_coupon_date;
		public TextView textViewLimitShop;
		public TextView tv_coupon_price;
		public TextView tv_coupon_limit;
		public TextView tv_coupon_tv;
		public TextView tv_coupon_yangjiao;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCouponNoUse viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyCouponNoUse();
			convertView = mLayoutInflater.inflate(R.layout.item_coupon_nouse, parent, false);
			viewHolder.tv_coupon_yangjiao = (TextView) convertView.findViewById(R.id.tv_coupon_yangjiao);
			viewHolder.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
			viewHolder.tv_coupon_tv = (TextView) convertView.findViewById(R.id.tv_coupon_tv);
			viewHolder.tv_coupon_limit = (TextView) convertView.findViewById(R.id.tv_coupon_limit);
			viewHolder.textViewLimitShop = (TextView) convertView.findViewById(R.id.textViewLimitShop);
			viewHolder.tv_coupon_date = (TextView) convertView.findViewById(R.id.tv_coupon_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyCouponNoUse) convertView.getTag();
		}

		// When the bean is null, the recycled row keeps the text and colors it last showed.
		CouponBean couponBean = mDataResources.get(position);
		if (couponBean != null) {
			// 优惠券的金额
			String couponPrice = "";
			BigDecimal couponPricedec = couponBean.getDiscountCouponAmount();
			if (couponPricedec != null) {
				// BigDecimal.toString keeps the scale, so an amount of 10.50 shows as "10.50"; a
				// null amount shows blank.
				couponPrice = couponPricedec.toString();
			}

			// 优惠券的条件
			String condition = "";
			BigDecimal conditiondec = couponBean.getDiscountCouponLowAmount();
			if (conditiondec != null) {
				condition = conditiondec.toString();
			}

			// 优惠券的时间范围。开始时间和结束时间
			String limitdateStart = couponBean.getBeginTime();
			String limitdateEnd = couponBean.getExpirationTime();
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(limitdateStart);
			stringBuffer.append("~");
			stringBuffer.append(limitdateEnd);
			// StringBuffer writes a null time as the text "null", so the joined range is used only
			// when both times are present; for example, begin "A" and end "B" give "A~B", and a
			// missing end clears the date line.
			String limitdate = (limitdateStart == null || limitdateEnd == null) ? "" : stringBuffer.toString();

			viewHolder.tv_coupon_price.setText(String.valueOf(couponPrice));
			// A null minimum amount leaves nothing between the fixed words of the limit line.
			viewHolder.tv_coupon_limit.setText("满" + condition + "元使用");

			if (!TextUtils.isEmpty(limitdate)) {
				viewHolder.tv_coupon_date.setText("有效期 : " + limitdate);
			} else {
				viewHolder.tv_coupon_date.setText("");
			}
			// Passes the whole bean to CommUtils.method_coupon, which fills the shop-limit view.
			CommUtils.method_coupon(couponBean, viewHolder.textViewLimitShop);
			// 如果是从订单跳过来的
			if (isJumpFromOrder == 1) {

				// 0代表不可以使用，1代表可以使用
				String useState = couponBean.getUseState();
				// When the adapter came from an order, a useState of "0" grays all five recolored
				// views. A useState of "1" uses the selected color, except for the limit line,
				// which turns black. An empty useState or any other value leaves the colors as
				// they were.
				if (!TextUtils.isEmpty(useState)) {
					if (TextUtils.equals(useState, "0")) {
						viewHolder.tv_coupon_yangjiao.setTextColor(context.getResources().getColor(R.color.gray14));
						viewHolder.tv_coupon_price.setTextColor(context.getResources().getColor(R.color.gray14));
						viewHolder.tv_coupon_tv.setTextColor(context.getResources().getColor(R.color.gray14));
						viewHolder.tv_coupon_limit.setTextColor(context.getResources().getColor(R.color.gray14));
						viewHolder.textViewLimitShop.setTextColor(context.getResources().getColor(R.color.gray14));
					} else if (TextUtils.equals(useState, "1")) {
						viewHolder.tv_coupon_yangjiao.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
						viewHolder.tv_coupon_price.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
						viewHolder.tv_coupon_tv.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
						viewHolder.tv_coupon_limit.setTextColor(context.getResources().getColor(R.color.black));
						viewHolder.textViewLimitShop.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
					}
				}
			}
		}

		return convertView;

	}
}
