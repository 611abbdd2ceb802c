/*
 * Lists the user's saved delivery addresses and lets the user pick one, add one, or switch to
 * location. gainDatas checks network and login, then getServerdatas fetches the list for the saved
 * customer id and copies each entry into a DeliveryCommonBean in mDataResoureces, the list the
 * adapter renders. Picking an address either hands it to the cart through Session and a
 * SingleShopEvent and closes the activity, or passes it to CommUtils to update title and home,
 * depending on the cart flag from the arguments. The fragment stays registered on EventBus from
 * onCreate to onDestroy so a login event with message 257 can reload the list.
 */
package com.jallenor.cn.ui.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.LocationEvent;
import com.jallenor.cn.event.SingleShopEvent;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.response.DeliveryHomeEntity;
import com.jallenor.cn.response.DeliveryHomeTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.DeliveryHomeAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 送货上门：收货地址列表
 */

public class HomeDeliveryFragment extends FragmentClamour {

	/**
	 * Location row: hidden in cart mode and on network failure, otherwise shown and clickable.
	 */
	private RelativeLayout layoutDingWei;
	/**
	 * Cart flag from the arguments; cleared in onDestroyView and read again in onCreateView.
	 */
	private boolean isshopcart_flag;

	/**
	 * Customer id from preferences; an empty value makes gainDatas open login instead of fetching.
	 */
	private String userID;
	private ListView listView;
	/**
	 * Same list instance the adapter holds, so it is cleared and refilled in place and
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<DeliveryCommonBean> mDataResoureces = new ArrayList<DeliveryCommonBean>();
	private DeliveryHomeAdapter deliveryAdapter;

	/**
	 * Root view inflated once and reused on later onCreateView calls, so initViews and the first
	 * load run once per fragment instance.
	 */
	private View view_homedeliveryfragment;
	private Session mSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			isshopcart_flag = bundle.getBoolean("extra_isshopcart_flag", false);
		}

		// EventBus throws if the same subscriber registers twice, hence the guard.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSession = Session.get(getActivity());
		Bundle args = this.getArguments();
		// Re-read because onDestroyView cleared the flag.
		if (args != null) {
			isshopcart_flag = args.getBoolean("extra_isshopcart_flag", false);
		}
		userID = PreferenceManager.getInstance().getSaveStringData(
				"p_customerid", "");
		if (mDataResoureces == null) {
			mDataResoureces = new ArrayList<DeliveryCommonBean>();
		}
		// Opening this tab records home delivery, 0, as the saved tab flag.
		PreferenceManager.getInstance().saveData(
				"pref_title_devertype_flag", 0);

		if (view_homedeliveryfragment == null) {
			view_homedeliveryfragment = inflater.inflate(
					R.layout.fregment_songhuoshangmen, container, false);
			initLoading(view_homedeliveryfragment);
			initViews(view_homedeliveryfragment);
			gainDatas();
		}
		Session.handlerFragment(view_homedeliveryfragment);
		return view_homedeliveryfragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin) {
		// Only message 257, the same code gainDatas passes to intentToLogin; userID is re-read
		// because it was empty before login.
		if (eventLogin.getMsg() == 257) {
			userID = PreferenceManager.getInstance().getSaveStringData(
					"p_customerid", "");
			gainDatas();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isshopcart_flag = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private void initViews(View homedeliveryfragment) {
		layoutDingWei = (RelativeLayout) homedeliveryfragment
				.findViewById(R.id.layoutdingwei);
		listView = (ListView) homedeliveryfragment
				.findViewById(R.id.refreshlistviewnewsfreshdelivery);
		CommUtils.setSelector(listView);

		// The adapter gets mDataResoureces itself, so refills in getServerdatas need no new
		// adapter.
		deliveryAdapter = new DeliveryHomeAdapter(getActivity(), getActivity(),
				mDataResoureces);
		listView.setAdapter(deliveryAdapter);
		deliveryAdapter.notifyDataSetChanged();

		TextView textViewAdd = (TextView) homedeliveryfragment
				.findViewById(R.id.textViewAdd);
		// The location row's listener is set in gainDatas instead, because it depends on the cart
		// flag.
		textViewAdd.setOnClickListener(new ClickEvent());

		listView.setOnItemClickListener(new DeliOnItemClickListener());

	}

	private void methodShopCart() {
		getActivity().finish();
	}

	private void method_location() {
		// Clears title preferences, posts LocationEvent 244 and closes the host activity.
		CommUtils.handler_clearTitleSharedPreferences();
		EventBus.getDefault().post(
				new LocationEvent(244));
		getActivity().finish();
	}

	private void method_addAddress() {
		Intent intentToAddAddress = new Intent();
		intentToAddAddress.setClass(getActivity(), AddAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("result__editoradd_address", 0);
		intentToAddAddress.putExtras(bundle);
		// Started through the host activity with request 222 and action 0; DeliveryActivity calls
		// onActivityResult here only when the returned action is 222.
		getActivity().startActivityForResult(intentToAddAddress,
				222);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 222 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int action = bundle.getInt(
						"result__editoradd_address", 0);
				// Action 222 reloads the list so the new address appears.
				if (action == 222) {
					gainDatas();
				}
			}

		}
	}

	@Override
	public void onClickNodata(View view) {
		// Retry from the no-data view reruns the full network and login check.
		gainDatas();
	}

	private final class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 屏蔽快速连续点击事件
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.layoutdingwei:
					method_location();
					break;
				case R.id.textViewAdd:
					method_addAddress();
					break;
				default:
					break;
				}
			}
		}
	}

	private final class DeliOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every pick clears location logic and sets delivery type 0 before branching on cart
			// mode.
			mSession.setLocation_logic(false);
			mSession.setDeliveryType(0);
			if (deliveryAdapter != null) {
				DeliveryCommonBean deliveryHomeBean = (DeliveryCommonBean) deliveryAdapter
						.getItem(position);
				String addressID = deliveryHomeBean.getDeverID();

				// Cart mode: stores the bean in Session, posts SingleShopEvent 262 with the
				// address id and finishes the host activity.
				if (isshopcart_flag) {
					mSession.setDeliveryCommonBean(deliveryHomeBean);

					EventBus.getDefault().post(
							new SingleShopEvent(
									262,
									addressID));
					methodShopCart();
				} else {
					CommUtils.commonTitleAndRefreshHomeFragment(0,
							getActivity(), deliveryHomeBean);
				}
			}
		}
	}

	/**
	 * 获取数据
	 */
	@Override
	protected void gainDatas() {
		if (CommUtils.isNetworkAvailable(getActivity())) {
			if (isshopcart_flag) {
				layoutDingWei.setVisibility(View.GONE);
			} else {
				layoutDingWei.setVisibility(View.VISIBLE);
				layoutDingWei.setOnClickListener(new ClickEvent());
			}

			// With a customer id the list is fetched; otherwise login opens with code 257, and the
			// login event reloads the list.
			if (!TextUtils.isEmpty(userID)) {
				getServerdatas(userID);
			} else {
				CommUtils.intentToLogin(getActivity(),
						257);
			}
		} else {
			netWorkError();
			layoutDingWei.setVisibility(View.GONE);
		}
	}

	private void getServerdatas(String _userID) {
		// The customer id is appended directly to the address list base URL.
		String requestUrl = Constants.getInstance().getAddressList() + _userID;
		final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
		// Start time goes to timeOutHandler on a JSON failure so the elapsed time can be judged.
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(getActivity(), requestUrl,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Text failure: closes the dialog, shows the network error and hides the
						// location row if views exist.
						super.onFailure(statusCode, headers, responseString,
								throwable);
						CommUtils.checkDialog(getActivity(), progressHUD);
						netWorkError();
						if (layoutDingWei != null) {
							layoutDingWei.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						CommUtils.checkDialog(getActivity(), progressHUD);
						// With an error body OnFailureFragment handles it with 217 and the no-data
						// text; without one checkCurrently runs only while the fragment is
						// attached.
						if (errorResponse != null) {
							CommUtils
									.OnFailureFragment(
											getActivity(),
											HomeDeliveryFragment.this,
											statusCode,
											errorResponse,
											1,
											217,
											"目前暂无数据");
						} else {
							if (HomeDeliveryFragment.this.isAdded()) {
								CommUtils
										.checkCurrently(
												HomeDeliveryFragment.this,
												217,
												"", "目前暂无数据");
							}

						}
						timeOutHandler(timeStart, statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Loading view and dialog are dismissed before parsing, whatever the
						// response holds.
						loadingGone();
						CommUtils.checkDialog(getActivity(), progressHUD);
						if (response != null) {
							DeliveryHomeTools deliveryHomeTools = DeliveryHomeTools
									.getDeliveryHome(response.toString());

							if (deliveryHomeTools != null) {
								deliveryHomeTools.getError();
								String code = deliveryHomeTools.getCode();

								// Only code "200" replaces the list; other codes, a null response
								// or unparsed body leave the list and adapter as they were.
								if (TextUtils.equals(code, "200")) {
									// Cleared first so a repeated load does not duplicate rows.
									if (!mDataResoureces.isEmpty()) {
										mDataResoureces.clear();
									}

									ArrayList<DeliveryHomeEntity> deliveryHomeEntitys = (ArrayList<DeliveryHomeEntity>) deliveryHomeTools
											.getData();
									// Each entry becomes one bean; flagContractor fills the
									// district slot, the address the unit number slot, and fields
									// an address lacks are set to empty strings.
									for (DeliveryHomeEntity deliveryHomeEntity : deliveryHomeEntitys) {
										String consignee = deliveryHomeEntity
												.getConsignee();
										String customerAcceptAddressId = deliveryHomeEntity
												.getCustomerAcceptAddressId();
										String sex = deliveryHomeEntity
												.getSex();
										String flagContractor = deliveryHomeEntity
												.getFlagContractor();
										String mobilePhone = deliveryHomeEntity
												.getMobilePhone();
										String addressDetail = deliveryHomeEntity
												.getAddress();
										String latitude = deliveryHomeEntity
												.getLatitude();
										String longitude = deliveryHomeEntity
												.getLongitude();

										String city = deliveryHomeEntity
												.getCity();
										String cityName = deliveryHomeEntity
												.getCityName();

										DeliveryCommonBean deliveryCommonBean = new DeliveryCommonBean();

										deliveryCommonBean.setDeverParentID("");
										deliveryCommonBean
												.setDeverID(customerAcceptAddressId);
										deliveryCommonBean
												.setDeverConsigneeName(consignee);
										deliveryCommonBean.setDeverSexuality(sex);
										deliveryCommonBean.setDeverCity(city);
										deliveryCommonBean
												.setDeverCityName(cityName);
										deliveryCommonBean
												.setDeverPhoneNumber(mobilePhone);
										deliveryCommonBean
												.setDeverDistrict(flagContractor);
										deliveryCommonBean
												.setDeverUnitNumber(addressDetail);
										deliveryCommonBean
												.setDeverBussinessTime("");
										deliveryCommonBean
												.setDeverDistance("");
										deliveryCommonBean
												.setDeverDetailAddress("");
										deliveryCommonBean
												.setDeverLatitude(latitude);
										deliveryCommonBean
												.setDeverLongitude(longitude);
										mDataResoureces.add(deliveryCommonBean);
									}

									// The adapter is notified in both branches; an empty result
									// also shows the no-address view with 217 while the fragment
									// is attached.
									if (!mDataResoureces.isEmpty()) {
										if (deliveryAdapter != null) {
											deliveryAdapter
													.notifyDataSetChanged();
										}
									} else {
										if (deliveryAdapter != null) {
											deliveryAdapter
													.notifyDataSetChanged();
										}
										if (HomeDeliveryFragment.this
												.isAdded()) {
											fillNullDataView(
													getResources()
															.getString(
																	R.string.noaddress),
													217);
										}
									}
								}
							}
						}
					}
				});
	}
}
