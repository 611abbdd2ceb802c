/*
 * Binds each product line of an order to a row with its image, full name, quantity as "x<count>"
 * and sales price text. The constructor builds one DisplayImageOptions set that every row shares.
 * With it, Universal Image Loader shows the error-square drawable while loading, for empty URIs
 * and on failure, fades images in over 500 ms, and caches them in memory and on disk. getView
 * inflates a row once, keeps its child views in a GoodsDetailViewHolder set as the row's tag, and
 * rebinds that holder on every recycle.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.response.MyOrderDetailProInfoEntity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private ArrayList<MyOrderDetailProInfoEntity> filesReplace;

	private DisplayImageOptions optionsImage;

	private Context context;
	private Activity activity;

	public OrderDetailAdapter(Activity _activity, Context _context,
			ArrayList<MyOrderDetailProInfoEntity> _files) {
		activity=_activity;
		context=_context;
		this.filesReplace = _files;
		this.mLayoutInflater = CommUtils.getLayoutInflater(_context);
		// EXACTLY scaling with RGB_565 decodes bitmaps near the view's size at two bytes per
		// pixel, half the memory of ARGB_8888.
		optionsImage = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.drawable.icon_error_square)
				.showImageOnLoading(R.drawable.icon_error_square) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_error_square)// 设置图片Uri为空或是错误的时候显示的图片
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.icon_error_square) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中

				.displayer(new FadeInBitmapDisplayer(500))// 是否图片加载好后渐入的动画时间
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.build();
	}

	@Override
	public int getCount() {
		return (filesReplace == null) ? 0 : filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is at or past the
		// end.
		return (filesReplace != null && position < getCount()) ? filesReplace
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GoodsDetailViewHolder goodsDetailViewHolder = null;
		// Children are looked up only when a row is first inflated. A recycled row already carries
		// its holder as its tag, which avoids findViewById on every scroll.
		if (convertView == null) {
			goodsDetailViewHolder = new GoodsDetailViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.orderdetaiadapter,
					parent, false);
			goodsDetailViewHolder.imageGoodsPic = (ImageView) convertView
					.findViewById(R.id.imageGoodsPic);

			goodsDetailViewHolder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewGoodsName);
			goodsDetailViewHolder.textviewCount = (TextView) convertView
					.findViewById(R.id.textviewcount);
			goodsDetailViewHolder.textViewPrice = (TextView) convertView
					.findViewById(R.id.textViewGoodsPrice);
			convertView.setTag(goodsDetailViewHolder);
		} else {
			goodsDetailViewHolder = (GoodsDetailViewHolder) convertView
					.getTag();
		}
		MyOrderDetailProInfoEntity orderGoodsDetailBean = filesReplace
				.get(position);
		if (orderGoodsDetailBean != null) {
			String imagelogo = orderGoodsDetailBean.getLogoImage();
			String goodsName = orderGoodsDetailBean.getProductFullName();
			String goodsCount = String
					.valueOf(orderGoodsDetailBean.getCount());
			String goodsPrice = orderGoodsDetailBean.getSalesPriceText();
			// The placeholder shows at once through the shared options and is replaced when the
			// download or cache hit completes.
			ImageLoader.getInstance().displayImage(imagelogo,
					goodsDetailViewHolder.imageGoodsPic, optionsImage);
			CommUtils.setText(goodsDetailViewHolder.textViewName, goodsName);
			// Example: a count of 3 is displayed as "x3".
			String countStringFina = "x" + goodsCount;
			goodsDetailViewHolder.textviewCount.setText(countStringFina);
			CommUtils.setText(goodsDetailViewHolder.textViewPrice,
					goodsPrice.toString());
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one row so getView can rebind them without searching the view
	 * tree again.
	 */
	public static final class GoodsDetailViewHolder {
		ImageView imageGoodsPic;
		TextView textViewName;
		TextView textviewCount;
		TextView textViewPrice;
	}
}
