/*
 * Activity that only shows the qrcodeactivity layout and overrides the ErrorActivity hooks with
 * empty methods.
 */
package com.jallenor.cn.ui;

import android.os.Bundle;
import android.view.View;

import com.mimerel.chiefsteward.R;

/**二维码界面
 * @ClassName QRcodeActivity
 */
public class QRcodeActivity extends ErrorActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodeactivity);
	}

	@Override
	public void initloading() {}

	@Override
	public void initViews() {}

	@Override
	public void gainDatas() {}

	@Override
	public void onClickNodata(View v) {}
}
