/*
 * Lists the customer's delivery addresses in a pull-to-refresh list and lets a logged-in user add
 * a new one. gainDatas re-reads the customer id from Session and fetches the list. A "200" reply
 * is copied entry by entry into DeliveryCommonBean objects in mDataResoureces, which
 * DeliveryHomeAdapter displays; an empty list shows the no-address view instead. The list reloads
 * on a pull from the top, on a tap of the no-data view, when AddAddressActivity returns result
 * 222, or on an EventLogin message of 257, while a message of 234 opens the add screen after
 * login. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.jallenor.cn.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.response.DeliveryHomeEntity;
import com.jallenor.cn.response.DeliveryHomeTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.adapter.DeliveryHomeAdapter;
import com.jallenor.cn.ui.delivery.AddAddressActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @describe 收货地址
 */
public class ReceiptAddressActivty extends ErrorActivity {

	/**
	 * The adapter holds this list by reference, so the list is cleared and refilled in place
	 * rather than replaced, and the adapter sees the changes only after notifyDataSetChanged.
	 */
	private ArrayList<DeliveryCommonBean> mDataResoureces = new ArrayList<DeliveryCommonBean>();

	/**
	 * Supplies the login state checked by the add button and the customer id sent with every
	 * request.
	 */
	private Session mSession;
	// 下面列表控件刷新
	private PullToRefreshListView listView;
	// 适配器
	private DeliveryHomeAdapter deliveryAdapter;

	/**
	 * Copied from the session in onCreate and read again in gainDatas before each request, so a
	 * reload after login uses the new id.
	 */
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSession = Session.get(this);
		userID = mSession.getCustomerId();

		setContentView(R.layout.receiptaddressactivty);

		initTopBar();
		initloading();
		// initViews must run before gainDatas because the response handler calls setAdapter and
		// onRefreshComplete on listView.
		initViews();

		// EventBus throws if the same subscriber registers twice, so registration is guarded.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		gainDatas();
	}

	// 初始化标题栏
	private void initTopBar() {
		String navTitle = "收货地址";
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

	private final class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.layoutbuttonback:
				method_back();
				break;
			case R.id.top_bar_back:
				method_back();
				break;
			// A logged-out user is sent to login with code 234; the EventLogin handler matches
			// that code later and opens the add screen.
			case R.id.textViewAdd:
				if (mSession.isLogin()) {
					// 添加地址
					method_addAddress();
				} else {
					// 登陆
					methodHandlerLoginOut();
				}

				break;

			}

		}

	}

	private void methodHandlerLoginOut() {
		// The code 234 is the value onEventMainThreadEventLogin matches in order to continue to
		// method_addAddress.
		CommUtils.intentToLogin(ReceiptAddressActivty.this,234);
	}

	/**
	 * 返回
	 */
	private void method_back() {
		this.finish();
	}

	/**
	 * 添加收获地址
	 */
	private void method_addAddress() {
		Intent intentToAddAddress = new Intent();
		intentToAddAddress.setClass(this, AddAddressActivity.class);
		Bundle bundle = new Bundle();
		// The same key is read back in onActivityResult; here the value 0 is sent to
		// AddAddressActivity.
		bundle.putInt("result__editoradd_address", 0);
		intentToAddAddress.putExtras(bundle);
		startActivityForResult(intentToAddAddress, 222);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The list reloads only for request 222 when the returned extras hold
		// result__editoradd_address equal to 222. A null intent, missing extras or a missing key
		// (which reads as 0) leave the list unchanged.
		if (requestCode == 222) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int result = bundle.getInt("result__editoradd_address", 0);

					if (result == 222) {
						gainDatas();
					}
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// ================EventBus===================
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin event) {

		// ThreadMode.MAIN delivers this on the UI thread, so the handler can start activities and
		// touch views directly. The two checks are independent: 234 opens the add screen, 257
		// reloads, and any other value is ignored.
		int msg = event.getMsg();

		if (msg == 234) {
			method_addAddress();
		}

		if (msg == 257) {
			gainDatas();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registration in onCreate so EventBus stops delivering to this activity once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClickNodata(View v) {

		// Retry from the no-data view simply reloads the list, and gainDatas repeats the network
		// check.
		gainDatas();

	}

	@Override
	public void initViews() {

		listView = (PullToRefreshListView) findViewById(R.id.receiptaddresslistview);

		// Only a pull from the top starts a refresh, and each refresh reloads the whole list
		// through gainDatas.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在加载...");// 刷新时
		startLabels.setReleaseLabel("释放即可刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("释放即可加载");// 上拉达到一定距离时，显示的提示
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView != null) {
					// gainDatas is posted to the list's message queue rather than run inside the
					// callback, so the request starts after onRefresh has returned.
					listView.post(new Runnable() {
						@Override
						public void run() {
							gainDatas();
						}
					});
				}
			}
		});
		TextView textViewAdd = (TextView) findViewById(R.id.textViewAdd);
		textViewAdd.setOnClickListener(new ClickEvent());

	}

	@Override
	public void gainDatas() {
		// The network is checked before each request; when offline no request is sent and
		// netWorkError is called.
		if (CommUtils.isNetworkAvailable(this)) {
			userID = mSession.getCustomerId();
			getServerdatas(userID);
		} else {
			netWorkError();
		}
	}

	// ==========================获取收货地址列表数据==========================
	private void getServerdatas(String _userID) {
		// The customer ID is appended straight onto the list endpoint. userID is re-read from
		// the session in gainDatas, so every reload uses the current login.
		String requestUrl = Constants.getInstance().getAddressList()
				+ _userID;
		// The per-request dialog is closed through checkDialog in each of the three callbacks.
		final ProgressHUD progressHUD = CommUtils
				.waitingDialog(ReceiptAddressActivty.this);

		final long timeStart = System.currentTimeMillis();

		HttpUtil.sendNoParamsGet(this, requestUrl,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// In every failure path the adapter is notified and the refresh spinner is
						// completed, so the list stays consistent with whatever mDataResoureces
						// still holds.
						CommUtils.checkDialog(ReceiptAddressActivty.this,
								progressHUD);
						netWorkError();
						if (deliveryAdapter != null) {
							deliveryAdapter.notifyDataSetChanged();
						}
						if (listView != null) {
							listView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						CommUtils.checkDialog(ReceiptAddressActivty.this,
								progressHUD);

						// A failure with a JSON body goes to CommUtils.OnFailure with 217 and the
						// no-data text. Without a body, checkCurrently receives the same 217 and
						// text. Both cases then pass the status code to timeOutHandler and
						// OnFailFiveHundred.
						if (errorResponse != null) {
							CommUtils.OnFailure(
									ReceiptAddressActivty.this,
									ReceiptAddressActivty.this, statusCode,
									errorResponse, 1,
									217, "目前暂无数据");
						} else {
							CommUtils.checkCurrently(
									ReceiptAddressActivty.this,
									217, "",
									"目前暂无数据");
						}

						timeOutHandler(timeStart, statusCode);

						CommUtils.OnFailFiveHundred(
								ReceiptAddressActivty.this, statusCode);
						if (deliveryAdapter != null) {
							deliveryAdapter.notifyDataSetChanged();
						}
						if (listView != null) {
							listView.onRefreshComplete();
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						loadingGone();
						CommUtils.checkDialog(ReceiptAddressActivty.this,
								progressHUD);
						// Only code "200" changes the list; the "400" and "-100" branches and any
						// other code leave the current entries on screen.
						DeliveryHomeTools mSingleObjectTools = DeliveryHomeTools
								.getDeliveryHome(response.toString());
						if (mSingleObjectTools != null) {
							String code = mSingleObjectTools.getCode();
							if (TextUtils.equals(code, "200")) {
								// Old entries are cleared and the adapter is notified before
								// refilling, so a reload replaces the list rather than appending
								// to it; for example, 3 shown entries and a reply with 2 leave 2
								// on screen.
								if (!mDataResoureces.isEmpty()) {
									mDataResoureces.clear();
									if (deliveryAdapter != null) {
										deliveryAdapter.notifyDataSetChanged();
									}
								}

								ArrayList<DeliveryHomeEntity> deliveryHomeEntitys = (ArrayList<DeliveryHomeEntity>) mSingleObjectTools
										.getData();

								if (deliveryHomeEntitys != null) {
									if (!deliveryHomeEntitys.isEmpty()) {
										// Each entity is copied field by field. The entity's
										// address goes into the unit-number field and
										// flagContractor into the district field, while business
										// time, distance and detail address are set to empty
										// strings.
										for (DeliveryHomeEntity deliveryHomeEntity : deliveryHomeEntitys) {
											// 收货人
											String consignee = deliveryHomeEntity
													.getConsignee();
											String customerAcceptAddressId = deliveryHomeEntity
													.getCustomerAcceptAddressId();
											// 性别
											String sex = deliveryHomeEntity
													.getSex();
											// 区域
											String flagContractor = deliveryHomeEntity
													.getFlagContractor();
											// 电话
											String mobilePhone = deliveryHomeEntity
													.getMobilePhone();
											// 地址
											String addressDetail = deliveryHomeEntity
													.getAddress();
											String latitude = deliveryHomeEntity
													.getLatitude();
											String longitude = deliveryHomeEntity
													.getLongitude();

											// 城市ID
											String city = deliveryHomeEntity
													.getCity();
											String deverCityName = deliveryHomeEntity
													.getCityName();

											DeliveryCommonBean deliveryCommonBean = new DeliveryCommonBean();
											// 收货地址ID
											deliveryCommonBean
													.setDeverID(customerAcceptAddressId);
											// 收货人
											deliveryCommonBean
													.setDeverConsigneeName(consignee);
											// 收货人sex
											deliveryCommonBean
													.setDeverSexuality(sex);
											// 城市ID

											deliveryCommonBean
													.setDeverCity(city);
											// 城市名称

											deliveryCommonBean
													.setDeverCityName(deverCityName);

											// 手机号码
											deliveryCommonBean
													.setDeverPhoneNumber(mobilePhone);
											// 区
											deliveryCommonBean
													.setDeverDistrict(flagContractor);
											// 小区
											deliveryCommonBean
													.setDeverUnitNumber(addressDetail);
											// 营业时间
											deliveryCommonBean
													.setDeverBussinessTime("");
											// 与当前手机的距离
											deliveryCommonBean
													.setDeverDistance("");
											// 具体地址
											deliveryCommonBean
													.setDeverDetailAddress("");
											// 纬度
											deliveryCommonBean
													.setDeverLatitude(latitude);
											// 经度
											deliveryCommonBean
													.setDeverLongitude(longitude);

											mDataResoureces
													.add(deliveryCommonBean);

										}

										// The adapter is created on the first non-empty result and
										// reused after that; since it shares mDataResoureces,
										// later reloads only need a notify.
										if (!mDataResoureces.isEmpty()) {

											if (deliveryAdapter == null) {
												deliveryAdapter = new DeliveryHomeAdapter(
														ReceiptAddressActivty.this,
														ReceiptAddressActivty.this,
														mDataResoureces);

												listView.setAdapter(deliveryAdapter);
												deliveryAdapter
														.notifyDataSetChanged();
												if (listView != null) {
													listView.onRefreshComplete();
												}
											} else {
												deliveryAdapter
														.notifyDataSetChanged();
												if (listView != null) {
													listView.onRefreshComplete();
												}
											}

										} else {

											fillNullDataView(
													getResources().getString(
															R.string.noaddress),
													217);

											if (listView != null) {
												listView.onRefreshComplete();
											}
										}

									} else {
										// A "200" reply with an empty list shows the no-address
										// text with 217; the earlier entries were already cleared
										// above.
										fillNullDataView(
												getResources().getString(
														R.string.noaddress),
												217);
										if (listView != null) {
											listView.onRefreshComplete();
										}
									}

								}

							} else if (TextUtils.equals(code, "400")) {

							} else if (TextUtils.equals(code, "-100")) {

							}

						}
						// Runs on every success path, so the refresh spinner also stops for codes
						// other than "200".
						if (listView != null) {
							listView.onRefreshComplete();
						}

					}
				});
	}

}
