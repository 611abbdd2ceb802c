/*
 * Shows expired coupons: the amount, the minimum-spend line, the validity range and the shop-limit
 * text from CommUtils.method_coupon. There is no usage coloring. The constructor stores the
 * caller's list reference, so clearData empties that same list before it notifies the view.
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
 * 用户端个人中心代金券过期模块
 */
public class CouponOverduedAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context context;
	private Activity actvity;
	/**
	 * The constructor replaces this initial list; getCount treats a null list as zero rows.
	 */
	private ArrayList<CouponBean> mDataResources = new ArrayList<CouponBean>();
	

	public CouponOverduedAdapter(Context _context, Activity _actvity, ArrayList<CouponBean> _dataResources) {
		this.context = _context;
		this.actvity = _actvity;
		this.mDataResources = _dataResources;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for one.
		return mDataResources == null ? 0 : mDataResources.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataResources.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	/**
	 * 清空数据
	 */
	public void clearData() {
		// A redraw is requested only when the list held entries.
		if (mDataResources != null && !mDataResources.isEmpty()) {
			mDataResources.clear();
			notifyDataSetChanged();
		}
	}
	/**
	 * Holds the four TextViews of item_coupon_overdued on the row's tag, so recycled rows reuse
	 * them.
	 */
	private static class MyCouponNoUse {
		TextView tv_coupon_price;
		TextView tv_coupon_limit;
		TextView tv_coupon_date;
		TextView textViewLimitShopOverdued;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCouponNoUse viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyCouponNoUse();
			convertView = mLayoutInflater.inflate(R.layout.item_coupon_overdued, parent, false);
			viewHolder.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
			viewHolder.tv_coupon_limit = (TextView) convertView.findViewById(R.id.tv_coupon_limit);
			viewHolder.textViewLimitShopOverdued = (TextView) convertView.findViewById(R.id.textViewLimitShopOverdued);
			viewHolder.tv_coupon_date = (TextView) convertView.findViewById(R.id.tv_coupon_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyCouponNoUse) convertView.getTag();
		}

		CouponBean couponBean = mDataResources.get(position);
//优惠券的金额
		String couponPrice = "";
		BigDecimal couponPricedec = couponBean.getDiscountCouponAmount();
		if(couponPricedec!=null){
			// BigDecimal.toString keeps the scale, for example "20.00"; a null amount leaves the
			// text blank.
			couponPrice = couponPricedec.toString();
			
		}
		//优惠券的条件
		String condition= "";
		
		BigDecimal conditiondec = couponBean.getDiscountCouponLowAmount();
		if(conditiondec!=null){
			condition = conditiondec.toString();
		}
		
		// 优惠券的时间范围。开始时间和结束时间
		String limitdateStart = couponBean.getBeginTime();
		String limitdateEnd = couponBean.getExpirationTime();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(limitdateStart).append("~").append(limitdateEnd);
		// Both times must be non-empty, not just non-null, so an empty begin or end time clears
		// the date line. Begin "A" with end "B" shows "A~B" after the validity prefix.
		String limitdate = (TextUtils.isEmpty(limitdateStart) || TextUtils.isEmpty(limitdateEnd)) ? "" : stringBuffer.toString();

		viewHolder.tv_coupon_price.setText(String.valueOf(couponPrice));
		// A null minimum amount leaves nothing between the fixed words.
		viewHolder.tv_coupon_limit.setText("满" + condition + "元使用");

		if (!TextUtils.isEmpty(limitdate)) {
			viewHolder.tv_coupon_date.setText("有效期 : " + limitdate);
		} else {
			viewHolder.tv_coupon_date.setText("");
		}
		// Fills the shop-limit view of the overdue layout from the bean.
		CommUtils.method_coupon(couponBean, viewHolder.textViewLimitShopOverdued);

		return convertView;

	}
}
