/*
 * Binds Shuffling items to image cells and opens an item through CommUtils.IntentToBanner when its
 * image is tapped. getItemViewType returns NUMLEFT for every position, so each cell uses the
 * gridviewtwoadapter layout and a DataWrapperLeft tag; no position reaches the NUMRIGHT branches
 * with their own layout and DataWrapperRight. New cells get a fixed height from the screen width
 * and keep their views in the tag; recycled cells read them back, and every bind then loads the
 * image and sets the click handler.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.response.Shuffling;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GridViewTwoAdapterTrans extends BaseAdapter {
	private Activity mActivity;
	private Context mContext;
	public static final int NUMLEFT = 1;
	public static final int NUMRIGHT = 2;
	private ArrayList<Shuffling> mDataResources = new ArrayList<Shuffling>();
	/**
	 * Built once and shared by every image request; the error-square drawable covers loading,
	 * empty URIs and failures, and images are cached in memory and on disc as RGB_565.
	 */
	private final DisplayImageOptions optionsImage;

	public GridViewTwoAdapterTrans(Activity activity, Context context,
			ArrayList<Shuffling> list) {
		this.mActivity = activity;
		this.mContext = context;
		this.mDataResources = list;
		optionsImage = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.drawable.icon_error_square)
				.showImageOnLoading(R.drawable.icon_error_square)
				.showImageForEmptyUri(R.drawable.icon_error_square)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.icon_error_square)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// Logs the current list size each time the count is queried.
		LogUtils.d("itchen--getcount-"+mDataResources.size());
		return mDataResources.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Declares two types; the single value returned, 1, lies below this count as ListView
		// requires.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return NUMLEFT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textviewHelpLeft = null;
		TextView textviewHelpRight = null;
		ImageView imageViewGridBehindleft = null;
		ImageView imageViewGridBehindright = null;
		TextView textviewHelpLeftright = null;
		TextView textviewHelpRightright = null;
		int height = 0;
		int heightRight = 0;
		// The type is computed once and drives all three switches, so the layout inflated, the tag
		// class and the views bound agree for a position.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case NUMLEFT:
				int width = CommUtils.getScreenWidth(mActivity);
				// Integer halving comes first: a width of 720 gives 360, and 360 / 1.45 = 248.3,
				// cast down to 248 pixels.
				height = (int) (width / 2 / 1.45);
				convertView = CommUtils.getLayoutInflater(mContext).inflate(
						R.layout.gridviewtwoadapter, null);
				RelativeLayout relativeLayoutleft = (RelativeLayout) convertView
						.findViewById(R.id.layoutgridtwoadaptercontentleft);
				textviewHelpLeft = (TextView) convertView
						.findViewById(R.id.textviewhelpleftleft);
				imageViewGridBehindleft = (ImageView) convertView
						.findViewById(R.id.imageViewGridBehindleft);
				textviewHelpRight = (TextView) convertView
						.findViewById(R.id.textviewhelprightleft);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height);
				convertView.setLayoutParams(params);
				// Keeping the three views in the tag lets a recycled cell skip findViewById.
				DataWrapperLeft dataWrapperleft = new DataWrapperLeft(
						textviewHelpLeft, imageViewGridBehindleft,
						textviewHelpRight);
				convertView.setTag(dataWrapperleft);
				break;
			case NUMRIGHT:
				convertView = CommUtils.getLayoutInflater(mContext).inflate(
						R.layout.gridviewtwoadaptertwo, null);
				RelativeLayout relativeLayoutright = (RelativeLayout) convertView
						.findViewById(R.id.layoutgridtwoadaptercontentright);
				textviewHelpLeftright = (TextView) convertView
						.findViewById(R.id.textviewhelpleftright);
				imageViewGridBehindright = (ImageView) convertView
						.findViewById(R.id.imageViewGridBehindright);
				textviewHelpRightright = (TextView) convertView
						.findViewById(R.id.textviewhelprightright);
				int widthRight = CommUtils.getScreenWidth(mActivity);
				heightRight = (int) (widthRight / 2 / 1.45);
				AbsListView.LayoutParams paramsRight = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, heightRight);
				convertView.setLayoutParams(paramsRight);
				DataWrapperRight dataWrapperright = new DataWrapperRight(
						textviewHelpLeftright, imageViewGridBehindright,
						textviewHelpRightright);
				convertView.setTag(dataWrapperright);
				break;
			}
		} else {
			// Recycled views come from ListView's pool for the same view type, so the tag cast
			// matches the wrapper stored when that cell was inflated.
			switch (type) {
			case NUMLEFT:
				DataWrapperLeft dataWrapperleft = (DataWrapperLeft) convertView
						.getTag();
				textviewHelpLeft = dataWrapperleft.textviewHelpLeftleft;
				imageViewGridBehindleft = dataWrapperleft.imageViewGridBehindleft;
				textviewHelpRight = dataWrapperleft.textviewHelpRightleft;
				break;
			case NUMRIGHT:
				DataWrapperRight dataWrappermiddle = (DataWrapperRight) convertView
						.getTag();
				textviewHelpLeftright = dataWrappermiddle.textviewHelpLeftright;
				imageViewGridBehindright = dataWrappermiddle.imageViewGridBehindright;
				textviewHelpRightright = dataWrappermiddle.textviewHelpRightright;
				break;
			}
		}

		final Shuffling gridTwoBean = mDataResources.get(position);

		String imageUrl = gridTwoBean.getImageUrl();
		// The click listener is reset on each bind so a recycled cell opens the item now at this
		// position, captured in the final gridTwoBean.
		switch (type) {
		case NUMLEFT:
			ImageLoader.getInstance().displayImage(imageUrl,
					imageViewGridBehindleft, optionsImage);
			imageViewGridBehindleft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommUtils.IntentToBanner(0, gridTwoBean, mContext, mActivity);
				}
			});
			break;
		// Mirrors the left case on the right layout's ImageView.
		case NUMRIGHT:
			ImageLoader.getInstance().displayImage(imageUrl,
					imageViewGridBehindright, optionsImage);
			imageViewGridBehindright.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommUtils.IntentToBanner(0, gridTwoBean, mContext, mActivity);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Holds the views of a left-layout cell so a bind can read them from the tag.
	 */
	public class DataWrapperLeft {
		private TextView textviewHelpLeftleft;
		private ImageView imageViewGridBehindleft;
		private TextView textviewHelpRightleft;

		public DataWrapperLeft(TextView textviewHelpLeft,
				ImageView imageViewBottom, TextView textviewHelpRight) {
			this.textviewHelpLeftleft = textviewHelpLeft;
			this.imageViewGridBehindleft = imageViewBottom;
			this.textviewHelpRightleft = textviewHelpRight;
		}
	}

	/**
	 * Same holder shape for the right layout, filled only in the NUMRIGHT branch.
	 */
	public class DataWrapperRight {
		private TextView textviewHelpLeftright;
		private ImageView imageViewGridBehindright;
		private TextView textviewHelpRightright;

		public DataWrapperRight(TextView textviewHelpLeft,
				ImageView imageViewBottom, TextView textviewHelpRight) {
			this.textviewHelpLeftright = textviewHelpLeft;
			this.imageViewGridBehindright = imageViewBottom;
			this.textviewHelpRightright = textviewHelpRight;
		}
	}
}
