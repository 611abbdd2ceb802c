/*
 * Shows the customer's unused coupons in a list and sends a typed coupon code to the server for
 * redemption. The fragment arguments pick the mode: with the order flag at 0 it loads the list by
 * use status and shop, and with 1 it sends the order's shop and product quantities, and tapping a
 * usable coupon selects it. Both list requests end in fillDatas, which refills the shared
 * mDataResources list that the adapter displays. A successful redemption posts a CouponEvent with
 * 225 on EventBus, which this same fragment receives and reloads on, and a login event with 257
 * also reloads. onDestroy drops both bus registrations.
 */
package com.jallenor.cn.ui.coupon;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.CouponBus;
import com.jallenor.cn.event.CouponEvent;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.HideIMBus;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.CouponBean;
import com.jallenor.cn.response.CouponBundleTools;
import com.jallenor.cn.response.CouponTools;
import com.jallenor.cn.response.OrderPassDetail;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.CouponNoUseAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.math.BigDecimal;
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
 * 优惠券没用过fragment
 */
@SuppressLint("NewApi")
public class CouponNoUseFragment extends FragmentClamour {
	/**
	 * The inflated root is cached so that onCreateView reuses it, instead of inflating and
	 * fetching again, when the view is recreated.
	 */
	private View view_couponnousefragment;
	private CouponNoUseAdapter couponAdapter;
	/**
	 * The backing list is handed to the adapter once, and fillDatas clears and refills it in
	 * place, so the adapter's reference always stays the displayed data.
	 */
	private ArrayList<CouponBean> mDataResources = new ArrayList<>();
	private ListView refreshlistviewcoupon;
	private EditText editText_coupon;
	/**
	 * Held so that onDestroy can unsubscribe the field-clearing callback before the field is
	 * nulled.
	 */
	private Subscription mSubscriptionNoUse;
	private TextView textViewBundle;
	private Session mSession;
	//服务器请求
	private RequestHandle handlerHttp;

	/**
	 * Order lines from the arguments; each becomes one productId-to-number map in the order-mode
	 * request.
	 */
	private ArrayList<OrderPassDetail> mOrderPassDetails = new ArrayList<>();
	/**
	 * With 1 the fragment runs in order mode (item taps select a coupon and the order request is
	 * used); with 0, the default when the argument is absent, it is a plain listing; any other
	 * value makes gainDatas load nothing.
	 */
	private int isJumpFromOrder;
	private String isJumpfromOrder_autoShopId;
	private String totalPrice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here because the redeem and list requests read the customer id and shop id from
		// it.
		mSession = Session.get(getActivity());
		if (mDataResources == null) {
			mDataResources = new ArrayList<>();
		}

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Missing keys fall back to 0 for the flag and to empty strings for the shop id and
			// the total.
			isJumpFromOrder = bundle.getInt("extra_isjumpfromorder", 0);
			isJumpfromOrder_autoShopId = bundle.getString("extra_isjumpfromorder_autoshopoid", "");
			totalPrice = bundle.getString("extra_isjumpfromorder_total", "");
			mOrderPassDetails = bundle.getParcelableArrayList("extra_isjumpfromorder_totaldetail");
		}
		
		// EventBus throws if the same subscriber registers twice, so registration is guarded.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		// Only message 294, and only while the code field exists, clears the typed code and hides
		// the soft keyboard.
		mSubscriptionNoUse = RxBus.getInstance().toObserverable(HideIMBus.class).subscribe(new Action1<HideIMBus>() {

			@Override
			public void call(HideIMBus hideIMBus) {
				if (hideIMBus != null) {
					//隐藏IM
					if (hideIMBus.getMessage() == 294 && editText_coupon != null) {
						editText_coupon.setText("");
						CommUtils.hideIM(getActivity(), editText_coupon);
					}
				}

			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Views are wired and data is loaded only on the first call; later calls return the cached
		// view without refetching.
		if (view_couponnousefragment == null) {
			view_couponnousefragment = inflater.inflate(R.layout.couponnousefragment, container, false);
			initLoading(view_couponnousefragment);
			initViews(view_couponnousefragment);
			gainDatas();
		}
		Session.handlerFragment(view_couponnousefragment);
		return view_couponnousefragment;
	}

	private void initViews(View couponnousefragment) {
		textViewBundle = (TextView) couponnousefragment.findViewById(R.id.textViewBundle);
		textViewBundle.setOnClickListener(new ClickEvent());

		editText_coupon = (EditText) couponnousefragment.findViewById(R.id.editText_couponnoused);

		refreshlistviewcoupon = (ListView) couponnousefragment.findViewById(R.id.refreshlistviewcoupon);
		CommUtils.setSelector(refreshlistviewcoupon);
		// The adapter wraps mDataResources and also gets the mode flag.
		if (couponAdapter == null) {
			couponAdapter = new CouponNoUseAdapter(getActivity(), getActivity(), mDataResources, isJumpFromOrder);
			refreshlistviewcoupon.setAdapter(couponAdapter);
		}
		if (couponAdapter != null) {
			couponAdapter.notifyDataSetChanged();
		}
		// Taps are acted on only in order mode; in the plain listing they do nothing.
		refreshlistviewcoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//优惠券点击选择事件
				if (isJumpFromOrder == 1) {
					//从订单过来点击优惠券事件
					CouponBean couponBean = (CouponBean) couponAdapter.getItem(position);
					// Only "1" selects the coupon; "0", an empty value or any other value is
					// ignored.
					String useState = couponBean.getUseState();// 优惠券使用状态（1：可用；0：不可用）
					String customerDiscountCouponId = String.valueOf(couponBean.getCustomerDiscountCouponId());
					//优惠券面值
					BigDecimal curPriceAmount = couponBean.getDiscountCouponAmount();
					// The face value is sent as text; String.valueOf turns a null amount into
					// "null".
					String curPriceLimitString=String.valueOf(curPriceAmount);
					if (!TextUtils.isEmpty(useState)) {
						if (TextUtils.equals(useState, "1")) {
							// The coupon id and amount go out on RxBus under 212 to whatever
							// screen listens, then the activity closes so the user returns there.
							CouponBus couponBus = new CouponBus(212);
							couponBus.setCustomerDiscountCouponId(customerDiscountCouponId);
							couponBus.setCurPriceLimitString(curPriceLimitString);
							RxBus.getInstance().post(couponBus);
							// 选中优惠券后关闭本页面
							if (!getActivity().isFinishing()) {
								getActivity().finish();
							}
						} else if (TextUtils.equals(useState, "0")) {
							//不可用优惠券的点击事件
						}
					}
				}
			}
		});
	}

	/**
	 * 点击兑换,调用服务器接口用兑换码兑换优惠券
	 */
	private void method_bundlecoupon() {

		// An empty or whitespace-only code only shows a toast; nothing is sent.
		String customerId = mSession.getCustomerId();
		String bundleNumber = editText_coupon.getText().toString().trim();
		if (TextUtils.isEmpty(bundleNumber)) {
			CommUtils.displayToastShort(getActivity(), "请输入优惠券号码");
		} else {
			String requestUrl = Constants.getInstance().getOffLineCoupon();
			try {
				Map<String,Object> jsonObject = new HashMap<>();
				jsonObject.put("customerId", customerId);
				jsonObject.put("childCouponNumber", bundleNumber);

				// The wait dialog opens before the request, and every callback below closes it
				// first with checkDialog.
				final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());

				// The start time feeds timeOutHandler in the failure path that receives a JSON
				// body.
				final long timeStart = System.currentTimeMillis();

				HttpUtil.sendJsonParams(getActivity(), requestUrl, jsonObject, new JsonHttpResponseHandler(
						"utf-8") {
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
						// A JSON error body is handled only while the fragment is still attached;
						// the timeout check and the 500 handling run in either case.
						if (errorResponse != null) {
							if (isAdded()) {
								CommUtils.OnFailureFragment(getActivity(), CouponNoUseFragment.this, statusCode,
										errorResponse, 0, 0, "");
							}
						} else {
							netWorkError();
						}
						timeOutHandler(timeStart, statusCode);
						CommUtils.OnFailFiveHundredFragment(CouponNoUseFragment.this, statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						CommUtils.checkDialog(getActivity(), progressHUD);

						if (response != null) {
							CouponBundleTools couponTools = CouponBundleTools.getBundleObj(response.toString());
							if (couponTools != null) {
								String code = couponTools.getCode();
								// Any "success" text in the data map is shown whatever the code
								// is, but only code "200" triggers the reload.
								Map<String, Object> map = (Map<String, Object>) couponTools.getData();
								if (map != null) {
									String message = (String) map.get("success");
									if (!TextUtils.isEmpty(message)) {
										CommUtils.displayToastShort(getActivity(), message);
									}
								}
								if (TextUtils.equals(code, "200")) {
									//优惠券兑换成功刷新未使用优惠券接口
									CouponEvent couponEvent = new CouponEvent(225);
									// This returns to onEventMainThreadCouponEvent on the main
									// thread, which calls gainDatas so the redeemed coupon appears
									// in the list.
									EventBus.getDefault().post(couponEvent);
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

	private final class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Rapid repeat taps are dropped, and without a network only a toast is shown, so at
			// most one redeem request starts per tap.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.textViewBundle:
					//点击兑换的事件
					if (CommUtils.isNetworkAvailable(getActivity())) {
						method_bundlecoupon();
					} else {
						CommUtils.displayToastShort(getActivity(), "网络连接失败，请稍后重试");
					}
					break;

				default:
					break;
				}
			}
		}
	}
	
	@Subscribe (threadMode = ThreadMode.MAIN)
	public void onEventMainThreadCouponEvent(CouponEvent couponEvent) {
		// 监听添加优惠券事件
		if (couponEvent.getmMsg() == 225) {
			// Reloads after a redemption posted by method_bundlecoupon.
			gainDatas();
		}
	}

	@Subscribe (threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin) {

		// 监听登陆成功的事件
		if (eventLogin.getMsg() == 257) {
			// Reloads after a login event carrying 257.
			gainDatas();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unsubscribing first stops a late HideIMBus message from touching the field that is
		// nulled next.
		if (mSubscriptionNoUse != null && !mSubscriptionNoUse.isUnsubscribed()) {
			mSubscriptionNoUse.unsubscribe();
		}
		if (editText_coupon != null) {
			editText_coupon.setText("");
			editText_coupon = null;
		}

		if (couponAdapter != null) {
			couponAdapter.clearData();
			couponAdapter = null;
		}

		// Without this EventBus would keep the fragment and call gainDatas after it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClickNodata(View view) {
		// Tapping the empty or error view retries the same mode's request.
		gainDatas();
	}

	@Override
	protected void gainDatas() {
		// With no network only the error view is shown; otherwise the mode flag picks the request.
		if (CommUtils.isNetworkAvailable(getActivity())) {

			if (isJumpFromOrder == 0) {
				getServerDatas();
			}else if(isJumpFromOrder == 1){
				//订单过来跳转
				getServerDatasOrder(totalPrice);
			}

		} else {
			netWorkError();
		}

	}

	private void getServerDatasOrder(String _totalCost) {
		// Each order line becomes its own single-entry map; for example, product "A" with number
		// "2" becomes {"A":"2"}, so productList is a list of one-entry maps.
		ArrayList<Map<String, String>> tempMapList = new ArrayList<>();
		for (OrderPassDetail orderPassDetail : mOrderPassDetails) {
			Map<String, String> tempMap = new HashMap<>();
			tempMap.put(orderPassDetail.getProductId(), orderPassDetail.getNumber());
			tempMapList.add(tempMap);
		}

		String requestUrl = Constants.getInstance().getCouponStatus();
		Map<String,Object> jsonobject = new HashMap<>();
		jsonobject.put("shopInfoId", isJumpfromOrder_autoShopId);
		jsonobject.put("productList", tempMapList);
		ArrayList<Map<String, String>> map =  new ArrayList<>();
		// The dialog is closed in each callback; this handler does not call timeOutHandler or
		// OnFailFiveHundredFragment.
		final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());

		HttpUtil.sendJsonParams(getActivity(), requestUrl, jsonobject, new JsonHttpResponseHandler(
				"utf-8") {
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
				// An error body is passed on with 1, 218 and a "no data for now" fallback text;
				// with no body the network error view is shown.
				if (errorResponse != null) {
					//解析错误返回来的body
					CommUtils.OnFailureFragment(getActivity(), CouponNoUseFragment.this, statusCode, errorResponse, 1,
							218, "目前暂无数据");
				} else {
					netWorkError();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// On success the loading view is hidden before the response is parsed into the
				// list.
				loadingGone();
				CommUtils.checkDialog(getActivity(), progressHUD);
				fillDatas(response);
			}
		});
	}

	/**
	 * 获取服务器的数据
	 */
	private void getServerDatas() {
		mSession.getCustomerId();
		String requestUrl = Constants.getInstance().getCustomerCouponListV2();
		try {
			Map<String,Object> jsonobject = new HashMap<>();
			// The list request sends useStatus "0" and the shop id from the session.
			jsonobject.put("useStatus", "0");
			jsonobject.put("shopInfoId", mSession.getShopId());

			final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
			final long timeStart = System.currentTimeMillis();

			HttpUtil.sendJsonParams(getActivity(), requestUrl, jsonobject, new JsonHttpResponseHandler(
					"utf-8") {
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
					if (errorResponse != null) {
						//解析错误返回来的body
						CommUtils.OnFailureFragment(getActivity(), CouponNoUseFragment.this, statusCode,
								errorResponse, 1, 218, "目前暂无数据");
					} else {
						netWorkError();
					}
					// The 500 handling and the timeout check run after the error body or network
					// error is handled.
					CommUtils.OnFailFiveHundredFragment(CouponNoUseFragment.this, statusCode);

					//处理超时时间
					timeOutHandler(timeStart, statusCode);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					loadingGone();
					CommUtils.checkDialog(getActivity(), progressHUD);
					fillDatas(response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fillDatas(JSONObject _response) {
		if (_response != null) {
			CouponTools couponTools = CouponTools.getCoupons(_response.toString());
			if (couponTools != null) {
				String code = couponTools.getCode();
				String errorMessage = couponTools.getError();
				// Only code "200" changes the list. The old items are cleared and the adapter
				// notified before new ones are added, so a reload replaces rather than appends:
				// three coupons followed by a reply with two leaves two.
				if (TextUtils.equals(code, "200")) {
					if (!mDataResources.isEmpty()) {
						mDataResources.clear();
						if (couponAdapter != null) {
							couponAdapter.notifyDataSetChanged();
						}
					}
					// A null or empty data list leaves the list empty and shows the empty view
					// with its "no unused coupons" text, but only while the fragment is attached.
					ArrayList<CouponBean> couponBeans = (ArrayList<CouponBean>) couponTools.getData();
					if (couponBeans != null) {
						if (!couponBeans.isEmpty()) {
							mDataResources.addAll(couponBeans);
							if (couponAdapter != null) {
								couponAdapter.notifyDataSetChanged();
							}
						} else {
							if (isAdded()) {
								fillNullDataView("您还没有未使用的优惠券哦~", 218);
							}
						}

					} else {
						if (isAdded()) {
							fillNullDataView("您还没有未使用的优惠券哦~", 218);
						}
					}

				} else if (TextUtils.equals(code, "400")) {

				} else if (TextUtils.equals(code, "-100")) {
					// For "-100" the server's error text goes to checkCurrently with 218 and a
					// fallback text. "400" and any other code leave the list unchanged.
					if (!isAdded()) {
						return;
					}
					CommUtils.checkCurrently(this, 218, errorMessage, "目前暂无数据");
				}
			}
		}
	}

}
