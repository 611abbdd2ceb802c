/*
 * Shows a list of Shuffling items as image cells, alternating two layouts by position parity and
 * opening an item through CommUtils.IntentToBanner when its image is tapped. New cells are
 * inflated per view type, given a fixed height from the screen width, and keep their ImageView in
 * a ViewHolerGrid tag; recycled cells reuse that holder. Each bind starts an ImageLoader request
 * with the shared display options, and an ImageListener sets the ImageView's scale type when the
 * load ends.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.response.Shuffling;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GridViewTwoAdapterThree extends BaseAdapter {
	private Activity mActivity;
	private Context mContext;
	public static final int NUMLEFT = 1;
	public static final int NUMRIGHT = 2;
	private ArrayList<Shuffling> mDataResources = new ArrayList<Shuffling>();
	private LayoutInflater mInflater;
	/**
	 * Built once in the constructor and shared by every load: the error-square drawable stands in
	 * while loading, for an empty URI and on failure, and decoded images are cached in memory and
	 * on disc as RGB_565.
	 */
	private final DisplayImageOptions optionsImage;

	public GridViewTwoAdapterThree(Activity activity, Context context,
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
		mInflater = CommUtils.getLayoutInflater(context);
	}

	@Override
	public int getCount() {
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
		// The view types returned are 1 and 2, and ListView expects each type to be below this
		// count, hence NUMRIGHT + 1 rather than 2.
		return NUMRIGHT + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Even positions use the left layout and odd ones the right: position 0 gives NUMLEFT,
		// position 1 gives NUMRIGHT.
		return position % 2 == 0 ? NUMLEFT : NUMRIGHT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolerGrid vh;
		int heightRight = 0;
		// ListView recycles views within a view type, so the tag cast in the else branch finds the
		// ViewHolerGrid stored when that cell was inflated.
		if (convertView == null) {
			vh = new ViewHolerGrid();
			switch (getItemViewType(position)) {
			case NUMLEFT:
				convertView = mInflater.inflate(R.layout.gridviewtwoadapterleft, null);
				vh.imageview = (ImageView) convertView.findViewById(R.id.imageViewGridBehindleft1);
				break;
			case NUMRIGHT:
				convertView = mInflater.inflate(R.layout.gridviewtwoadapterright, null);
				vh.imageview = (ImageView) convertView.findViewById(R.id.imageViewGridBehindright1);
				break;
			}
			// Each cell is half the screen wide with a 1.45 aspect ratio
			int widthRight = CommUtils.getScreenWidth(mActivity);
			// Integer division happens first: a 1080-pixel screen gives 540, then 540 / 1.45 =
			// 372.4, truncated to 372.
			heightRight = (int) (widthRight / 2 / 1.45);
			AbsListView.LayoutParams paramsRight = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, heightRight);
			convertView.setLayoutParams(paramsRight);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolerGrid) convertView.getTag();
		}

		final Shuffling gridTwoBean = mDataResources.get(position);

		String imageUrl = gridTwoBean.getImageUrl();
		ImageLoader.getInstance().displayImage(imageUrl, vh.imageview,
				optionsImage, new ImageListener(vh.imageview));

		// The listener is replaced on every bind so a recycled cell opens the item now at this
		// position, captured in the final gridTwoBean.
		vh.imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommUtils.IntentToBanner(0, gridTwoBean, mContext, mActivity);
			}
		});
		return convertView;
	}

	/**
	 * Sets the scale type per load because the ImageView may be recycled: a finished load with a
	 * non-empty URI is stretched with FIT_XY, while a failed, cancelled or empty-URI load is
	 * center-cropped.
	 */
	private class ImageListener implements ImageLoadingListener {
		private ImageView imageView;

		public ImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (!TextUtils.isEmpty(imageUri)) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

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

	public class ViewHolerGrid {
		public ImageView imageview;
		public TextView textViewLeft;
		public TextView textViewRight;
	}
}
