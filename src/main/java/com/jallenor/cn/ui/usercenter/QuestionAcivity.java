/*
 * Shows a help page in a WebView whose address is first fetched from the server. onCreate builds
 * the title bar, then initViews checks the network, prepares the WebView and a waiting dialog in
 * findWebView, and calls gainDatas to send a GET. On a "200" reply the returned data string is
 * passed to method_loadUrl, which loads it and tracks progress. Two dialogs are in play: a
 * per-request one closed through checkDialog in each callback, and progressHUDOut, which is closed
 * by dismissDialog, by onStop, or when page progress reaches 100. The back key steps back through
 * the WebView history before finishing the activity.
 */
package com.jallenor.cn.ui.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @describe 常见问题
 */

public class QuestionAcivity extends ErrorActivity {
	/**
	 * 主要展示网页的加载过程
	 */
	private ProgressBar progressbarTop;
	/**
	 * Opened in findWebView before the request is sent. It is kept as a field so that
	 * dismissDialog, onStop and the progress callback can each close it, and it is nulled after
	 * closing so a later close does nothing.
	 */
	private ProgressHUD progressHUDOut;

	/**
	 * Looked up again on every initViews call; onResume and onPause forward to it only once it is
	 * non-null.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionacivity);

		initTopBar();
		// initloading runs before initViews because initViews may call netWorkError at once when
		// there is no network.
		initloading();
		initViews();
	}

	// 初始化标题栏
	private void initTopBar() {
		String navTitle = "常见问题";
		TopBar.createTopBar(
				this,
				new View[] { findViewById(R.id.top_bar_back),
						findViewById(R.id.top_bar_titlemiddle),
						findViewById(R.id.buttonRight) }, new int[] { 0, 0, 8 },
				navTitle);
		// 返回按钮图标
		ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.back));
		findViewById(R.id.layoutbuttonback).setOnClickListener(
				new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());

	}

	private class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A tap that isDoubleClickListener judges too close to the previous one is ignored, so
			// a fast double tap does not call finish twice.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
				// 返回
				case R.id.layoutbuttonback:
					method_back();
					break;
				case R.id.top_bar_back:
					method_back();
					break;
				}
			}
		}

	}

	/**
	 * 返回
	 */
	private void method_back() {
		this.finish();
	}

	@Override
	public void onClickNodata(View v) {
		// Retry from the no-data view: with the network back, loadingGone runs first and initViews
		// then repeats the whole lookup and load; while still offline, initViews ends in
		// netWorkError again.
		if (CommUtils.isNetworkAvailable(this)) {
			loadingGone();
		}

		initViews();
	}

	@Override
	public void initViews() {

		webView = (WebView) findViewById(R.id.webview);

		// findWebView must run before gainDatas so that progressHUDOut and progressbarTop exist
		// before the reply arrives and the progress callback uses the bar.
		if (CommUtils.isNetworkAvailable(this)) {
			findWebView();
			gainDatas();
		} else {
			netWorkError();
		}
	}

	/**
	 * 加载网页，页面内的跳转都重新加载该地址
	 */
	private void method_loadUrl(final String H5Url) {
		// Every link the page tries to open is cancelled by returning true, and the fetched
		// address is loaded again instead, so navigation always lands back on the same page.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(H5Url)) {
					view.loadUrl(H5Url);
				} else {
					netWorkError();
				}
				return true;
			}
		});
		// 监听网页加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressbarTop.setVisibility(View.VISIBLE);
				progressbarTop.setProgress(newProgress);
				// newProgress runs from 0 to 100 against the bar's max of 100, so 35 draws the bar
				// about a third full; at 100 the load dialog is closed and the bar is hidden.
				if (newProgress == 0) {
					progressbarTop.setVisibility(View.VISIBLE);
				} else if (newProgress == 100) {
					if (progressHUDOut != null) {
						if (progressHUDOut.isShowing()) {
							progressHUDOut.dismiss();
						}
						progressHUDOut = null;
					}
					progressbarTop.setVisibility(View.GONE);
				}
			}

		});

		// onSuccess only calls this with a non-empty string, so the else branch here is a guard.
		if (!TextUtils.isEmpty(H5Url)) {
			webView.loadUrl(H5Url);
		} else {
			netWorkError();
		}
	}

	private void findWebView() {

		// Closes any dialog left from an earlier attempt before opening a new one, so a retry does
		// not stack dialogs.
		dismissDialog();

		progressHUDOut = CommUtils.waitingDialog(QuestionAcivity.this);

		if (progressbarTop != null) {
			progressbarTop = null;
		}

		// findViewById
		progressbarTop = (ProgressBar) findViewById(R.id.progressbartop);
		progressbarTop.setMax(100);
		// 对WebView进行默认设置
		CommUtils.SetWebView(this, QuestionAcivity.this, webView, true);

	}

	@Override
	public void gainDatas() {
		if (CommUtils.isNetworkAvailable(this)) {
			gainServerDatas();
		} else {
			netWorkError();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != webView) {
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != webView) {
			webView.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only progressHUDOut is closed here; the per-request progressHUD is closed only from the
		// response callbacks.
		dismissDialog();
	}

	private void dismissDialog() {
		if (progressHUDOut != null) {
			if (progressHUDOut.isShowing()) {
				progressHUDOut.dismiss();
			}
			progressHUDOut = null;
		}
	}

	private void gainServerDatas() {

		// The endpoint answers with JSON whose data field holds the page address, not the page
		// itself.
		String requestUrl = Constants.getInstance().getProblemPage();

		final ProgressHUD progressHUD = CommUtils
				.waitingDialog(QuestionAcivity.this);

		// Passed with the status code to timeOutHandler in the JSON failure branch.
		final long timeStart = System.currentTimeMillis();

		HttpUtil.sendNoParamsGet(this, requestUrl,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Both failure paths close the per-request dialog, call netWorkError and
						// close progressHUDOut, since no page load will follow.
						CommUtils.checkDialog(QuestionAcivity.this, progressHUD);
						netWorkError();

						dismissDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						CommUtils.checkDialog(QuestionAcivity.this, progressHUD);
						netWorkError();

						dismissDialog();

						if (errorResponse != null) {
							// A toast appears only for a 400 reply whose code is "-100" and whose
							// error text is non-empty; every other failure shows nothing beyond
							// netWorkError.
							if (statusCode == 400) {
								SingleObjectTools mSingleObjectTools = SingleObjectTools
										.getSingleObject(errorResponse
												.toString());
								if (mSingleObjectTools != null) {
									if (TextUtils.equals(
											mSingleObjectTools.getCode(),
											"-100")) {
										String errorMessage = mSingleObjectTools
												.getError();
										if (!TextUtils.isEmpty(errorMessage)) {
											CommUtils.displayToastShort(
													QuestionAcivity.this,
													errorMessage);
										}
									}
								}

							}
						}

						timeOutHandler(timeStart, statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						CommUtils.checkDialog(QuestionAcivity.this, progressHUD);
						loadingGone();

						if (response != null) {
							SingleObjectTools mSingleObjectTools = SingleObjectTools
									.getSingleObject(response.toString());
							if (mSingleObjectTools != null) {
								String code = mSingleObjectTools.getCode();
								// Code "200" with a non-empty address loads the page and returns
								// early, leaving progressHUDOut open until progress reaches 100;
								// every other outcome falls through to dismissDialog.
								if (TextUtils.equals(code, "200")) {
									String weburl = mSingleObjectTools
											.getData();

									if (!TextUtils.isEmpty(weburl)) {
										method_loadUrl(weburl);
										return;
									} else {
										netWorkError();
									}

								}
							}
						}

						dismissDialog();
					}
				});

	}

	// ==========================拦截返回键事件==========================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			if (webView != null) {
				// The back key first walks back through the WebView history and finishes the
				// activity only when no history is left.
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				} else {

					if (!isFinishing()) {
						finish();
					}
				}
			} else {
				if (!isFinishing()) {
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
