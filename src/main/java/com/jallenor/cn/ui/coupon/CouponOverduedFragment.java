/*
 * Shows the customer's coupons from the server in a list and lets the user bind a coupon by typing
 * its number. onCreate registers this fragment with EventBus and subscribes to RxBus. onCreateView
 * builds the view once and calls gainDatas, and getServerDatas fills mDataResources, the list the
 * adapter reads from. A successful bind posts CouponEvent 225, and a login event of 257 is also
 * received; either one makes the fragment reload the list. onDestroy undoes the subscriptions and
 * releases the adapter and input field.
 */
package com.jallenor.cn.ui.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.CouponEvent;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.HideIMBus;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.CouponBean;
import com.jallenor.cn.response.CouponBundleTools;
import com.jallenor.cn.response.CouponTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.CouponOverduedAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 优惠券的已过期界面
 */

public class CouponOverduedFragment extends FragmentClamour {
	/**
	 * The adapter holds this same list object, and getServerDatas clears and refills it in place
	 * before notifying the adapter, so it must never be replaced with a new list once the adapter
	 * exists.
	 */
	private ArrayList<CouponBean> mDataResources = new ArrayList<>();

	private CouponOverduedAdapter couponOverduedAdapter;

	private ListView refreshlistviewcoupon;

	private TextView textViewBundle;

	private EditText editText_coupon;

	private Session mSession;

	/**
	 * Kept so onDestroy can unsubscribe; otherwise the RxBus callback would keep running against
	 * this fragment after it is destroyed.
	 */
	private Subscription mSubscriptionOverdue;
	/**
	 * Cached root view, so inflating, view setup and the first load happen only once per fragment
	 * instance even if onCreateView runs again.
	 */
	private View view_couponoverduedfragment;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSession = Session.get(getActivity());
		if (mDataResources == null) {
			mDataResources = new ArrayList<>();
		}
		// EventBus throws if the same subscriber registers twice, so registration only happens
		// when it has not been done yet.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		mSubscriptionOverdue = RxBus.getInstance().toObserverable(HideIMBus.class).subscribe(new Action1<HideIMBus>() {
			@Override
			public void call(HideIMBus hideIMBus) {
				// A HideIMBus message of 294 empties the coupon field and hides the keyboard.
				// editText_coupon can be null because this subscription starts in onCreate before
				// initViews runs, and onDestroy sets the field to null.
				if (hideIMBus != null) {
					if (hideIMBus.getMessage() == 294) {
						if (editText_coupon != null) {
							editText_coupon.setText("");
							CommUtils.hideIM(getActivity(), editText_coupon);
						}
					}
				}
			}
		});

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// On a later call the cached view is returned as it is, with no new request sent.
		if (view_couponoverduedfragment == null) {
			view_couponoverduedfragment = inflater.inflate(R.layout.couponoverduedfragment, container,false);
			initLoading(view_couponoverduedfragment);
			initViews(view_couponoverduedfragment);
			gainDatas();
		}
		Session.handlerFragment(view_couponoverduedfragment);
		return view_couponoverduedfragment;
	}

	private void initViews(final View view_couponnousefragment) {
		
		textViewBundle = (TextView) view_couponnousefragment.findViewById(R.id.textViewBundle);
		textViewBundle.setOnClickListener(new ClickEvent());
		editText_coupon = (EditText) view_couponnousefragment.findViewById(R.id.editText_couponoverdue);
		refreshlistviewcoupon = (ListView) view_couponnousefragment.findViewById(R.id.refreshlistviewcoupon);
		CommUtils.setSelector(refreshlistviewcoupon);
		// The adapter is created once, around the shared mDataResources list.
		if (couponOverduedAdapter ==  null) {
			couponOverduedAdapter = new CouponOverduedAdapter(getActivity(), getActivity(), mDataResources);
			refreshlistviewcoupon.setAdapter(couponOverduedAdapter);
		}
		if (couponOverduedAdapter != null) {
			couponOverduedAdapter.notifyDataSetChanged();
		}
			
		 
	}
	
	
	private final class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Rapid repeat taps are dropped, so one tap sends at most one bind request.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.textViewBundle:
					if (CommUtils.isNetworkAvailable(getActivity())) {
						method_bundlecoupon();
					}else{
						CommUtils.displayToastShort(getActivity(), "网络连接失败，请稍后重试");
					}
					break;
				default:
					break;
				}
			}
		}
	}
	

	private void method_bundlecoupon() {

		final String token = mSession.getCustomerId();
		String couponNum = editText_coupon.getText().toString().trim();
		// Input is trimmed first, so a number made only of spaces shows the prompt toast and sends
		// no request.
		if (TextUtils.isEmpty(couponNum)) {
			CommUtils.displayToastShort(getActivity(), "请输入优惠券号码");
		} else {
			String url = Constants.getInstance().getOffLineCoupon();
			try {
				Map<String, Object> params = new HashMap<>();
				params.put("customerId", token);
				params.put("childCouponNumber", couponNum);
				
				// The waiting dialog opens before the request is sent, and each callback below
				// closes it through checkDialog.
				final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
				final long timeStart = System.currentTimeMillis();
				
				HttpUtil.sendJsonParams(getActivity(), url, params, new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						CommUtils.checkDialog(getActivity(), progressHUD);
						netWorkError();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						CommUtils.checkDialog(getActivity(), progressHUD);
						// A JSON error body goes to the shared failure handler; a failure without
						// one is shown as a network error. timeOutHandler gets the start time so
						// it can judge how long the request took.
						if (errorResponse != null) {
							CommUtils.OnFailureFragment(getActivity(), CouponOverduedFragment.this, statusCode,
									errorResponse, 0, 0, "");
						} else {
							netWorkError();
						}
						timeOutHandler(timeStart, statusCode);
						CommUtils.OnFailFiveHundredFragment(CouponOverduedFragment.this, statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						CommUtils.checkDialog(getActivity(), progressHUD);
						if (response != null) {
							// On success, any data.success text is shown as a toast. Only code
							// "200" posts CouponEvent 225, which onEventMainThreadCouponEvent
							// receives so the list reloads with the newly bound coupon.
							CouponBundleTools tools = CouponBundleTools.getBundleObj(response.toString());
							if (null != tools) {

								String codeString = tools.getCode();
								Map<String, Object> data = (Map<String, Object>) tools.getData();
								if (null != data) {
									String sucess = (String) data.get("success");
									if (!TextUtils.isEmpty(sucess)) {
										CommUtils.displayToastShort(getActivity(), sucess);
									}
								}
								if (TextUtils.equals(codeString, "200")) {
									CouponEvent couponMessage = new CouponEvent(225);
									EventBus.getDefault().post(couponMessage);
								}

							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * MAIN thread mode matters here because gainDatas updates views and dialogs, which must happen
	 * on the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadCouponEvent(CouponEvent message) {
		if (message.getmMsg() == 225) {
			gainDatas();
		}
	}
	
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin event) {
		 if (event.getMsg() == 257) {
			 gainDatas();
		 }
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSubscriptionOverdue != null) {
			if (!mSubscriptionOverdue.isUnsubscribed()) {
				mSubscriptionOverdue.unsubscribe();
			}
		}

		if (editText_coupon != null) {
			editText_coupon.setText("");
			editText_coupon = null;
		}

		if (couponOverduedAdapter != null) {
			couponOverduedAdapter.clearData();
			couponOverduedAdapter = null;
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClickNodata(final View view) {
		gainDatas();
	}

	@Override
	protected void gainDatas() {
		// When the device is offline, the error view is shown and no request is sent.
		if (CommUtils.isNetworkAvailable(getActivity())) {
			getServerDatas();
		}else{
			netWorkError();
		}
	}

	private void getServerDatas() {
		mSession.getCustomerId();
		String url = Constants.getInstance().getCustomerCouponListV2();
		Map<String, Object> params = new HashMap<>();
		try {
			params.put("useStatus", "2");
			params.put("shopInfoId", mSession.getShopId());
			final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
			HttpUtil.sendJsonParams(getActivity(), url, params, new JsonHttpResponseHandler("utf-8") {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommUtils.checkDialog(getActivity(), progressHUD);
					netWorkError();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommUtils.checkDialog(getActivity(), progressHUD);
					// Unlike the bind request, a failure with no JSON body shows nothing here
					// apart from what OnFailFiveHundredFragment does for the status code.
					if (errorResponse != null) {
						CommUtils.OnFailureFragment(getActivity(), CouponOverduedFragment.this, statusCode,
								errorResponse, 1, 218,
								"目前暂无数据");
					}
					CommUtils.OnFailFiveHundredFragment(CouponOverduedFragment.this, statusCode);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// The loading overlay is hidden before the response is parsed, so it is hidden
					// even when the code is not "200".
					loadingGone();
					CommUtils.checkDialog(getActivity(), progressHUD);
					CouponTools mTools = CouponTools.getCoupons(response.toString());
					if (null != mTools) {
						String codeString = mTools.getCode();
						String errorMessage = mTools.getError();
						if (TextUtils.equals(codeString, "200")) {
							// The old items are cleared before the new ones are added, so a reload
							// replaces the list rather than adding to it. The adapter is notified
							// right away so it never reads a list that has changed without a
							// notify.
							if (!mDataResources.isEmpty()) {
								mDataResources.clear();
								if (couponOverduedAdapter != null) {
									couponOverduedAdapter.notifyDataSetChanged();
								}
							}
							ArrayList<CouponBean> dataArray = (ArrayList<CouponBean>) mTools.getData();
							if (null != dataArray) {

								// Example: the last load showed 3 coupons and this one returns an
								// empty array. The list is cleared and notified, then the empty
								// view with the message and 218 is shown. isAdded is checked so a
								// fragment that is no longer attached does not fill a view.
								if (!dataArray.isEmpty()) {
									mDataResources.addAll(dataArray);

									if (couponOverduedAdapter != null) {
										couponOverduedAdapter.notifyDataSetChanged();
									}
								} else {

									if (isAdded()) {
										fillNullDataView("您还没有已过期的优惠券哦~", 218);
									}
								}

							} else {
								if (isAdded()) {
									fillNullDataView("您还没有已过期的优惠券哦~", 218);
								}
							}
						} else if (TextUtils.equals(codeString, "400")) {

						} else if (TextUtils.equals(codeString, "-100")) {
							// Code "-100" passes the server's error text, along with the fallback
							// text, to checkCurrently.
							if (isAdded()) {
								CommUtils.checkCurrently(CouponOverduedFragment.this, 218,
										errorMessage, "目前暂无数据");
							}

						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
