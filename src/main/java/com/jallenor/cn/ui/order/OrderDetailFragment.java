/*
 * Shows the details of one order: onCreate reads the order number from the arguments, and the
 * first onCreateView inflates the layout, binds the views and requests the order from the server.
 * A successful response with code "200" fills the shop, order, consignee, goods and fee sections.
 * Network loss or a failed request goes to netWorkError or the CommUtils failure helpers. The
 * request is sent again when the no-data view is tapped and when an EventLogin with message 257
 * arrives. Tapping the shop phone dials at once if CALL_PHONE is granted; otherwise it asks with
 * request code 302, and that result comes back through onRequestPermissionsResult to
 * mPermissionListener.
 */
package com.jallenor.cn.ui.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.MyOrderDetailProInfoEntity;
import com.jallenor.cn.response.MyOrderShopSimpleEntity;
import com.jallenor.cn.response.OrderDetailsInfoBean;
import com.jallenor.cn.response.OrderDetailsInfoFeeEnitity;
import com.jallenor.cn.response.OrderDetailsInfoTools;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.FeeInfoDetailAdapter;
import com.jallenor.cn.ui.adapter.OrderDetailAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.MarqueTextView;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 订单详情fragment
 */
public class OrderDetailFragment extends FragmentClamour {

	/**
	 * Root view, inflated once and returned again on later onCreateView calls, so the bound views
	 * and loaded data outlive a rebuilt view hierarchy.
	 */
	private View view_orderdetailfragment;
	/**
	 * Order number from the "extra_orderid" argument; it stays null when no arguments were set,
	 * and is then appended to the URL as the text "null".
	 */
	private String orderDetailNo;
	private ScrollView scrollviewcontent;

	private ListView ordergoodslistview;
	/**
	 * Backing list shared with orderDetailAdapter; it is refilled in place, so the adapter only
	 * needs notifyDataSetChanged, never a new list.
	 */
	private ArrayList<MyOrderDetailProInfoEntity> mDataResoureces = new ArrayList<MyOrderDetailProInfoEntity>();
	private OrderDetailAdapter orderDetailAdapter;
	private ListView listviewfee;
	/**
	 * Backing list for feeInfoAdapter, refilled in place in the same way as the goods list.
	 */
	private ArrayList<OrderDetailsInfoFeeEnitity> filesReplace = new ArrayList<OrderDetailsInfoFeeEnitity>();
	private FeeInfoDetailAdapter feeInfoAdapter;

	private RelativeLayout layoutremarkinfo;
	private TextView textView_shopName;
	private RelativeLayout layoutShopPhone;
	private TextView textView_shopphone;
	private ImageView imageViewPhone;
	private MarqueTextView textView_shopAddress;
	private TextView textView_orderNumber;
	private TextView textView_consigneeNumber;
	private TextView textView_Ordertime;
	private TextView textView_paymentway;
	private TextView textView_deliverymethod;
	private MarqueTextView textView_payremarkinfo;
	private MarqueTextView textView_consigneeaddress;
	private TextView textView_consigneeman;
	private TextView textView_consigneeaddressdes;

	private RelativeLayout layoutConsigneeMan;
	private TextView textView_consignessPhone;
	private TextView textView_actualpayment;


	/**
	 * Shop phone from the latest successful response; the click listener and the permission
	 * callback read this field when they run, so they always use the most recently loaded number.
	 */
	private String shopPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(bundle!=null){
			orderDetailNo = bundle.getString("extra_orderid");
		}
		// EventBus throws if a subscriber registers twice, so the isRegistered check keeps a
		// repeated onCreate from failing.
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	/**
	 * Runs on the main thread, so gainDatas may touch views and show the dialog; only message 257
	 * triggers a reload and any other value is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin){
		if(eventLogin.getMsg()==257){
			gainDatas();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus keeps no reference to a destroyed
		// fragment.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates, binds and loads; later calls skip the request and reuse
		// the cached view with its current content.
		if(view_orderdetailfragment==null){
			view_orderdetailfragment = inflater.inflate(R.layout.orderdetailfragment, container, false);
			initLoading(view_orderdetailfragment);
			initViews(view_orderdetailfragment);
			gainDatas();
		}
		Session.handlerFragment(view_orderdetailfragment);
		return view_orderdetailfragment;
	}

	/**
	 * 初始化view控件
	 * @param orderdetailfragment
	 */
	private void initViews(View orderdetailfragment) {
		scrollviewcontent = (ScrollView) orderdetailfragment.findViewById(R.id.scrollviewcontent);
		textView_shopName = (TextView) orderdetailfragment.findViewById(R.id.textView_shopname);
		layoutShopPhone = (RelativeLayout) orderdetailfragment.findViewById(R.id.layoutshopphone);
		textView_shopphone = (TextView) orderdetailfragment.findViewById(R.id.textView_shopphone);
		imageViewPhone = (ImageView) orderdetailfragment.findViewById(R.id.imageViewPhone);
		textView_shopAddress = (MarqueTextView) orderdetailfragment.findViewById(R.id.textView_shopaddress);
		textView_orderNumber = (TextView) orderdetailfragment.findViewById(R.id.textView_orderNumber);
		textView_consigneeNumber = (TextView) orderdetailfragment.findViewById(R.id.textView_consigneeNumber);
		textView_Ordertime = (TextView) orderdetailfragment.findViewById(R.id.textView_Ordertime);
		textView_paymentway = (TextView) orderdetailfragment.findViewById(R.id.textView_paymentway);
		textView_deliverymethod = (TextView) orderdetailfragment.findViewById(R.id.textView_deliverymethod);
		layoutremarkinfo = (RelativeLayout) orderdetailfragment.findViewById(R.id.layoutremarkinfo);
		textView_payremarkinfo = (MarqueTextView) orderdetailfragment.findViewById(R.id.textView_payremarkinfo);
		textView_consigneeaddressdes = (TextView) orderdetailfragment.findViewById(R.id.textView_consigneeaddressdes);
		layoutConsigneeMan = (RelativeLayout) orderdetailfragment.findViewById(R.id.layoutconsigneeman);
		// The consignee row starts hidden and is shown only when a response reports deliveries 1.
		layoutConsigneeMan.setVisibility(View.GONE);
		textView_consigneeman =  (TextView) orderdetailfragment.findViewById(R.id.textView_consigneeman);
		textView_consignessPhone = (TextView) orderdetailfragment.findViewById(R.id.textView_consignessPhone);
		textView_consigneeaddress = (MarqueTextView) orderdetailfragment.findViewById(R.id.textView_consigneeaddress);
		ordergoodslistview = (ListView) orderdetailfragment.findViewById(R.id.ordergoodslistview);
		CommUtils.setSelector(ordergoodslistview);
		// The adapter is created once and bound to mDataResoureces; later loads change that list
		// rather than the adapter.
		if(orderDetailAdapter==null){
			orderDetailAdapter = new OrderDetailAdapter(getActivity(),getActivity(),mDataResoureces);
			ordergoodslistview.setAdapter(orderDetailAdapter);
			orderDetailAdapter.notifyDataSetChanged();
		}
		ordergoodslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Repeated fast taps are dropped; the product detail is opened with a minimal
				// ShopGoodsBean holding only id, name and a store number of 0, tagged as coming
				// from the order detail.
				if(!DoubleClickListener.isFastDoubleClick()){
					MyOrderDetailProInfoEntity orderDetailProInfoEntity = (MyOrderDetailProInfoEntity) orderDetailAdapter.getItem(position);
					String productName = orderDetailProInfoEntity.getProductName();
					String productId = orderDetailProInfoEntity.getProductId();
					ShopGoodsBean shopGoodsBean = new ShopGoodsBean();
					shopGoodsBean.setProductId(productId);
					shopGoodsBean.setProductName(productName);
					shopGoodsBean.setStoreNumber(0);
					CommUtils.intentToDetail(getActivity() , shopGoodsBean,"extra_jumpfrom_orderdetail");
				}
			}
		});
		listviewfee = (ListView) orderdetailfragment.findViewById(R.id.lv_fee);
		CommUtils.setSelector(listviewfee);
		// Fee adapter is created once over filesReplace, mirroring the goods adapter.
		if(feeInfoAdapter == null){
			feeInfoAdapter = new FeeInfoDetailAdapter(getActivity(), getActivity(), filesReplace);
			listviewfee.setAdapter(feeInfoAdapter);
			feeInfoAdapter.notifyDataSetChanged();
		}
		textView_actualpayment = (TextView) orderdetailfragment.findViewById(R.id.textView_actualpayment);
	}


	@Override
	public void onClickNodata(View view) {
		// Retry from the no-data view goes through the same network check as the first load.
		gainDatas();
	}


	@Override
	protected void gainDatas() {
		//检查网络 网络可用则请求数据 否则提示网络错误
		if(CommUtils.isNetworkAvailable(getActivity())){
			getServerDatas(orderDetailNo);
		}else{
			netWorkError();
		}
	}

	/**
	 * 获取服务器数据
	 * @param _orderDetailNo
	 */
	private void getServerDatas(String _orderDetailNo) {
		// The order number is appended straight to the end of the configured URL, with no
		// separator or encoding added here.
		final String url = Constants.getInstance().getOrderDetail();
		String requestUrl = url + _orderDetailNo;

		// A waiting dialog is shown before sending; every callback below closes it through
		// checkDialog. timeStart lets the JSON failure path pass the start time to timeOutHandler.
		final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(getActivity(), requestUrl,new JsonHttpResponseHandler("utf-8"){
			//获取信息超时或者其他错误
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				// Failure with a plain-text body or none at all: close the dialog and show the
				// network error view.
				super.onFailure(statusCode, headers, responseString, throwable);
				CommUtils.checkDialog(getActivity(), progressHUD);
				netWorkError();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				// Failure with a JSON body: if a body came back it goes to OnFailureFragment with
				// the "no data" message, else the network error view is shown; timeOutHandler and
				// the server-error check then run on every such failure.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				CommUtils.checkDialog(getActivity(), progressHUD);
				if(errorResponse!=null){
					CommUtils.OnFailureFragment(getActivity(), OrderDetailFragment.this, statusCode, errorResponse, 1, 219,"目前暂无数据");
				} else {
					netWorkError();
				}
				timeOutHandler(timeStart, statusCode);
				//检查服务器
				CommUtils.OnFailFiveHundredFragment(OrderDetailFragment.this, statusCode);
			}
			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The loading view is hidden before parsing, so a null result, a code other than
				// "200" or null data leaves the earlier content on screen with no message.
				loadingGone();
				CommUtils.checkDialog(getActivity(), progressHUD);
				OrderDetailsInfoTools infoTools = OrderDetailsInfoTools.getOrderDetailsInfoTools(response.toString());
				if(infoTools!=null){
					String code = infoTools.getCode();
					// The code is compared as text, so only the exact string "200" counts as
					// success.
					if(TextUtils.equals(code, "200")){
						OrderDetailsInfoBean detailsInfoBean = infoTools.getData();
						if(detailsInfoBean!=null){
							//店铺信息
							final MyOrderShopSimpleEntity orderShopSimpleEntity = detailsInfoBean.getShop();
							if(orderShopSimpleEntity!=null){
								String shopName = orderShopSimpleEntity.getShopName();
								String shopaddress = orderShopSimpleEntity.getAddress();
								// Kept in a field, not a local, because the click listener and
								// mPermissionListener read it later.
								shopPhone = orderShopSimpleEntity.getShopPhone();
								CommUtils.setText(textView_shopName ,shopName );
								CommUtils.setText(textView_shopphone ,shopPhone  );
								CommUtils.setText(textView_shopAddress ,shopaddress );
								// A new listener replaces the old one on each successful load that
								// includes a shop.
								layoutShopPhone.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// An empty or null number shows a toast instead of dialing
										// or asking for the permission.
										if(!TextUtils.isEmpty(shopPhone)){
											if(AndPermission.hasPermission(getActivity(),"android.permission.CALL_PHONE")){
												getActivity().startActivity(CommUtils.callThePhoneNum(CommUtils.getLastNumber(shopPhone)));
											} else{
												// Request code 302 must match the case handled in
												// mPermissionListener, or the grant will not dial.
												AndPermission.with(OrderDetailFragment.this)
														.requestCode(302)
														.permission("android.permission.CALL_PHONE")
														.rationale(new RationaleListener() {
															@Override
															public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
																// AndPermission calls this when an explanation
																// should come before the system prompt; the dialog
																// shows it.
																AndPermission.rationaleDialog(getActivity(), rationale).show();
															}
														}).send();
											}
										} else{
											CommUtils.displayToastShort(getActivity(), "电话号码为空");
										}
									}
								});
							}

							String orderNo = detailsInfoBean.getOrderNo();
							String checkCode = detailsInfoBean.getCheckCode();
							String createTime = detailsInfoBean.getCreateTime();
							String payMethodName = detailsInfoBean.getPayTypeName();
							String deliveriesText = detailsInfoBean.getDeliveriesText();
							String consignee = detailsInfoBean.getConsignee();
							String mobilePhone = detailsInfoBean.getMobilePhone();
							String address = detailsInfoBean.getAddress();
							String finalAmount = detailsInfoBean.getFinalAmountText();
							String ordersRemark = detailsInfoBean.getOrdersRemark();
							int deliveries = detailsInfoBean.getDeliveries();
							// Value 1 shows the delivery address label and the consignee row, 2
							// shows the pickup label and hides the row; any other value leaves
							// both as the previous load set them.
							if(deliveries==1){             //判断deliveries为1配送,为2自取
								textView_consigneeaddressdes.setText("收货地址:");
								if(layoutConsigneeMan.getVisibility()==View.GONE){
									layoutConsigneeMan.setVisibility(View.VISIBLE);
								}
							} else if(deliveries==2){
								textView_consigneeaddressdes.setText("取货地址:");
								if(layoutConsigneeMan.getVisibility()==View.VISIBLE){
									layoutConsigneeMan.setVisibility(View.GONE);
								}
							}
							CommUtils.setText(textView_orderNumber, orderNo);
							CommUtils.setText(textView_consigneeNumber,checkCode );
							CommUtils.setText(textView_Ordertime,createTime );
							CommUtils.setText(textView_paymentway ,payMethodName );
							CommUtils.setText(textView_deliverymethod,deliveriesText );
							// The remark row is shown only for non-empty text; on empty text it is
							// hidden and cleared so an earlier order's remark cannot remain.
							if(!TextUtils.isEmpty(ordersRemark)){
								layoutremarkinfo.setVisibility(View.VISIBLE);
								textView_payremarkinfo.setText(ordersRemark);
							} else{
								layoutremarkinfo.setVisibility(View.GONE);
								textView_payremarkinfo.setText("");
							}
							CommUtils.setText(textView_consigneeman,consignee);
							CommUtils.setText(textView_consignessPhone,mobilePhone );
							CommUtils.setText(textView_consigneeaddress,address);
							CommUtils.setText(textView_actualpayment,finalAmount );
							//商品集合
							ArrayList<MyOrderDetailProInfoEntity> detailLists = detailsInfoBean.getDetailList();
							// A null or empty goods list keeps the previous items; otherwise the
							// shared list is cleared and refilled so items are not duplicated
							// across reloads.
							if(detailLists!=null&&!detailLists.isEmpty()){
								if(!mDataResoureces.isEmpty()){
									mDataResoureces.clear();
								}
								mDataResoureces.addAll(detailLists);
								if(orderDetailAdapter!=null){
									// The list height is recalculated through CommUtils before the
									// adapter is told about the new items.
									CommUtils.setListViewHeightBasedOnChildren(ordergoodslistview);
									orderDetailAdapter.notifyDataSetChanged();
								}
								//重新加载时--滚动到顶部
								if(scrollviewcontent!=null){
									// After a reload the outer scroll view returns to the top so
									// the new order is read from its start.
									scrollviewcontent.smoothScrollTo(0, 0);
								}
							}
							//费用信息集合
							ArrayList<OrderDetailsInfoFeeEnitity> feeList = detailsInfoBean.getFeeList();
							// Same rule as the goods list: a null or empty fee list keeps the
							// earlier entries, otherwise they are replaced.
							if(feeList!=null&&!feeList.isEmpty()){
								if(!filesReplace.isEmpty()){
									filesReplace.clear();
								}
								filesReplace.addAll(feeList);
								if(feeInfoAdapter!=null){
									feeInfoAdapter.notifyDataSetChanged();
									CommUtils.setListViewHeightBasedOnChildren(listviewfee);
								}
							}
						}
					}
				}
			}
		});
	}


	//    动态权限申请
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the system result to AndPermission, which calls mPermissionListener with the
		// granted or denied permissions.
		AndPermission.onRequestPermissionsResult(requestCode,permissions,grantResults,mPermissionListener);
	}
	/**
	 * Gets the result of the CALL_PHONE request made from the shop phone row.
	 */
	private PermissionListener mPermissionListener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			switch (requestCode){
				// After the grant it dials the stored shopPhone, checking again for empty because
				// the field may have changed since the tap.
				case 302:{
					//拨打电话--弹出窗口
					if(!TextUtils.isEmpty(shopPhone)){
						getActivity().startActivity(CommUtils.callThePhoneNum(CommUtils.getLastNumber(shopPhone)));
					}
				}
				break;
			}

		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			switch (requestCode){
				case 302:{
					// The denial toast is shown only for request code 302.
					CommUtils.displayToastShort(getActivity(),"授权拨打电话权限失败");
				}
				break;
			}
			// 用户勾选了不再提示并且拒绝了权限，必须去设置页面授权。
			if (AndPermission.hasAlwaysDeniedPermission(OrderDetailFragment.this, deniedPermissions)) {
				AndPermission.defaultSettingDialog(getActivity(),300).show();
			}
		}
	};
}
