package com.jallenor.cn.ui;

import android.view.View;

/**
 * Callback for the retry button of the no-data overlay.
 */
interface OnRequestListenFragment {
	/**
	 * 
	 * @Title: onClickNodata
	 * @Description:单击加载重新试试监听
	 * @param v
	 */
	void onClickNodata(View v);
}
