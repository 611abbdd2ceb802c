/*
 * Shows order product pictures in a grid, one ImageView per cell, loaded by Universal Image Loader
 * with one set of display options built in the constructor. An entry whose order detail id equals
 * "image" is a marker rather than a product, and its cell shows the order_more_btn_h drawable as
 * the view background instead of a picture. getView reuses cells through a MyGridViewHolder tag.
 * Each branch undoes what the other branch sets, because a recycled cell may have shown either
 * kind before.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenor.cn.response.MyOrderDetailProInfoEntity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * 订单列表界面的九宫格控件适配器
 * 
 */
public class OrderGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Replaced by the constructor argument. getCount, getItem and getView use it without a null
	 * check, so the list passed in must not be null.
	 */
	private ArrayList<MyOrderDetailProInfoEntity> filesReplace = new ArrayList<MyOrderDetailProInfoEntity>();
	private Activity activity;
	private DisplayImageOptions optionsImage = null;

	public OrderGridAdapter(Activity _activity, ArrayList<MyOrderDetailProInfoEntity> _filesReplace) {
		activity = _activity;
		filesReplace = _filesReplace;
		mLayoutInflater = CommUtils.getLayoutInflater(_activity);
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

	private static class MyGridViewHolder {
		ImageView imageView;
	}

	@Override
	public int getCount() {
		return filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		return filesReplace.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder gridViewHolder = null;
		if (convertView == null) {
			gridViewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.ordergridadapter,
					parent, false);
			gridViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.album_image);
			convertView.setTag(gridViewHolder);
		} else {
			gridViewHolder = (MyGridViewHolder) convertView.getTag();
		}
		// TextUtils.equals returns false for a null id against "image", so an entry without an id
		// is loaded as a picture.
		MyOrderDetailProInfoEntity myOrderBean = filesReplace.get(position);
		String suffixImage = myOrderBean.getOrderDetailId();

		// 标记为"image"的条目显示"更多"按钮图片
		if (!TextUtils.equals(suffixImage, "image")) {
			String imageUrl = filesReplace.get(position).getPicture();
			// Removes any "more" background left from when this recycled cell showed the marker
			// entry.
			gridViewHolder.imageView.setBackgroundDrawable(null);
			gridViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageLoader.getInstance().displayImage(imageUrl,
					gridViewHolder.imageView, optionsImage);
		} else {
			gridViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			Drawable resourebackground = activity.getResources().getDrawable(
					R.drawable.order_more_btn_h);
			// Cancels a pending load for this view, so a download started for an earlier product
			// cannot land on the marker cell. Clearing the image afterwards leaves only the
			// background visible.
			ImageLoader.getInstance().cancelDisplayTask(gridViewHolder.imageView);
			gridViewHolder.imageView.setImageDrawable(null);
			gridViewHolder.imageView.setBackgroundDrawable(resourebackground);
		}
		return convertView;
	}
}
