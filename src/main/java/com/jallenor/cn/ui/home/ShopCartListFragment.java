/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list. A list header holds three
 * address panels and a row of delivery-mode checkboxes. A load starts on view creation, on pull,
 * from some event-bus messages, or from a checkbox tap. gainDatas and method_gain work out a
 * deliveries code and an address or shop id from three inputs: the session's location-logic flag,
 * the session delivery type, and the mode the user picked. getSynchronizeShopCartServerDatas then
 * posts the locally stored cart to the server. On success, two ordered Rx steps store the parsed
 * ShopCartBeans, fill the header and list, and rewrite the local session cart from the server's
 * answer. Failures and empty answers switch to one of two placeholder panels, and onClickNodata
 * acts on whichever one is showing.
 */
package com.jallenor.cn.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.CloseCurtActivity;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.MainDatasEvent;
import com.jallenor.cn.event.SingleShopEvent;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.CartInfo;
import com.jallenor.cn.response.ShopCartAddress;
import com.jallenor.cn.response.ShopCartBeans;
import com.jallenor.cn.response.ShopCartDeliveriesSelection;
import com.jallenor.cn.response.ShopCartItemOrFailItemList;
import com.jallenor.cn.response.ShopCartPickUpAddress;
import com.jallenor.cn.response.ShopCartShopList;
import com.jallenor.cn.response.ShopCartTools;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.ShopCartListAdapter;
import com.jallenor.cn.ui.delivery.DeliveryActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.AutoLineFeedLayout;
import com.jallenor.cn.views.MessageDialogEvent;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import com.bratavik.wheelview.views.WheelView;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class ShopCartListFragment extends FragmentClamour implements Observer {
	private PullToRefreshListView listViewShopCart;
	private RelativeLayout layoutAddressTop;
	private RelativeLayout layoutAddressTopAll;
	private LinearLayout layoutAddressHomeAll;
	private LinearLayout layoutAddressStoreAll;
	private LinearLayout layoutDelivery;
	private TextView home_consignee_name, home_consignee_sex,
			home_consignee_phonenumber, home_consignee_address;
	private TextView store_name, store_buinesstime,
			store_detailAddress, textViewPhoneintshopcart;
	private ImageView imageViewinShopcart;
	private AutoLineFeedLayout layoutCheckBox;
	private Session mSession;
	private ShopCartListAdapter shopCartListAdapter;
	/**
	 * Handed to the adapter when it is built, and refilled in place by the success handler, so the
	 * adapter always reads this same list object.
	 */
	private ArrayList<CartInfo> cartInfos = new ArrayList<CartInfo>();
	private ProgressHUD progressHUDShop;
	/**
	 * True while the empty-cart placeholder is the one showing; onClickNodata then leads to the
	 * first tab instead of reloading.
	 */
	private boolean isNoDatasInShopCart = false;
	/**
	 * True while the "area not served" placeholder is showing; onClickNodata then opens the
	 * delivery-address screen (or login first).
	 */
	private boolean isNoDatas = false;
	/**
	 * Set when gainDatas finds no shop id in the session; only while it is true does a
	 * MainDatasEvent 226 trigger a retry.
	 */
	private boolean isNoShopId = false;
	/**
	 * Latest parsed cart response, nulled at the start of every load. methCheckDeliveries and
	 * method_toDeliveryActivity read its deliveries code, so a check must not start before a load
	 * has succeeded.
	 */
	private ShopCartBeans shopCartBeans;
	/**
	 * Delivery mode chosen via a checkbox tap: 0 means nothing chosen yet, 1 home delivery, 2
	 * store pick-up. Fed into method_gain by gainDatas and reset to 0 in onDestroyView.
	 */
	private int deliveriesTypeVariable = 0;
	private String shopPhone;
	private ProgressHUD progressCheck;
	/**
	 * Taken from the fragment arguments; the value 1 makes the empty-cart button also post
	 * CloseCurtActivity(271) on RxBus.
	 */
	private int isHtml5JumptoshopcartType = 0;
	/**
	 * Handle of the cart sync request only; onStop and onDestroyView cancel it so its callbacks do
	 * not touch a stopped or destroyed view. The delivery-check request is not tracked here.
	 */
	private RequestHandle requestHandle;
	protected String mCurrentCityName;
	protected String mCurrentProviceName;
	private String[] mProvinceDatas;
	private WheelView mViewCity;
	private WheelView mViewProvince;
	protected Map<String, String[]> mCitisDatasMap = new HashMap<>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			isHtml5JumptoshopcartType = bundle.getInt("ishtml5jumptoshopcarttype", 0);
			LogUtils.d("devtrace---ShopCartListFragmenton----Create----------->"+isHtml5JumptoshopcartType);
		}
		mSession = Session.get(getActivity());
		// The isRegistered guard matters because EventBus throws if the same subscriber is
		// registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The header is inflated without a parent and only attached to the list at the end of
		// initViews; loading starts right after the views are wired, so the header views exist
		// before any response fills them.
		View view_shopcartfragment = inflater.inflate(
                R.layout.fregment_shopping_cartlist2, container, false);
		initLoading(view_shopcartfragment);
		View listHeaderView = inflater.inflate(
				R.layout.fregment_shopping_cartheadler, null);
		initViews(view_shopcartfragment, listHeaderView);
		methodCheckGainDatas();
		return view_shopcartfragment;
	}

	/**
	 * Drops the delivery checkboxes from the previous response before methodLayoutCheck adds the
	 * new set.
	 */
	private void method_removeCheckView() {
		if (layoutCheckBox != null) {
			layoutCheckBox.removeAllViews();
		}
	}

	/**
	 * Empties the adapter's data so stale rows vanish while a new request is in flight.
	 */
	private void method_clearAdapter() {
		if (shopCartListAdapter != null) {
			shopCartListAdapter.clearDatas();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Clearing the pending address id and delivery bean means that a response arriving after
		// the screen returns finds an empty address id and skips the shop switch in the success
		// handler.
		mSession.setAddressID("");
		mSession.setDeliveryCommonBean(null);
		dismissDialogHUD();
		if (requestHandle != null){
			requestHandle.cancel(true);
		}
		LogUtils.d("devtrace--shopCartListFragment-----onStop-------->");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores every load flag to its default, so a recreated view starts with no chosen
		// delivery mode and no placeholder state.
		deliveriesTypeVariable = 0;
		isNoDatasInShopCart = false;
		isNoDatas = false;
		isNoShopId = false;
		mSession.setAddressID("");
		dismissDialogHUD();
		if (requestHandle != null){
			requestHandle.cancel(true);
		}
		LogUtils.d("devtrace--shopCartListFragment-----onDestroyView-------->");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		LogUtils.d("devtrace--shopCartListFragment-----onDestroy-------->");
	}

	/**
	 * Nulls the field after dismissing, so repeated calls are harmless and the next load creates a
	 * fresh dialog.
	 */
	private void dismissDialogHUD() {
		if (progressHUDShop != null) {
			if (progressHUDShop.isShowing()) {
				progressHUDShop.dismiss();
			}
			progressHUDShop = null;
		}
	}

	/**
	 * Finds the list and header views, attaches the adapter and its callbacks, and hides all three
	 * address panels and the delivery row until a response decides which one to show.
	 */
	private void initViews(View _shopcartfragment, View _headerView) {
		listViewShopCart = (PullToRefreshListView) _shopcartfragment
				.findViewById(R.id.shopcartlistview);
		listViewShopCart.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout startLoading = listViewShopCart.getLoadingLayoutProxy(
				true, false);
		startLoading.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLoading.setRefreshingLabel("正在加载...");// 刷新时
		startLoading.setReleaseLabel("释放即可刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLoading = listViewShopCart.getLoadingLayoutProxy(
				false, true);
		endLoading.setPullLabel("上拉加载更多"); // 刚上拉时，显示的提示
		endLoading.setRefreshingLabel("正在加载..."); // 刷新时
		endLoading.setReleaseLabel("释放即可加载");// 上拉达到一定距离时，显示的提示

		shopCartListAdapter = new ShopCartListAdapter(getActivity(),
				getActivity(), cartInfos);
		listViewShopCart.setAdapter(shopCartListAdapter);
		shopCartListAdapter.notifyDataSetChanged();
		// Only removeAllData acts: the adapter calls it when the cart becomes empty, which swaps
		// in the empty-cart placeholder.
		shopCartListAdapter.setRefreshShopCartViewListener(new ShopCartListAdapter.RefreshShopCartViewListener() {
			@Override
			public void refreshShopCartView() {
			}

			@Override
			public void removeAllData() {
				method_serverNodatasInShopCart();
			}

			@Override
			public void edittextNumber(int outSideAdapter, int postionInsideAdapter, int lastestNumber) {

			}
		});
		// Routes the adapter's delivery checks through checkDeliveriesListener, which sends the
		// request in methCheckDeliveries.
		shopCartListAdapter.setCheckDeliveries(checkDeliveriesListener);
		layoutAddressTopAll = (RelativeLayout) _headerView
				.findViewById(R.id.layoutaddresstop);
		CommUtils.setViewGone(layoutAddressTopAll);
		layoutAddressTop = (RelativeLayout) _headerView
				.findViewById(R.id.layouttopppp);
		layoutAddressTop.setOnClickListener(new ClickEvent());

		layoutAddressHomeAll = (LinearLayout) _headerView
				.findViewById(R.id.layoutaddressbottom);
		layoutAddressHomeAll.setOnClickListener(new ClickEvent());
		CommUtils.setViewGone(layoutAddressHomeAll);
		home_consignee_name = (TextView) _headerView
				.findViewById(R.id.tv_cart_address_name);
		home_consignee_sex = (TextView) _headerView
				.findViewById(R.id.tv_cart_address_sex);
		home_consignee_phonenumber = (TextView) _headerView
				.findViewById(R.id.tv_cart_address_phone);
		home_consignee_address = (TextView) _headerView
				.findViewById(R.id.tv_cart_address_address);

		layoutAddressStoreAll = (LinearLayout) _headerView
				.findViewById(R.id.ll_shopping_cart_address_ziti);
		layoutAddressStoreAll.setOnClickListener(new ClickEvent());
		CommUtils.setViewGone(layoutAddressStoreAll);
		store_name = (TextView) _headerView
				.findViewById(R.id.tv_cart_address_zitidian);
		store_buinesstime = (TextView) _headerView
				.findViewById(R.id.tv_cart_address_yingyeshijian);
		store_detailAddress = (TextView) _headerView
				.findViewById(R.id.tv_cart_address_zitidizhi);
		textViewPhoneintshopcart = (TextView) _headerView
				.findViewById(R.id.textViewPhoneintshopcart);
		imageViewinShopcart = (ImageView) _headerView
				.findViewById(R.id.imageViewinShopcart);

		layoutDelivery = (LinearLayout) _headerView
				.findViewById(R.id.layoutdelivery);
		CommUtils.setViewGone(layoutDelivery);
		layoutCheckBox = (AutoLineFeedLayout) _headerView
				.findViewById(R.id.linefeedlayoutcheckbox);
		// The reload is posted to the list's queue so it runs after the pull-to-refresh callback
		// has returned; the success and failure handlers end the refresh animation with
		// onRefreshComplete.
		listViewShopCart.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listViewShopCart != null) {
					listViewShopCart.post(new Runnable() {
						@Override
						public void run() {
							methodCheckGainDatas();
						}
					});
				}
			}
		});
		// The header goes on the inner ListView from getRefreshableView, because the
		// pull-to-refresh widget wraps it.
		listViewShopCart.getRefreshableView().addHeaderView(_headerView);

	}
	/**
	 * Dismisses, cancels and nulls the check dialog, so methCheckDeliveries can call it first
	 * without a second dialog stacking up.
	 */
	private void disMissCheck(){
		if (progressCheck != null){
			if (progressCheck.isShowing()){
				progressCheck.dismiss();
			}
			progressCheck.cancel();
			progressCheck = null;
		}
	}

	/**
	 * The adapter calls checkStart; the server's answer comes back through checkOnSuccess or
	 * checkOnFail. On success, the adapter's current remark, product type and shop id are passed
	 * back into its methodCheckSuccess.
	 */
	private ShopCartListAdapter.CheckDeliveries checkDeliveriesListener = new ShopCartListAdapter.CheckDeliveries() {

		@Override
		public void checkStart() {
			methCheckDeliveries();
		}

		@Override
		public void checkOnSuccess() {
			String remarkinfo = shopCartListAdapter.getRemarkInfoCur();
			String cartinfoisbigshopproducttype = shopCartListAdapter.getCartInfoisBigShopProductType();
			String cartinfoisbigshopid = shopCartListAdapter.getCartInfoisBigShopID();
			shopCartListAdapter.methodCheckSuccess(remarkinfo,cartinfoisbigshopproducttype,cartinfoisbigshopid);
		}

		@Override
		public void checkOnFail() {
			CommUtils.displayToastShort(getActivity(),"验证失败, 请稍候再试");
		}
	};

	/**
	 * Posts the current deliveries code and shop id for validation. A plain-text failure shows the
	 * generic failure toast. A JSON failure with status 400 and code "-100" shows the server's
	 * message. A 400 with any other code shows nothing. A failure with no body, or with status
	 * 500, shows the generic failure toast.
	 */
	public void methCheckDeliveries() {
		String requestUrl = Constants.getInstance().getCheckDeliveries();
		disMissCheck();
		progressCheck = CommUtils.waitingDialog(getActivity());
		Map<String, Object> jsonobject = new HashMap<>();
		jsonobject.put("deliveries", shopCartBeans.getDeliveries());
		jsonobject.put("shopId", mSession.getShopId());

		HttpUtil.sendJsonParams(getActivity(), requestUrl,
				jsonobject, new JsonHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						disMissCheck();
						checkDeliveriesListener.checkOnFail();
					}

					@Override
					public void onFailure(int statusCode,
										  Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						disMissCheck();
						if (errorResponse != null) {
							if (statusCode == 400){
								SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
								if (singleObjectTools != null) {
									String errorMessage = singleObjectTools.getError();
									String code = singleObjectTools.getCode();
									if (TextUtils.equals(code, "-100")) {
										CommUtils.displayToastShort(
												getActivity(), errorMessage);
									}
								}
							}
						} else {
                            checkDeliveriesListener.checkOnFail();
						}
                        if (statusCode == 500){
                            checkDeliveriesListener.checkOnFail();
                        }
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						disMissCheck();
						checkDeliveriesListener.checkOnSuccess();
					}
				});
	}
	// 显示未填写地址的面板
	private void showLocalPanel(boolean is_location_logic) {
		// The Runnable is posted on a new Handler, so the panels change after the current success
		// pass has finished. With the flag true, it records "address not filled" in preferences
		// and shows only the prompt panel; with false it does nothing.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (is_location_logic) {
					PreferenceManager.getInstance().saveData(
							"pref_is_not_fill_address", true);
					CommUtils.setViewVisible(layoutAddressTopAll);
					CommUtils.setViewGone(layoutAddressHomeAll);
					CommUtils.setViewGone(layoutAddressStoreAll);
				}
			}
		});
	}
	/**
	 * Flag 0 shows the home-delivery panel and 1 the store panel, each filled from saved
	 * preferences; any other value changes nothing. The store name reuses the consignee-name key.
	 * fillAddress and fillPickUpAddress later overwrite these texts with server values.
	 */
	private void showHomePanel(int homeOrStoreOrLocationFlag) {
		if (homeOrStoreOrLocationFlag == 0) {// 送货上门
			PreferenceManager.getInstance().saveData(
					"pref_is_not_fill_address", false);
			CommUtils.setViewGone(layoutAddressTopAll);
			CommUtils.setViewVisible(layoutAddressHomeAll);
			CommUtils.setViewGone(layoutAddressStoreAll);
			String name = PreferenceManager.getInstance().getSaveStringData(
                    "pref_title_deverconsigneename", "");
			String sex = PreferenceManager.getInstance().getSaveStringData(
                    "pref_title_deversexuality", "");
			String phoneNumber = PreferenceManager.getInstance()
					.getSaveStringData("pref_title_deverphonenumber", "");
			String homeDeliveryAddress = PreferenceManager.getInstance()
					.getSaveStringData("pre_title_deverdetailaddress", "");
			home_consignee_name.setText((TextUtils.isEmpty(name)) ? "" : name);
			home_consignee_phonenumber
					.setText((TextUtils.isEmpty(phoneNumber)) ? ""
							: phoneNumber);
			home_consignee_address
					.setText((TextUtils.isEmpty(homeDeliveryAddress)) ? ""
							: homeDeliveryAddress);
			home_consignee_sex.setText((TextUtils.isEmpty(sex)) ? "" : sex);
		} else if (homeOrStoreOrLocationFlag == 1) { // 到店自提
			PreferenceManager.getInstance().saveData(
					"pref_is_not_fill_address", false);
			CommUtils.setViewGone(layoutAddressTopAll);
			CommUtils.setViewGone(layoutAddressHomeAll);
			CommUtils.setViewVisible(layoutAddressStoreAll);

			String storeName = PreferenceManager.getInstance()
					.getSaveStringData("pref_title_deverconsigneename", "");
			String buinessTime = PreferenceManager.getInstance()
					.getSaveStringData("pref_title_deverbussinesstime", "");
			String detailstoreaddress = PreferenceManager.getInstance()
					.getSaveStringData("pre_title_deverdetailaddress", "");
			store_name.setText((TextUtils.isEmpty(storeName)) ? "" : storeName);
			store_buinesstime.setText((TextUtils.isEmpty(buinessTime)) ? ""
					: buinessTime);
			store_detailAddress
					.setText((TextUtils.isEmpty(detailstoreaddress)) ? ""
							: detailstoreaddress);
		}
	}

	/**
	 * Starts the screen through the activity, so the result for request 206 goes to the host
	 * activity rather than to this fragment's onActivityResult. The delivery-type extra is added
	 * only once a response exists, as 0 when its code is null. Without a login, login opens with
	 * 2304, and EventLogin 2304 later opens the delivery screen.
	 */
	private void method_toDeliveryActivity() {
		if (mSession.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), DeliveryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("extra_isshopcart_flag", true);
			if (shopCartBeans != null){
				Integer deliveryType = shopCartBeans.getDeliveries();
				if (deliveryType != null){
					bundle.putInt("extra_isshopcart_deliverytype", deliveryType);
				}else {
					bundle.putInt("extra_isshopcart_deliverytype",0);
				}
			}
			intent.putExtras(bundle);
			getActivity().startActivityForResult(intent, 206);
		} else {
			CommUtils.intentToLogin(getActivity(), 2304);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void update(java.util.Observable observable, Object data) {

	}

	/**
	 * All three header panels open the same delivery screen; taps that come too soon after the
	 * previous one are ignored.
	 */
	public class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (view.getId()) {
				case R.id.layouttopppp:
					method_toDeliveryActivity();
					break;
				case R.id.layoutaddressbottom:
					method_toDeliveryActivity();
					break;
				case R.id.ll_shopping_cart_address_ziti:
					method_toDeliveryActivity();
					break;

				}
			}
		}
	}

	/**
	 * 232 continues to payment with the values the adapter holds, including the address id that
	 * fillAddress stored; 248 reloads the cart; 2304 opens the delivery screen after a login
	 * started from this fragment.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLoginInShopCart(EventLogin eventLogin) {
		int action = eventLogin.getMsg();
		if (action == 232) {
			if (shopCartListAdapter != null){
				String remarkinfo = shopCartListAdapter.getRemarkInfoCur();
				String cartinfoisbigshopproducttype = shopCartListAdapter.getCartInfoisBigShopProductType();
				String cartinfoisbigshopid = shopCartListAdapter.getCartInfoisBigShopID();
				String cartinfoaddressid = shopCartListAdapter.getCartInfoAddressID();
				shopCartListAdapter.method_intentToPayAccount(remarkinfo,cartinfoisbigshopproducttype,cartinfoisbigshopid,cartinfoaddressid);
			}
		} else if (action == 248){
			methodCheckGainDatas();
		} else if(action == 2304){
			CommUtils.MethodIntentToDelivery(getActivity());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadNoShopId(MainDatasEvent mDatasEvent) {
		int action = mDatasEvent.getMsg();
		// Acts only while this fragment's tab ("frag_4") is current and a load had stopped for
		// lack of a shop id; then 226 clears that flag and reloads.
		if (TextUtils.equals(
				mSession.getFragmenttabHost().getCurrentTabTag(),
				"frag_4")) {
			if (isNoShopId) {
				if (action == 226) {
					isNoShopId = false;
					gainDatas();
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Resets the "address not filled" preference before each load; without a login it does
	 * nothing, and the list keeps whatever it showed.
	 */
	private void methodCheckGainDatas() {
		LogUtils.d("devtrace--2017年1月18日--刷新购物车");
		PreferenceManager.getInstance().saveData(
				"pref_is_not_fill_address", false);
		if (mSession.isLogin()) {
			gainDatas();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadSingleShopEvent(SingleShopEvent singleShopEvent){
		int action = singleShopEvent.getEventMessage();
		// 262 stores the chosen address id in the session before syncing. The success handler sees
		// that id, switches the session shop and emits 263.
		if (action == 262){
			String addressId = singleShopEvent.getAddressId();
			mSession.setAddressID(addressId);
			LogUtils.d("devtrace---onEventMainThreadSingleShopEvent"+addressId);
			getSynchronizeShopCartServerDatas(addressId);
		}
	}

	/**
	 * Maps the session delivery type to a deliveries code: 0 gives 1 (home) and 1 gives 2
	 * (pick-up); any other type sends no request.
	 */
	private void getSynchronizeShopCartServerDatas(String eventAddressID){
		int title_homeorstoreorlocal_flag = mSession
				.getDeliveryType();
		if (title_homeorstoreorlocal_flag == 0) {
			LogUtils.d("devtrace---getSynchronizeShopCartServerDatas(1, eventAddressID)--home"+eventAddressID);
			getSynchronizeShopCartServerDatas(1, eventAddressID);
		} else if (title_homeorstoreorlocal_flag == 1) {
			LogUtils.d("devtrace---getSynchronizeShopCartServerDatas(2, eventAddressID)--store"+eventAddressID);
			getSynchronizeShopCartServerDatas(2, eventAddressID);
		}
	}
	/**
	 * Clears the previous response and rows, then needs both network and a shop id before calling
	 * method_gain with the user's chosen mode. Without a shop id it shows the not-served panel and
	 * sets isNoShopId; without network it clears both placeholder flags and shows the network
	 * error.
	 */
	@Override
	protected void gainDatas() {
		if (shopCartBeans != null) {
			shopCartBeans = null;
		}
		method_clearAdapter();
		if (CommUtils.isNetworkAvailable(getActivity())) {
			final String shopid = mSession.getShopId();
			if (!TextUtils.isEmpty(shopid)) {
				isNoShopId = false;
				method_gain(deliveriesTypeVariable, shopid);
			} else {
				method_serverNodatas();
				isNoShopId = true;
			}
		} else {
			isNoDatas = false;
			isNoDatasInShopCart = false;
			netWorkError();
		}
	}

	/**
	 * Picks the deliveries code and id to post. Under location logic, mode 0 sends (null, null)
	 * and leaves the choice to the server. Mode 1 sends the saved address id for session type 0,
	 * or null for type 1. Mode 2 sends the shop id. Without location logic, mode 0 follows the
	 * session type instead. Example: mode 0, session type 1, shop "S" gives (2, "S").
	 */
	private void method_gain(int _deliveriesType, final String _shopId){
		boolean is_location_logic = mSession.isLocation_logic();
		if (is_location_logic) {
			if (_deliveriesType != 0) {
				int title_homeorstoreorlocal_flag = mSession
						.getDeliveryType();
				LogUtils.d("devtrace----------------替代接口-------------------------------");
				if (_deliveriesType == 1) {
					LogUtils.d("devtrace--走勾选送货上门-->" + _deliveriesType);
					if (title_homeorstoreorlocal_flag == 0) {
						String addressid = PreferenceManager
								.getInstance().getSaveStringData(
                                        "pref_title_deverid", "");
						LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(1, addressid)--home"+addressid);
						getSynchronizeShopCartServerDatas(
								_deliveriesType, addressid);
					} else if (title_homeorstoreorlocal_flag == 1) {
						LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(1, null)--store");
						getSynchronizeShopCartServerDatas(
								_deliveriesType, null);
					}
				} else if (_deliveriesType == 2) {
					LogUtils.d("devtrace--走勾选店铺自提-->" + _deliveriesType);
					LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(2, null)--store"+_shopId);
					getSynchronizeShopCartServerDatas(_deliveriesType,
							_shopId);
				}
			} else {
				LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(null, null)");
				getSynchronizeShopCartServerDatas(null, null);
			}
		} else {
			int title_homeorstoreorlocal_flag = mSession
					.getDeliveryType();
			if (_deliveriesType == 0) {
				if (title_homeorstoreorlocal_flag == 0) {
					String addressid = PreferenceManager.getInstance()
							.getSaveStringData("pref_title_deverid",
									"");
					LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(1, addressid)"+addressid);
					getSynchronizeShopCartServerDatas(1, addressid);
				} else if (title_homeorstoreorlocal_flag == 1) {
					LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(2, _shopId)"+_shopId);
					getSynchronizeShopCartServerDatas(2, _shopId);
				}
			} else if (_deliveriesType == 1) {
				LogUtils.d("devtrace--走勾选送货上门-->" + _deliveriesType);
				if (title_homeorstoreorlocal_flag == 0) {
					String addressid = PreferenceManager.getInstance()
							.getSaveStringData("pref_title_deverid",
									"");
					LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(1, addressid)--home"+addressid);
					getSynchronizeShopCartServerDatas(
							_deliveriesType, addressid);
				} else if (title_homeorstoreorlocal_flag == 1) {

					LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(1, null)--store");
					getSynchronizeShopCartServerDatas(
							_deliveriesType, null);
				}
			} else if (_deliveriesType == 2) {
				LogUtils.d("devtrace--走勾选店铺自提-->" + _deliveriesType);
				LogUtils.d("devtrace--getSynchronizeShopCartServerDatas(2, null)--store"+_shopId);
				getSynchronizeShopCartServerDatas(_deliveriesType,
						_shopId);
			}
		}
	}
	/**
	 * Builds a body of the form {deliveries, addressId, itemList: [{itemId, num}, ...]} from the
	 * session's local cart, where a null code or id is put as-is. A null local cart skips the
	 * request and shows the empty-cart panel. Any exception while building or sending is only
	 * printed.
	 */
	@SuppressWarnings("unchecked")
	private void getSynchronizeShopCartServerDatas(final Integer _deliveriesPass,
			final String _addressidPass) {
		String requestUrl = Constants.getInstance().getShopCart();
		ArrayList<ShopGoodsEntity> shopGoodsEntities = (ArrayList<ShopGoodsEntity>) mSession
				.getShopCarAll();
		if (shopGoodsEntities != null) {
			try {
				Map<String, Object> jsonobject = new HashMap<>();
				jsonobject.put("deliveries", _deliveriesPass);
				jsonobject.put("addressId", _addressidPass);
				ArrayList<Map<String, Object>> jsonObjects = new ArrayList<>();
				for (ShopGoodsEntity shopGoodsEntity : shopGoodsEntities) {
					Map<String, Object> jsonObjectInit = new HashMap<>();
					String productIdOld = shopGoodsEntity.getProductid();
					int productNumberOld = shopGoodsEntity
							.getNumber();
					jsonObjectInit.put("itemId", productIdOld);
					jsonObjectInit.put("num", productNumberOld);
					jsonObjects.add(jsonObjectInit);
				}
				jsonobject.put("itemList", jsonObjects);
				dismissDialogHUD();
				progressHUDShop = CommUtils
						.waitingDialog(getActivity());
				// Start time handed to timeOutHandler, so the failure path can judge how long the
				// request took.
				final long timeStart = System.currentTimeMillis();
				requestHandle  = HttpUtil.sendJsonParamsShopCart(
						getActivity(), requestUrl, jsonobject,
						new JsonHttpResponseHandler("utf-8") {
							// Plain-text failure: clears both placeholder flags, shows the network
							// error and ends the refresh animation.
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								isNoDatasInShopCart = false;
								isNoDatas = false;
								dismissDialogHUD();
								netWorkError();
								if (shopCartListAdapter != null) {
									shopCartListAdapter
											.notifyDataSetChanged();
								}
								if (listViewShopCart != null) {
									listViewShopCart.onRefreshComplete();
								}
								LogUtils.d("devtrace--ShopCartListFragment---onFailure1");
							}

							@Override
							public void onFailure(int statusCode,
												  Header[] headers,
												  Throwable throwable,
                                                  JSONObject errorResponse) {

								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								isNoDatasInShopCart = false;
								isNoDatas = false;
								dismissDialogHUD();
								if (shopCartListAdapter != null) {
									shopCartListAdapter
											.notifyDataSetChanged();
								}
								if (listViewShopCart != null) {
									listViewShopCart.onRefreshComplete();
								}
								// Only status 400 is read further. Code "-100" toasts the server
								// message when it is non-empty and the fragment is attached. Code
								// "404" shows it in a dialog. A 400 with no body counts as an
								// empty cart. Every other status shows the network error.
								if (statusCode == 400) {
									if (errorResponse != null) {
										SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
										if (singleObjectTools != null) {
											String errorMessage = singleObjectTools.getError();
											String code = singleObjectTools.getCode();
											if (TextUtils.equals(code, "-100")) {
												if (isAdded() &&
                                                        !TextUtils.isEmpty(errorMessage)) {
													CommUtils.displayToastShort(
															getActivity(), errorMessage);
												}
											} else if (TextUtils.equals(code,"404")){
												if (isAdded()){
													MessageDialogEvent messageDialogEvent = new MessageDialogEvent(
															getActivity(),getActivity(),errorMessage,0,true,true);
													messageDialogEvent.show();
												}
											}
										}
									} else {
										method_serverNodatasInShopCart();
									}

								} else {
									netWorkError();
								}
								timeOutHandler(timeStart, statusCode);
								CommUtils.OnFailFiveHundredFragment(ShopCartListFragment.this,
										statusCode);
								LogUtils.d("devtrace--ShopCartListFragment---onFailure1");
							}

							@Override
							public void onSuccess(int statusCode,
                                                  Header[] headers,
                                                  JSONObject response) {
								// Clears flags and the dialog first. A response with no parsable
								// tools, or with an empty code, shows the empty-cart panel. A
								// non-empty code other than "200" only ends the refresh.
								super.onSuccess(statusCode, headers, response);
								loadingGone();
								isNoDatas = false;
								isNoDatasInShopCart = false;
								dismissDialogHUD();
								if (response != null) {
									final ShopCartTools shopCartTools = ShopCartTools.getShopCartDatas(response.toString());
									if (shopCartTools != null) {
										String code = shopCartTools.getCode();
										if (!TextUtils.isEmpty(code)) {
											if (TextUtils.equals(code, "200")) {
												// No scheduler is set, so subscribe runs everything
												// on the calling main thread. onStart clears the old
												// data, then the steps 0 and 1 follow in that order.
												// Step 1 depends on step 0 having stored the
												// response.
												Observable.create(new Observable.OnSubscribe<Integer>() {
													@Override
													public void call(Subscriber<? super Integer> subscriber) {
														try {
															if (!subscriber.isUnsubscribed()) {
																subscriber.onNext(0); // 数据转换
																subscriber.onNext(1); // 前台地址显示
																subscriber.onCompleted();
															}
														} catch (Exception e) {
															subscriber.onError(e);
														}
													}
												}).subscribe(new Subscriber<Integer>() {


													@Override
													public void onStart() {
														// Clears the response and rows again right before
														// the new data is stored, so step 1 never mixes old
														// and new rows.
														if (shopCartBeans != null) {
															shopCartBeans = null;
														}
														method_clearAdapter();
													}

													@Override
													public void onCompleted() {
													}

													@Override
													public void onError(Throwable throwable) {
														throwable.printStackTrace();
														isNoDatasInShopCart = false;
														isNoDatas = false;
														netWorkError();

													}

													@Override
													public void onNext(Integer index) {
														if (index == 0){
															shopCartBeans = shopCartTools.getData();
														} else if (index == 1) {
															if (shopCartBeans!= null){
																// Server-chosen mode; the adapter uses it for
																// payment, and methodLayoutCheckBoxShop marks the
																// matching checkbox.
																int deliveriesFromServer = shopCartBeans.getDeliveries();
																// 显示地址
																ShopCartAddress addressServer = shopCartBeans.getAddress();
																fillAddress(addressServer);
																ShopCartPickUpAddress pickUpAddress = shopCartBeans.getPickUpAddress();
																fillPickUpAddress(pickUpAddress);
																// With both address kinds present, pick-up is filled
																// last, so showHomePanel(1) hides the home panel and
																// the store panel wins; with neither, the "fill in
																// an address" prompt is shown.
																if ((addressServer == null) && (pickUpAddress == null)) {
																	showLocalPanel(true);
																}
																methodLayoutCheckBoxShop(shopCartBeans);
																final ArrayList<CartInfo> cartInfoList = shopCartBeans.getCartInfo();
																if (cartInfoList != null) {
																	// A non-null but empty cartInfo list rewrites the local
																	// cart and shows the empty-cart panel, as a null list
																	// does.
																	if (!cartInfoList.isEmpty()) {
																		// Refills the shared list in place so the adapter
																		// sees the server's rows before
																		// notifyDataSetChanged.
																		if (!cartInfos.isEmpty()) {
																			cartInfos.clear();
																		}
																		cartInfos.addAll(cartInfoList);
																		if (shopCartListAdapter!= null) {
																			shopCartListAdapter.setPaymentDeliveries(deliveriesFromServer);
																			shopCartListAdapter.notifyDataSetChanged();
																			if (listViewShopCart != null) {
																				listViewShopCart.onRefreshComplete();
																			}
																		}
																		String currectedAddressID = mSession.getAddressID();
																		String localShopParentId = shopCartBeans.getLocalShopParentId();
																		String localShopId = shopCartBeans.getLocalShopId();
																		// A non-empty id here comes only from a
																		// SingleShopEvent 262. It is cleared first, so the
																		// shop switch and the 263 event with the delivery
																		// bean happen once per event; the bean is then
																		// dropped.
																		if (!TextUtils.isEmpty(currectedAddressID)){
																			mSession.setAddressID("");
																			mSession.setShopid(localShopParentId,localShopId,false);
																			Bundle bundle = new Bundle();
																			bundle.putParcelable("extra_shopflag",mSession.getDeliveryCommonBean());
																			onEventlistener.onEvent(263,
																					bundle,"");
																			mSession.setDeliveryCommonBean(null);
																		}
																		// Rewrites the local session cart from the server's
																		// list, so the next sync posts what the server
																		// accepted.
																		methodRestData(cartInfoList);
																	} else {
																		methodRestData(cartInfoList);
																		method_serverNodatasInShopCart();
																	}
																} else {
																	method_serverNodatasInShopCart();
																}
															} else {
																isNoDatasInShopCart = false;
																isNoDatas = false;
																method_serverNodatasInShopCart();
															}
														}
													}
												});
											}
										} else {
											method_serverNodatasInShopCart();
										}
									} else {
										method_serverNodatasInShopCart();
									}
								}
								// Runs on every success, including the non-"200" codes, so the
								// pull animation always stops.
								if (listViewShopCart != null) {
									listViewShopCart.onRefreshComplete();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			method_serverNodatasInShopCart();
		}
	}

	/**
	 * Shows the home panel and overwrites the saved-preference texts with server data. It also
	 * hands the address id to the adapter, which uses it when EventLogin 232 continues to payment.
	 */
	private void fillAddress(ShopCartAddress _addressServer) {
		if (_addressServer != null) {
			showHomePanel(0);
			String consignee = _addressServer.getConsignee();
			String sex = _addressServer.getSex();
			String mobilePhone = _addressServer.getMobilePhone();
			String flagContractor = _addressServer
					.getFlagContractor();
			String addressbean = _addressServer.getAddress();
			String customerAcceptAddressId = _addressServer.getCustomerAcceptAddressId();
			if (shopCartListAdapter != null){
				shopCartListAdapter.setCartInfoAddressID(customerAcceptAddressId);
			}
			CommUtils.setText(home_consignee_name, consignee);
			String sexfinal = CommUtils.handler_sexuality(sex);
			CommUtils.setText(home_consignee_sex, sexfinal);
			CommUtils.setText(home_consignee_phonenumber, mobilePhone);
			String addressfinal = CommUtils.handler_detailAddress(
					flagContractor, addressbean);
			CommUtils.setText(home_consignee_address, addressfinal);
		}
	}
	/**
	 * Shows the store panel, fills name, phone and hours, and sets the adapter's address id to ""
	 * because pick-up has no consignee address. Hours are joined as start + "-" + end, so "08:00"
	 * and "22:00" give "08:00-22:00".
	 */
	private void fillPickUpAddress(ShopCartPickUpAddress _pickUpAddress) {
		if (_pickUpAddress != null) {
			showHomePanel(1);
			String destailAddress = _pickUpAddress.getAddress();
			String businessHoursStart = _pickUpAddress
					.getBusinessHoursStart();
			String businessHoursEnd = _pickUpAddress.getBusinessHoursEnd();
			String shopName = _pickUpAddress.getShopName();
			shopPhone = _pickUpAddress.getShopPhone();
			CommUtils.setText(store_name, shopName);
			CommUtils.setText(textViewPhoneintshopcart, shopPhone);
			// With CALL_PHONE already granted it dials right away. Otherwise it asks for the
			// permission with request code 305; the answer arrives in onRequestPermissionsResult
			// and is handled by mPermissionListener. An empty phone number only shows a toast.
			imageViewinShopcart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(shopPhone)) {
						if (AndPermission.hasPermission(getActivity(), "android.permission.CALL_PHONE")){
							getActivity().startActivity(CommUtils.callThePhoneNum(CommUtils.getLastNumber(shopPhone)));
						}else {
							AndPermission.with(ShopCartListFragment.this)
									.requestCode(305)
									.permission("android.permission.CALL_PHONE")
									.rationale(new RationaleListener() {
										@Override
										public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
											AndPermission.rationaleDialog(getActivity(), rationale).show();
										}
									})
									.send();
						}
					} else {
						CommUtils.displayToastShort(getActivity(),
								"电话号码为空");
					}
				}
			});
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(businessHoursStart);
			stringBuffer.append("-");
			stringBuffer.append(businessHoursEnd);
			CommUtils.setText(store_buinesstime,
					stringBuffer.toString());
			CommUtils.setText(store_detailAddress, destailAddress);
			shopCartListAdapter.setCartInfoAddressID("");
		}
	}
	/**
	 * Code 305 granted dials shopPhone again if it is still set; a denial shows a toast. When the
	 * permission has been denied for good, it offers the settings dialog with request code 300.
	 */
	private PermissionListener mPermissionListener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			switch (requestCode){
				case 305:{
					if (!TextUtils.isEmpty(shopPhone)) {
						getActivity().startActivity(CommUtils.callThePhoneNum(CommUtils.getLastNumber(shopPhone)));
					}
					break;
				}
			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			switch (requestCode){
				case 305:{
					CommUtils.displayToastShort(getActivity(),"授权定位权限失败");
					break;
				}
			}
			if (AndPermission.hasAlwaysDeniedPermission(ShopCartListFragment.this, deniedPermissions)) {
				AndPermission.defaultSettingDialog(ShopCartListFragment.this, 300);
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// AndPermission needs the raw result forwarded here to reach mPermissionListener.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
	}

	/**
	 * Builds one checked flag per option, true where the option type equals the server's mode.
	 * Example: types [1, 2] with deliveries 2 give [false, true]. A null option list still removes
	 * the old checkboxes but adds none.
	 */
	private void methodLayoutCheckBoxShop(ShopCartBeans _shopCartBeans) {
		method_removeCheckView();
		ArrayList<ShopCartDeliveriesSelection> deliveriesSelection = _shopCartBeans.getDeliveriesSelection();
		int deliveriesFromServer = _shopCartBeans.getDeliveries();
		if (deliveriesSelection != null) {
			ArrayList<Boolean> isChekeds = new ArrayList<Boolean>();
			int length = deliveriesSelection.size();
			for (int i = 0; i < length; i++) {
				ShopCartDeliveriesSelection curDeliverlyFromServer = deliveriesSelection
						.get(i);
				int deliverystate = curDeliverlyFromServer
						.getType();
				if (deliveriesFromServer == deliverystate){
					isChekeds.add(true);
				}else {
					isChekeds.add(false);
				}
			}
			methodLayoutCheck(deliveriesSelection, isChekeds);
		}
	}
	/**
	 * A single option is shown checked and locked. With several options, the checked one is locked
	 * and the others stay tappable. The item listener is re-set on each pass with the same body,
	 * so the last one stands. A tap stores that option's type and reloads with it; continuing the
	 * example, tapping index 0 gives mode 1 and calls method_gain(1, shopId).
	 */
	private void methodLayoutCheck(
			final ArrayList<ShopCartDeliveriesSelection> _deliveriesSelection, ArrayList<Boolean> _isChekeds) {
		if (!_deliveriesSelection.isEmpty()) {
			CommUtils.setViewVisible(layoutDelivery);
			int length = _deliveriesSelection.size();
			for (int index = 0; index < length; index++) {
				View checkView = CommUtils.getLayoutInflater(getActivity())
						.inflate(R.layout.checkboxview, null);
				CheckBox checkBox = (CheckBox) checkView
						.findViewById(R.id.checkbox_delivery_home);
				ShopCartDeliveriesSelection curDeliverly = _deliveriesSelection
						.get(index);
				String deliveryText = curDeliverly.getText();
				checkBox.setText(deliveryText);
				if (length == 1){
					checkBox.setChecked(true);
					checkBox.setClickable(false);
					checkBox.setPressed(false);
					checkBox.setEnabled(false);
					layoutCheckBox.addView(checkView, index);
				} else if(length > 1){
					checkBox.setChecked(_isChekeds.get(index));
					boolean curCheckedState = checkBox.isChecked();
					if (curCheckedState){
						checkBox.setClickable(false);
						checkBox.setPressed(false);
						checkBox.setEnabled(false);
					}else {
						checkBox.setClickable(true);
						checkBox.setPressed(true);
						checkBox.setEnabled(true);
					}
					layoutCheckBox.addView(checkView, index);
					layoutCheckBox
							.setOnItemClickListener(new AutoLineFeedLayout.onItemClickListener() {
								@Override
								public void setOnItemClickListener(
										View view, int index) {
									ShopCartDeliveriesSelection curDeliverly = _deliveriesSelection
											.get(index);
									int deliveryType = curDeliverly.getType();
									deliveriesTypeVariable = deliveryType;
									LogUtils.d("devtrace--勾选内容:-->"
											+ deliveriesTypeVariable);
									if (CommUtils
											.isNetworkAvailable(getActivity())) {
										method_gain(deliveryType,mSession.getShopId());
									} else {
										if (isAdded()){
											CommUtils
													.displayToastShort(
															getActivity(),
															"网络连接失败，请稍后重试");
										}
									}
								}
							});
				}
			}
		} else {
			CommUtils.setViewGone(layoutDelivery);
		}
	}
	/**
	 * Sends a sync for an explicit mode: 1 posts the saved address id, and 2 posts the shop id.
	 * Under location logic, null is posted for either mode; any other mode sends nothing.
	 */
	private void method_check(int checktype) {
		if (checktype == 1) {
			boolean is_logic_location = mSession.isLocation_logic();
			if (is_logic_location) {
				getSynchronizeShopCartServerDatas(checktype, null);
			} else {
				String addressid = PreferenceManager.getInstance()
						.getSaveStringData("pref_title_deverid", "");
				getSynchronizeShopCartServerDatas(checktype, addressid);
			}
		} else if (checktype == 2) {
			boolean is_logic_location = mSession.isLocation_logic();
			if (is_logic_location) {
				getSynchronizeShopCartServerDatas(checktype, null);
			} else {
				getSynchronizeShopCartServerDatas(checktype,
						mSession.getShopId());
			}
		}
	}

	/**
	 * Runs posted after the list update. It deletes the whole local cart, then inserts every valid
	 * and failed item from every shop of every cart group; only valid items carry the group's
	 * product type. An empty or null list leaves the local cart empty. Each successful insert
	 * posts a write of the session's total back to itself.
	 */
	private void methodRestData(final ArrayList<CartInfo> _cartInfos) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mSession != null) {
					mSession.deleteShopCarAll(false);
					if ((_cartInfos != null) && (!_cartInfos.isEmpty())) {
						for (CartInfo _cartInfoItem : _cartInfos) {
							ArrayList<ShopCartShopList> shopCartShopLists = _cartInfoItem.getShopList();
							if (shopCartShopLists != null && !shopCartShopLists.isEmpty()) {
								for (ShopCartShopList cartShopList : shopCartShopLists) {
									ArrayList<ShopCartItemOrFailItemList> itemList = cartShopList.getItemList();
									ArrayList<ShopCartItemOrFailItemList> failItemList = cartShopList.getFailItemList();
									if (itemList != null && !itemList.isEmpty()) {
										for (ShopCartItemOrFailItemList shopCartItem : itemList) {
											ShopGoodsEntity shopGoodsEntity = new ShopGoodsEntity();
											String curProductId = shopCartItem.getItemId();
											int isBigShopProduct = shopCartItem.getIsBigShopProduct();
											int num = shopCartItem.getNum();
											String cartinfoisbigshopproducttype = _cartInfoItem.getType();
											shopGoodsEntity.setProductid(curProductId);
											shopGoodsEntity.setNumber(num);
											shopGoodsEntity.setIsbigshopproduct(isBigShopProduct);
											shopGoodsEntity.setCartinfoisbigshopproducttype(cartinfoisbigshopproducttype);
											boolean isinsert = mSession.insertShopCar(shopGoodsEntity, getActivity());
											if (isinsert) {
												new Handler().post(new Runnable() {
													@Override
													public void run() {
														int oldNum = mSession
																.getTotalNumber();
														mSession.setTotalNumber(oldNum);
													}
												});
											}
										}
									}
									if (failItemList != null && !failItemList.isEmpty()) {
										for (ShopCartItemOrFailItemList shopCartFailItem : failItemList) {
											ShopGoodsEntity shopGoodsEntity = new ShopGoodsEntity();
											String curProductId = shopCartFailItem.getItemId();
											int isBigShopProduct = shopCartFailItem.getIsBigShopProduct();
											int num = shopCartFailItem.getNum();
											shopGoodsEntity.setProductid(curProductId);
											shopGoodsEntity.setNumber(num);
											shopGoodsEntity.setIsbigshopproduct(isBigShopProduct);
											boolean isinsert = mSession.insertShopCar(shopGoodsEntity, getActivity());
											if (isinsert) {
												new Handler().post(new Runnable() {
													@Override
													public void run() {
														int oldNum = mSession.getTotalNumber();
														mSession.setTotalNumber(oldNum);
													}
												});
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}

	private void method_serverNodatasInShopCart() {
		// Sets only its own flag; isNoDatas keeps its value, and onClickNodata checks
		// isNoDatasInShopCart first.
		isNoDatasInShopCart = true;
		serverNodatas("亲，购物车空空的耶，赶紧去挑好吃的吧~", "去逛逛",
				R.drawable.shopcartno);
	}

	private void method_serverNodatas() {
		// Clears the empty-cart flag so that onClickNodata takes the not-served branch.
		isNoDatas = true;
		isNoDatasInShopCart = false;
		serverNodatas("抱歉,当前地址尚未开通服务,敬请期待哦~", "切换地址",
				R.drawable.noaddress_error);
	}

	/**
	 * Empty cart: switches to the "frag_1" tab and, when opened with type 1, also posts
	 * CloseCurtActivity(271). Not served: opens the delivery screen, or login with 2304 first.
	 * Neither flag set, as after a network error: reloads.
	 */
	public void onClickNodata(View view) {
		if (isNoDatasInShopCart) {
			if (mSession != null
					&& (mSession.getFragmenttabHost() != null)) {
				mSession.getFragmenttabHost().setCurrentTabByTag(
						"frag_1");
			}
			if (isHtml5JumptoshopcartType == 1){
				RxBus.getInstance().post(new CloseCurtActivity(271));
			}
		} else if (isNoDatas) {
			if (mSession.isLogin()){
				CommUtils.MethodIntentToDelivery(getActivity());
			}else {
				CommUtils.intentToLogin(getActivity(), 2304);
			}
		} else {
			gainDatas();
		}
	}
}
