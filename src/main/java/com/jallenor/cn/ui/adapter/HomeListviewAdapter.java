/*
 * Renders one home-page section per HomeResponseEntity: a floor title, a title bar colored from
 * the entity, a nested grid of its product list and a "more" area. Rows are inflated once and
 * cached in a ViewHolder tag; every bind then refills text, color, grid adapter and click listener
 * from the entry at that position. Tapping the more area hands the entity to MoreClickListener,
 * which either opens WebviewActivity or records the choice in the Session, depending on the
 * entity's moreType.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.response.HomeResponseEntity;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.ui.WebviewActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.GridViewLinearLayout;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

public class HomeListviewAdapter extends BaseAdapter {

	private ArrayList<HomeResponseEntity> homeResponseEntitys = new ArrayList<HomeResponseEntity>();
	private LayoutInflater mLayoutInflater;
	private Activity activity;
	private Context context;

	public HomeListviewAdapter(Activity _activity, Context _context,
			ArrayList<HomeResponseEntity> list) {
		this.activity = _activity;
		this.context = _context;
		this.homeResponseEntitys = list;
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
	}

	@Override
	public int getCount() {
		return homeResponseEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return homeResponseEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing parent with attachToRoot false applies the layout's root params without
			// adding the view, which ListView does itself.
			convertView = mLayoutInflater.inflate(R.layout.item_home_listview,
					parent, false);
			viewHolder.tv_floor = (TextView) convertView
					.findViewById(R.id.tv_floor);

			viewHolder.titleview = (TextView) convertView
					.findViewById(R.id.imageViewyouxuanshuiguo);
			viewHolder.home_gridview = (GridViewLinearLayout) convertView
					.findViewById(R.id.home_gridview);
			viewHolder.layout_bt_all = (RelativeLayout) convertView
					.findViewById(R.id.layoutyouxuanshuiguoclick);
			viewHolder.bt_all = (TextView) convertView
					.findViewById(R.id.bt_all);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HomeResponseEntity homeResponseEntity = homeResponseEntitys
				.get(position);
		// A null entry skips all binding, so the row view is returned as it was inflated or last
		// bound.
		if (homeResponseEntity != null) {

			String shopProCategoryName = homeResponseEntity.getCategoryName();
			String titleViewColor = homeResponseEntity.getTitleViewColor();
			// Falls back to a fixed green when no color is given, or one that Color.parseColor
			// cannot parse.
			if (TextUtils.isEmpty(titleViewColor)) {
				titleViewColor = "#27B587";
			} else {
				titleViewColor = homeResponseEntity.getTitleViewColor();
			}
			ArrayList<ShopGoodsBean> shopGoodsList = homeResponseEntity
					.getProductList();

			CommUtils.setText(viewHolder.tv_floor, shopProCategoryName);
			int titleColor;
			// Color.parseColor throws IllegalArgumentException for strings it cannot read, such as
			// "27B587" without the leading #, so a bad value falls back to the same green instead
			// of failing the bind.
			try {
				titleColor = Color.parseColor(titleViewColor);
			} catch (IllegalArgumentException e) {
				titleColor = Color.parseColor("#27B587");
			}
			viewHolder.titleview.setBackgroundColor(titleColor);

			viewHolder.home_gridview.setClickable(false);
			viewHolder.home_gridview.setEnabled(false);
			viewHolder.home_gridview.setPressed(false);

			// A new GridViewAdapter is built on each bind, so the nested grid shows this entry's
			// products even when the row view is recycled.
			GridViewAdapter gridViewAdapter = new GridViewAdapter(activity,
					context, shopGoodsList);
			CommUtils.setSelector(viewHolder.home_gridview);
			viewHolder.home_gridview.setAdapter(gridViewAdapter);
			// The listener is replaced per bind and holds the entity itself, so a tap acts on the
			// row's current entry.
			viewHolder.layout_bt_all
					.setOnClickListener(new MoreClickListener(homeResponseEntity));
		}
		return convertView;
	}

	public static class ViewHolder {

		public TextView tv_floor;
		public TextView titleview;
		public GridViewLinearLayout home_gridview;
		public RelativeLayout layout_bt_all;
		public TextView bt_all;

	}

	/**
	 * Reads moreType and getMoreAppUrl at click time; any moreType other than 1, 2 or 3 makes the
	 * tap do nothing.
	 */
	private final class MoreClickListener implements View.OnClickListener {

		private HomeResponseEntity homeResponseEntity;

		public MoreClickListener(HomeResponseEntity _entry) {
			this.homeResponseEntity = _entry;
		}

		@Override
		public void onClick(View v) {
			int moreType = homeResponseEntity.getMoreType();
			String moreValue = homeResponseEntity.getMoreAppUrl();
			// 1: open a web page, 2: category page, 3: limited-offer page
			if (moreType == 1) {
				// The extras carry the link and the category name as title; the key strings must
				// stay as they are for the receiving activity to find them.
				Intent intentToWebView = new Intent();
				intentToWebView.setClass(activity, WebviewActivity.class);
				intentToWebView.putExtra("webviewrequestFlag",
						"isjumpfrom_morehome");
				intentToWebView.putExtra("extra_has_applink",
						moreValue);
				intentToWebView.putExtra(
						"extra_has_applink_title",
						homeResponseEntity.getCategoryName());
				activity.startActivity(intentToWebView);
			} else if (moreType == 2) {
				// Both cases pass the link to Session.setClickMore with true and a fixed code, 201
				// for type 2 and 313 for type 3, rather than starting an activity here.
				Session.get(context).setClickMore(true, 201, moreValue);
			} else if (moreType == 3) {
				Session.get(context).setClickMore(true, 313, moreValue);
			}
		}
	}
}
