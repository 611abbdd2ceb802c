/*
 * Shows an order's returnable items and submits a return request for the ones the user selects.
 * onCreate reads the order number and creation time from the intent, builds the views, then
 * gainDatas fetches pre-application data that fills the name, phone and the shared mDataResoureces
 * list behind GoodBackAdapter. The submit button validates the fields and the selection, then
 * method_submit posts a JSON body with each selected item's num and orderDetailId. On code "200" a
 * dialog appears, and one second later mRunnable broadcasts "com.orderfragment" and closes the
 * screen.
 */
package com.jallenor.cn.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.MyOrderDetailProInfoEntity;
import com.jallenor.cn.response.ReturnGoodsBean;
import com.jallenor.cn.response.ReturnGoodsTools;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.adapter.GoodBackAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.MessageDialogEvent;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReturnGoodsActivity extends ErrorActivity{

	private TextView tv_return_submit;
	private ListView listView;
	private GoodBackAdapter goodBackAdapter;
	/**
	 * Read from the intent extras and used three ways: shown in the header, appended to the GET
	 * URL and sent as "ordersNo" on submit.
	 */
	private String ordersNo;
	private String orderCreatTime;
	private EditText et_return_goods_describe,tv_return_name,edit_return_phone;
	
	// 编辑商品信息数据
	private ArrayList<MyOrderDetailProInfoEntity> mDataResoureces = new ArrayList<MyOrderDetailProInfoEntity>();
	/**
	 * Created with the activity, so mRunnable runs on the main thread after a successful submit.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Loading dialog for the item fetch only, separate from the local dialog each submit creates;
	 * dissMistOut is the one place that closes and clears it.
	 */
	private ProgressHUD progressHUDOut;
	private MessagDialogNew messageDialogErrorSingle;
	/**
	 * Kept in a field so mRunnable can dismiss it before finishing.
	 */
	private MessageDialogEvent messageDialogEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for requestFeature.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Bundle mBundle = getIntent().getExtras();
		// With no extras, ordersNo stays null and the GET URL ends in "/null".
		if (mBundle != null) {
			ordersNo = mBundle.getString("extra_ordernumber");
			orderCreatTime = mBundle.getString("extra_creattime");
		}
		setContentView(R.layout.activity_return_goodsec);
		initTopBar();
		initloading();
		// Views must exist before gainDatas, because its success callback writes into the phone
		// and name fields and the list view.
		initViews();
		gainDatas();
	}

	private void initTopBar() {
		String navTitle = "申请退货";
		TopBar.createTopBar(ReturnGoodsActivity.this, new View[] { findViewById(R.id.top_bar_back), findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight) }, new int[] { 0, 0, View.GONE }, navTitle);
		ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		// The back icon and its surrounding layout both reach method_back through ClickEvent.
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
	}
	
	/**
	 * Builds the request map from the form values and the adapter's current selection; an empty
	 * selection shows a dialog and returns before any request or waiting dialog.
	 */
	private void method_submit(String desc,String name,String mobilePhone,String ordernumberstr) {
		final String requestUrl = Constants.getInstance().serviceApplay();
		try {
			Map<String, Object> jsonobject = new HashMap<String, Object>();
			jsonobject.put("desc", desc);
			jsonobject.put("name", name);
			jsonobject.put("mobilePhone", mobilePhone);
			jsonobject.put("ordersNo", ordernumberstr);
			
			if (goodBackAdapter != null) {
				ArrayList<Map<String, Object>> jsonObjects = new ArrayList<Map<String, Object>>();
				if (!goodBackAdapter.getSelectItems().isEmpty()) {
					for (MyOrderDetailProInfoEntity orderDetailProInfoEntity : goodBackAdapter.getSelectItems()) {
						Map<String, Object> map = new HashMap<String, Object>();
						int number = orderDetailProInfoEntity.getNum();
						String orderDetailId = orderDetailProInfoEntity.getOrderDetailId();
						// Two selected rows, for example, give detailList [{num:2,
						// orderDetailId:"a"}, {num:1, orderDetailId:"b"}].
						map.put("num", number);
						map.put("orderDetailId", orderDetailId);
						jsonObjects.add(map);
					}
					jsonobject.put("detailList", jsonObjects);
				}else if(goodBackAdapter.getSelectItems().isEmpty()){
					showErrorDialogSingle("请勾选退货商品");
					return;
				}
			}
			// Local to this request and closed by checkDialog in every callback path.
			final ProgressHUD progressHUD = CommUtils.waitingDialog(ReturnGoodsActivity.this);
			// Start time for the elapsed-time check in the JSON failure callback.
			final long timeStart = System.currentTimeMillis();
			HttpUtil.sendJsonParams(ReturnGoodsActivity.this, requestUrl, jsonobject, new JsonHttpResponseHandler("utf-8") {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommUtils.checkDialog(ReturnGoodsActivity.this, progressHUD);
					CommUtils.displayToastShort(ReturnGoodsActivity.this, getResources().getString(R.string.networkfail));
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommUtils.checkDialog(ReturnGoodsActivity.this, progressHUD);
					if (errorResponse != null) {
						CommUtils.OnFailure(ReturnGoodsActivity.this, ReturnGoodsActivity.this, statusCode, errorResponse, 0, 0, "");
					} else {
						CommUtils.displayToastShort(ReturnGoodsActivity.this, "网络连接失败，请稍后重试");
					}
					long timeEnd = System.currentTimeMillis();
					long timeBetween = timeEnd - timeStart;
					// When the failure arrives later than the client's connect timeout, the toast
					// is shown again, so a slow failure with no body produces two identical
					// toasts.
					if (timeBetween > HttpUtil.getClient().getConnectTimeout()) {
						CommUtils.displayToastShort(ReturnGoodsActivity.this, "网络连接失败，请稍后重试");
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					CommUtils.checkDialog(ReturnGoodsActivity.this, progressHUD);
					if (response != null) {
						SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
						if (singleObjectTools != null) {
							String code = singleObjectTools.getCode();
							String data = singleObjectTools.getData();
							// Only code "200" counts as success. Any other code shows an error
							// dialog; an unparsable body just closes the waiting dialog.
							if (TextUtils.equals(code, "200")) {
								showErrorDialogEvent("退货申请已提交，请耐心等待审核！");
								// Leaves the confirmation dialog visible for one second before
								// mRunnable broadcasts and finishes.
								mHandler.postDelayed(mRunnable, 1000);
							} else {
								showErrorDialogSingle("退货申请提交失败，请稍后重试");
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickNodata(View v) {
		// Retry action from the no-data view; it reruns the whole fetch.
		gainDatas();
	}

	public void showErrorDialogSingle(String errorMessage) {
		// Each call creates a new dialog and replaces the field reference.
		messageDialogErrorSingle = new MessagDialogNew(ReturnGoodsActivity.this, errorMessage, 0, false, false);
		messageDialogErrorSingle.show();
	}

	public void showErrorDialogEvent(String errorMessage) {
		messageDialogEvent = new MessageDialogEvent(ReturnGoodsActivity.this, this, errorMessage, 1, true, false);
		messageDialogEvent.show();
	}

	@Override
	public void initViews() {
		TextView tv_return_goods_orderno = (TextView) findViewById(R.id.tv_return_goods_orderno);
		CommUtils.setText(tv_return_goods_orderno, ordersNo);
		listView = (ListView) findViewById(R.id.tuihuolistview);
		CommUtils.setSelector(listView);
		TextView tv_return_goods_ordertime = (TextView) findViewById(R.id.tv_return_goods_ordertime);
		CommUtils.setText(tv_return_goods_ordertime, orderCreatTime);
		et_return_goods_describe = (EditText) findViewById(R.id.et_return_goods_describe);
		tv_return_name = (EditText) findViewById(R.id.tv_return_name);
		edit_return_phone = (EditText) findViewById(R.id.edit_return_numberpass);
		edit_return_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		// Prefills the phone with the saved "p_userphone" value; a non-empty phone from the server
		// later overwrites it.
		String userPhone = PreferenceManager.getInstance().getSaveStringData("p_userphone", "");
		if (!TextUtils.isEmpty(userPhone)) {
			edit_return_phone.setText(userPhone);
		} else {
			edit_return_phone.setText("");
		}

		tv_return_submit = (TextView) findViewById(R.id.tv_return_submit);
		// 点击方法
		tv_return_submit.setOnClickListener(new ClickEvent());
	}

	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Rapid repeated taps are ignored for all three buttons.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (view.getId()) {
				case R.id.layoutbuttonback:
					method_back();
					break;
				case R.id.top_bar_back:
					method_back();
					break;
				case R.id.tv_return_submit:
					{
						String describeInfo = et_return_goods_describe.getText().toString().trim();
						String returnName = tv_return_name.getText().toString().trim();
						String returnPhone = edit_return_phone.getText().toString().trim();
						// Checks run in order (selection, description, name, phone), and only the
						// first failure is reported.
						if(goodBackAdapter == null || goodBackAdapter.getSelectItems().isEmpty()){
							showErrorDialogSingle("请选择需退货的商品");
							return;
						}
						if(TextUtils.isEmpty(describeInfo)){
							showErrorDialogSingle("描述信息不能为空");
							return;
						}
						if(TextUtils.isEmpty(returnName)){
							showErrorDialogSingle("姓名不能为空");
							return;
						}
						if(TextUtils.isEmpty(returnPhone)){
							showErrorDialogSingle("电话不能为空");
							return;
						}
						// Connectivity is checked only at submit time; when offline, the request
						// is never built.
						if (CommUtils.isNetworkAvailable(ReturnGoodsActivity.this)) {
						  method_submit(describeInfo,returnName,returnPhone,ordersNo);
						} else {
							CommUtils.displayToastShort(ReturnGoodsActivity.this, "网络连接失败，请稍后重试");
						}
					}
					break;
				}
			}
		}

		/**
		 * Hides the soft keyboard for each of the three inputs before closing, skipping any field
		 * not yet found.
		 */
		private void method_back() {
			// 隐藏软键盘
			if (et_return_goods_describe != null) {
				CommUtils.hideIM(ReturnGoodsActivity.this, et_return_goods_describe);
			}
			if (tv_return_name != null) {
				CommUtils.hideIM(ReturnGoodsActivity.this, tv_return_name);
			}
			if (edit_return_phone != null) {
				CommUtils.hideIM(ReturnGoodsActivity.this, edit_return_phone);
			}
			ReturnGoodsActivity.this.finish();
		}
	}

	@Override
	public void gainDatas() {
		// Clears both the backing list and the adapter before refetching, so rows from an earlier
		// load do not remain if the new response has no items.
		if (CommUtils.isNetworkAvailable(ReturnGoodsActivity.this)) {
			if (!mDataResoureces.isEmpty()) {
				mDataResoureces.clear();
			}
			if (goodBackAdapter != null) {
				goodBackAdapter.clearData();
			}
			getServerDatas();
		} else {
			netWorkError();
		}
	}
	
	/**
	 * Dismisses and cancels only when showing, but always drops the reference, so calling it twice
	 * is harmless.
	 */
	private void dissMistOut() {
		if (progressHUDOut != null) {
			if (progressHUDOut.isShowing()) {
				progressHUDOut.dismiss();
				progressHUDOut.cancel();
			}
			progressHUDOut = null;
		}
	}

	private void getServerDatas() {
		final String requestUrl = Constants.getInstance().preAppllay()+"/"+ordersNo;
		// Closes any earlier loading dialog first, so repeated retries do not stack dialogs.
		dissMistOut();
		progressHUDOut = CommUtils.waitingDialog(ReturnGoodsActivity.this);
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(ReturnGoodsActivity.this, requestUrl, new JsonHttpResponseHandler("utf-8") {
			// 网络连接失败的处理
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Connection-level failure: the loading dialog closes, the network error view
				// shows, and the list redraws in its cleared state.
				dissMistOut();
				netWorkError();
				if (goodBackAdapter != null) {
					goodBackAdapter.notifyDataSetChanged();
				}
			}

			// 获取数据失败的处理
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissMistOut();
				CommUtils.OnFailure(ReturnGoodsActivity.this, ReturnGoodsActivity.this, statusCode, errorResponse, 1, 219, "目前暂无数据");
				if (goodBackAdapter != null) {
					goodBackAdapter.notifyDataSetChanged();
				}
				timeOutHandler(timeStart, statusCode);
				CommUtils.OnFailFiveHundred(ReturnGoodsActivity.this, statusCode);
			}

			// 正常下获取数据处理
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Hides the loading view before parsing, so it goes away even when the code is not
				// "200".
				loadingGone();
				dissMistOut();
				if (response != null) {
					ReturnGoodsTools returnGoodsTools = ReturnGoodsTools.getReturnGoodsTools(response.toString());
					// Only code "200" fills the form and list; any other code leaves the cleared
					// state from gainDatas.
					if (TextUtils.equals(returnGoodsTools.getCode(), "200")) {
						ReturnGoodsBean returnGoodsBean = returnGoodsTools.getData();
						if (returnGoodsBean != null) {
							String mobilePhone = returnGoodsBean.getMobilePhone();
							String name = returnGoodsBean.getName();
							returnGoodsBean.getOrdersNo();
							// The phone is replaced only by a non-empty server value, which keeps
							// the saved phone, while the name is cleared when the server sends
							// none.
							if(!TextUtils.isEmpty(mobilePhone)){
								edit_return_phone.setText(mobilePhone);
							}
							if(!TextUtils.isEmpty(name)){
								tv_return_name.setText(name);
							}else{
								tv_return_name.setText("");
							}
							ArrayList<MyOrderDetailProInfoEntity> detailList = returnGoodsBean.getDetailList();
							// A missing or empty detailList leaves the list empty and no adapter
							// created, so submit then reports that no item is selected.
							if (detailList != null && !detailList.isEmpty()) {
								if (!mDataResoureces.isEmpty()) {
									mDataResoureces.clear();
								}
								mDataResoureces.addAll(detailList);
								// The adapter and item click listener are created once, on the
								// first non-empty load; later loads reuse them and only notify.
								if (goodBackAdapter == null) {
									goodBackAdapter = new GoodBackAdapter(ReturnGoodsActivity.this, ReturnGoodsActivity.this, mDataResoureces);
									listView.setAdapter(goodBackAdapter);
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// Opens the product detail screen, built from the
											// tapped row's product id, name and store number.
											MyOrderDetailProInfoEntity orderDetailProInfoEntity = goodBackAdapter.getItem(position);
											String productName = orderDetailProInfoEntity.getName();
											String productId = orderDetailProInfoEntity.getProductId();
											int storeNumber = orderDetailProInfoEntity.getStoreNumber();
											ShopGoodsBean shopCartBeanItem = new ShopGoodsBean();
											shopCartBeanItem.setProductId(productId);
											shopCartBeanItem.setProductName(productName);
											shopCartBeanItem.setStoreNumber(storeNumber);
											CommUtils.intentToDetail(ReturnGoodsActivity.this, shopCartBeanItem, "");
										}
									});
								}
								if (goodBackAdapter != null) {
									goodBackAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Runs one second after a successful submit; it always sends the refresh broadcast, but
	 * dismisses the dialog and finishes only while messageDialogEvent is still set.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// 发送广播使得订单完成返回刷新
			Intent intentToRefreshFinishOrder = new Intent();
			intentToRefreshFinishOrder.setAction("com.orderfragment");
			sendBroadcast(intentToRefreshFinishOrder);
			// 关闭
			if (messageDialogEvent != null) {
				if (messageDialogEvent.isShowing()) {
					messageDialogEvent.dismiss();
				}
				messageDialogEvent = null;
				ReturnGoodsActivity.this.finish();
			}
		}
	};
	
}
