/*
 * Helpers around a loading overlay FrameLayout that toggle its visibility and look up its child
 * views by id. The two RelativeLayout getters also hide the layout they find before returning it,
 * so callers must show it themselves.
 */
package com.jallenor.cn.utils;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimerel.chiefsteward.R;

public class ViewUitls {
	/**
	 * Only a VISIBLE overlay is hidden; an INVISIBLE one is left as it is.
	 */
	public static void LoadingGone(FrameLayout loading) {
		if (loading.getVisibility() == View.VISIBLE)
			loading.setVisibility(FrameLayout.GONE);

	}

	/**
	 * Only a GONE overlay is shown; an INVISIBLE one stays hidden.
	 */
	public static void LoadingVisible(FrameLayout loading) {
		if (loading.getVisibility() == View.GONE)
			loading.setVisibility(FrameLayout.VISIBLE);
	}


	/**
	 * findViewById returns null if the overlay has no child with this id.
	 */
	public static TextView getNo_data_one(FrameLayout loading) {
		// 无数据
		TextView no_data_one = (TextView) loading
				.findViewById(R.id.no_data_one);
		return no_data_one;
	}

	public static Button getButtonTryAgain(FrameLayout loading) {
		// 重新加载
		Button buttonTryAgain = (Button) loading
				.findViewById(R.id.buttonTryAgain);
		return buttonTryAgain;
	}
	// 无数据
	public static RelativeLayout getLayoutNoData(FrameLayout loading) {
	    //无数据
		RelativeLayout layoutNullData = (RelativeLayout) loading
				.findViewById(R.id.layoutnodata);
		//无数据
		if (layoutNullData.getVisibility() == View.VISIBLE)
			layoutNullData.setVisibility(FrameLayout.GONE);
		// Returned as GONE if it had been VISIBLE; other states are left unchanged.
		return layoutNullData;
	}
	/**
	 * Works like getLayoutNoData, but for the layoutnulldata child.
	 */
	public static RelativeLayout getLayoutNullData(FrameLayout loading) {
	    //无数据
		RelativeLayout layoutNullData = (RelativeLayout) loading
				.findViewById(R.id.layoutnulldata);
		//无数据
		if (layoutNullData.getVisibility() == View.VISIBLE)
			layoutNullData.setVisibility(FrameLayout.GONE);
		return layoutNullData;
	}
	
	// 摇头文字
	public static TextView getTextViewErrorNull(FrameLayout loading) {
		// These lookups leave visibility unchanged, unlike the two layout getters above.
		TextView textViewErrorNull = (TextView) loading
				.findViewById(R.id.textViewErrorNull);
		return textViewErrorNull;
	}
	// 摇头小人图像
	public static ImageView getImageViewErrorNull(FrameLayout loading) {
		ImageView imageViewErrorNull = (ImageView) loading
				.findViewById(R.id.imageViewErrorNull);
		return imageViewErrorNull;
	}

  
}
