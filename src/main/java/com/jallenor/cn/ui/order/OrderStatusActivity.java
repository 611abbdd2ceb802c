/*
 * Shows one order's status and details in two fragments that the user switches between with a
 * two-tab header, taking the order id from the intent extras. When the launching intent flags a
 * successful payment, a share dialog opens; its share button fetches coupon share data for this
 * order from the server and, on a "200" code, swaps the dialog for a share panel whose outcome is
 * reported through umShareListener. A placed-order flag instead shows a simple message dialog.
 * processExtraData runs from both onCreate and onNewIntent, and every back action goes through
 * method_back, which may route to the home tabs depending on a session flag.
 */
package com.jallenor.cn.ui.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.MianTaskManager;
import com.jallenor.cn.response.CouponShareBean;
import com.jallenor.cn.response.CouponShareTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.BaseFragmentActivity;
import com.jallenor.cn.ui.FragmentEvent;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.ProgressHUD;
import com.jallenor.cn.views.ShareDialog;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderStatusActivity extends BaseFragmentActivity implements
		FragmentEvent.OnEventListener {
	private OrderStateFragment orderStateFragment;
	private OrderDetailFragment orderDetailFragment;
	/**
	 * Placeholder until initViews replaces it with the order-state fragment; showFragment compares
	 * against it to decide what to hide.
	 */
	private Fragment mCurrFragment = new Fragment();
	private TextView textView_orderstate;
	private TextView textView_orderdetail;
	/**
	 * Order id read from "extra_orderid"; it is appended to the share URL and copied into both
	 * fragments' arguments. It stays null when there are no extras or the key is absent.
	 */
	private String orderDetailNo;

	/** 付款成功弹框 */
	private MessagDialogNew messagDialogNewPayMent;
	/** 下单成功弹框 */
	private MessagDialogNew messagDialogNewPlace;
	private ShareDialog shareDialog;
	private Session mSession;
	/**
	 * Progress dialog shown while a share is running; it is created in initViews, before any share
	 * can start.
	 */
	private ProgressDialog dialogListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before initViews, because initViews copies orderDetailNo into the fragment
		// arguments.
		processExtraData();
		mSession = Session.get(this);
		// Clears the session's push-to-timeline flag on open; method_back reads the separate
		// ...Proce flag instead.
		mSession.setPushToOrderTimeLine(false);
		setContentView(R.layout.orderstatusactivity);
		initViews();
	}

	/**
	 * Missing boolean extras read as false, so with neither flag no dialog is shown. The payment
	 * flag wins: if both are true, only the share dialog appears.
	 */
	private void processExtraData() {
		Intent intentCur = getIntent();
		Bundle bundleCur = intentCur.getExtras();
		if (bundleCur != null) {
			orderDetailNo = bundleCur.getString("extra_orderid");
			boolean isPayOrderSuccess = bundleCur
					.getBoolean("extra_order_ispaysuccess");
			boolean isPlaceOrderSuccess = bundleCur
					.getBoolean("extra_order_isplacesuccess");
			if (isPayOrderSuccess) {
				CommUtils.displayToastShort(this, "付款成功");
				// Any earlier share dialog is closed before the field is replaced, so a repeated
				// payment flag arriving via onNewIntent does not leave an orphaned dialog on
				// screen.
				dissMissDialogOut(shareDialog); // 支付成功的弹框
				shareDialog = new ShareDialog(this, this,
						R.style.ChangePwdDialog_tran);
				int width = CommUtils.getScreenWidth(this);
				shareDialog.setScreenWidth(width);
				// The dialog can only be left through its cancel button or a successful share-data
				// fetch.
				shareDialog.setCancelable(false);
				shareDialog.setCanceledOnTouchOutside(false);
				shareDialog.setButtonShare(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						method_shareDatas();
					}
				});
				shareDialog.setCancel(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dissMissDialogOut(shareDialog);
					}
				});
				shareDialog.show();
			} else if (isPlaceOrderSuccess) {
				// 下单
				dissMissSingle(messagDialogNewPlace);
				messagDialogNewPlace = new MessagDialogNew(this, "下单成功", 0,
						false, false);
				messagDialogNewPlace.show();
			}
		}
	}

	// 消失 分享的dialog
	private void dissMissDialogOut(ShareDialog _dialogShare) {
		// Tolerates null and non-showing dialogs, so it can be called before any share dialog
		// exists.
		if (_dialogShare != null && _dialogShare.isShowing()) {
			_dialogShare.dismiss();
			_dialogShare.cancel();
		}
	}

	// 分享数据
	private void method_shareDatas() {
		// The URL is the coupon-share base plus "/" plus the order id, e.g. base B and id 42 give
		// "B/42". A null id is concatenated as "null".
		String requestUrl = Constants.getInstance().getCouponShareUrl() + "/"
				+ orderDetailNo;
		final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
		// Start time for the timeout check in the JSON failure handler.
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(this, requestUrl,
				new JsonHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Handles failures whose body is not JSON: only status 500 shows a toast,
						// and every other status just closes the waiting HUD.
						super.onFailure(statusCode, headers, responseString,
								throwable);
						CommUtils.checkDialog(OrderStatusActivity.this,
								progressHUD);
						if (statusCode == 500) {
							CommUtils
									.displayToastShort(
											OrderStatusActivity.this, "分享失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// JSON failure: a 400 whose code is "-100" with a non-empty message shows
						// the server's message. A 500 shows "share failed", and no body at all
						// shows a network error.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						CommUtils.checkDialog(OrderStatusActivity.this,
								progressHUD);
						if (errorResponse != null) {
							if (statusCode == 400) {
								SingleObjectTools getSingleResult = SingleObjectTools
										.getSingleObject(errorResponse
												.toString());
								if (getSingleResult != null) {
									String errorMessage = getSingleResult
											.getError();
									// code为-100时提示服务端返回的错误信息
									if (TextUtils.equals(
											getSingleResult.getCode(), "-100")
											&& !TextUtils
													.isEmpty(errorMessage)) {
										CommUtils
												.displayToastShort(
														OrderStatusActivity.this,
														errorMessage);
									}
								}
							} else if (statusCode == 500) {
								CommUtils.displayToastShort(
										OrderStatusActivity.this, "分享失败");
							}
						} else {
							CommUtils.displayToastShort(
									OrderStatusActivity.this, "网络连接失败，请稍后重试");
						}
						// 判断超时
						long timeEnd = System.currentTimeMillis();
						long timeBetween = timeEnd - timeStart;
						// Independent of the branch above, so a second toast can follow. E.g. with
						// a 10000 ms connect timeout and 12000 ms elapsed, the timeout toast also
						// appears.
						if (timeBetween > HttpUtil.getClient()
								.getConnectTimeout()) {
							CommUtils.displayToastShort(
									OrderStatusActivity.this, "连接超时，请稍后重试");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The HUD closes on every success, but only code "200" moves on. Any other
						// code, or a response that does not parse, leaves the share dialog open
						// with no message.
						super.onSuccess(statusCode, headers, response);
						CommUtils.checkDialog(OrderStatusActivity.this,
								progressHUD);
						CouponShareTools getObj = CouponShareTools
								.getBundleObj(response.toString());
						if (getObj != null) {
							getObj.getError();
							if (TextUtils.equals(getObj.getCode(), "200")) {
								// Kept in a field and passed to the panel.
								curData = getObj.getData();
								// 消失分享弹框
								dissMissDialogOut(shareDialog);
								// 分享数据面板
								method_sharePanel(curData);
							}
						}
					}
				});
	}

	/** 分享数据面板 */
	private void method_sharePanel(CouponShareBean _curData) {
		// Builds a web link with a title, a description and a thumbnail loaded from the icon URL,
		// then opens a panel with five share targets. Their start and result go to
		// umShareListener.
		String shareTitle = _curData.getShareTitle();
		String shareDescribe = _curData.getShareDescribe();
		String shareIconUrl = _curData.getShareIconUrl();
		String shareUrl = _curData.getShareUrl();
		_curData.getShareType();
		UMImage imageurl = new UMImage(this, shareIconUrl);
		imageurl.compressStyle = UMImage.CompressStyle.SCALE;
		imageurl.compressStyle = UMImage.CompressStyle.QUALITY;
		imageurl.compressFormat = Bitmap.CompressFormat.PNG;
		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(shareTitle);
		web.setThumb(imageurl);
		web.setDescription(shareDescribe);
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE).withMedia(web)
				.setCallback(umShareListener).open();
	}

	/** 下单和支付 */
	private void dissMissSingle(MessagDialogNew messagDialogNew) {
		// Same guard as dissMissDialogOut: null or hidden dialogs are ignored, so this is safe to
		// call before the placement dialog exists.
		if (messagDialogNew != null && messagDialogNew.isShowing()) {
			messagDialogNew.dismiss();
			messagDialogNew.cancel();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that processExtraData, which reads getIntent(), sees the new
		// extras. The fragments are not rebuilt, so they keep the order id from creation.
		setIntent(intent);
		processExtraData();
		LogUtils.d("dev---OrderStatusActivity----onNewIntent------------------------>");
	}

	@Override
	public void onEvent(int what, Bundle data, Object object) {
	}

	@Override
	public void initViews() {
		dialogListener = new ProgressDialog(this);
		RelativeLayout layoutbuttonback = (RelativeLayout) findViewById(R.id.layoutbuttonback);
		layoutbuttonback.setOnClickListener(new ClickEvent());
		ImageView top_bar_back = (ImageView) findViewById(R.id.top_bar_back);
		top_bar_back.setOnClickListener(new ClickEvent());

		textView_orderstate = (TextView) findViewById(R.id.textView_orderstate);
		// The order-state tab starts in its selected colour and background, and the detail tab in
		// the unselected style, matching the fragment added first below.
		textView_orderstate.setTextColor(getResources().getColor(
				R.color.nav_font_color_selected));
		textView_orderstate.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.zuobai));
		textView_orderstate.setOnClickListener(new ClickEvent());

		textView_orderdetail = (TextView) findViewById(R.id.textView_orderdetail);
		textView_orderdetail.setTextColor(getResources()
				.getColor(R.color.white));
		textView_orderdetail.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.youhong));
		textView_orderdetail.setOnClickListener(new ClickEvent());

		// Fragments restored with the activity are removed, so the fresh ones below do not
		// stack on top of them.
		FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			restored.remove(fragment);
		}
		// commitNow applies the removals synchronously, before the add below is queued.
		restored.commitNow();
		orderStateFragment = new OrderStateFragment();
		if (orderStateFragment != null) {
			Bundle bundleOrderState = new Bundle();
			bundleOrderState.putString("extra_orderid", orderDetailNo);
			orderStateFragment.setArguments(bundleOrderState);
		}

		orderDetailFragment = new OrderDetailFragment();
		if (orderDetailFragment != null) {
			Bundle bundleOrderDetail = new Bundle();
			bundleOrderDetail.putString("extra_orderid", orderDetailNo);
			orderDetailFragment.setArguments(bundleOrderDetail);
		}

		// Only the state fragment is added now. The detail fragment is added the first time
		// showFragment reaches it.
		mCurrFragment = orderStateFragment;
		getSupportFragmentManager().beginTransaction()
				.add(R.id.ll_containerorder, mCurrFragment).commit();
	}

	private final class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Rapid repeat taps are dropped so back or a tab switch does not fire twice.
			if (DoubleClickListener.isFastDoubleClick()) {
				return;
			}
			switch (view.getId()) {
			case R.id.layoutbuttonback:
				method_back();
				break;
			case R.id.top_bar_back:
				method_back();
				break;
			// Restyles both tabs so the state tab looks selected, then shows its fragment.
			case R.id.textView_orderstate:
				textView_orderstate.setTextColor(getResources().getColor(
						R.color.nav_font_color_selected));
				textView_orderstate.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.zuobai));

				textView_orderdetail.setTextColor(getResources().getColor(
						R.color.white));
				textView_orderdetail.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.youhong));
				showFragment(orderStateFragment);
				break;
			// Mirror of the case above, using the right-hand drawables for the selected detail
			// tab.
			case R.id.textView_orderdetail:
				textView_orderdetail.setTextColor(getResources().getColor(
						R.color.nav_font_color_selected));
				textView_orderdetail.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.youbai));

				textView_orderstate.setTextColor(getResources().getColor(
						R.color.white));
				textView_orderstate.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.zuohong));
				showFragment(orderDetailFragment);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is consumed; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			method_back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void method_back() {
		// When the session flag is set, it is cleared and the home tabs are opened with loginkey
		// 251 before finishing. Otherwise the activity just finishes, and the isFinishing check
		// avoids calling finish twice.
		if (mSession.isPushToOrderTimeLineProce()) {
			mSession.setPushToOrderTimeLineProce(false);
			Intent intentToHome = new Intent();
			intentToHome.setClass(this, HomeTabActivity.class);
			intentToHome.putExtra("loginkey", 251);
			startActivity(intentToHome);
			if (!isFinishing()) {
				finish();
			}
		} else {
			if (!isFinishing()) {
				finish();
			}
		}
	}

	private void showFragment(Fragment to) {
		// No transaction runs when the target is already current. Fragments are hidden and never
		// removed, so each keeps its state across tab switches.
		if (mCurrFragment != to) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// The first visit adds the fragment to the container; later visits only show it again.
			if (!to.isAdded()) {
				transaction.hide(mCurrFragment)
						.add(R.id.ll_containerorder, to).commit();
			} else {
				transaction.hide(mCurrFragment).show(to).commit();
			}
		}
		mCurrFragment = to;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share API so shares that return through another app's activity
		// can deliver their callbacks.
		UMShareAPI.get(getApplicationContext()).onActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share API and removes this activity from the task manager through a weak
		// reference.
		UMShareAPI.get(getApplicationContext()).release();
		MianTaskManager.getInstance(this).popOneActivity(
				new WeakReference<Activity>(this));
	}

	private CouponShareBean curData;

	/**
	 * The progress dialog opens when a share starts and closes on every outcome: result, error or
	 * cancel.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
			SocializeUtils.safeShowDialog(dialogListener);
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			SocializeUtils.safeCloseDialog(dialogListener);
			// The favourites target reports "收藏成功" (saved to favourites); every other target
			// reports a successful share.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				CommUtils.displayToastShort(OrderStatusActivity.this, "收藏成功");
			} else {
				CommUtils.displayToastShort(OrderStatusActivity.this, "分享成功");
			}
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			SocializeUtils.safeCloseDialog(dialogListener);
			CommUtils.displayToastShort(OrderStatusActivity.this, "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			SocializeUtils.safeCloseDialog(dialogListener);
			CommUtils.displayToastShort(OrderStatusActivity.this, "分享取消");
		}
	};
}
