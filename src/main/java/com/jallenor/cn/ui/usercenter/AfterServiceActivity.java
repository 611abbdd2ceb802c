/*
 * Lists after-sales orders page by page from a server endpoint in a pull-to-refresh list, where
 * pulling down reloads from the start and pulling up appends the next page. Paging is keyed by
 * orderIdPass: "0" asks for the first page, and after each non-empty page it becomes the ordersNo
 * of the last item received, so the next request continues from there. Each request shows a
 * waiting dialog and gets JSON over HTTP. RxJava parses the response on an IO thread and appends
 * the results on the main thread to mDataResoureces, the list the adapter was built with. The
 * search box only toggles its clear button and hides the keyboard.
 */
package com.jallenor.cn.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.MyOrderServiceBean;
import com.jallenor.cn.response.MyOrderServiceTools;
import com.jallenor.cn.ui.ErrorActivity;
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
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 售后服务订单列表
 */
public class AfterServiceActivity extends ErrorActivity{
	private PullToRefreshListView mListView;
	private AfterServiceAdapter afterServiceAdapter;
	/**
	 * The same list instance is handed to the adapter in initViews, so rows added here appear
	 * after notifyDataSetChanged.
	 */
	ArrayList<MyOrderServiceBean> mDataResoureces = new ArrayList<>();// 列表数据源
	private EditText user_center_common_search_et;

	/**
	 * Paging cursor; "0" marks the first page and also decides whether an empty page shows the
	 * empty view or a no-more-data toast.
	 */
	private String orderIdPass = "0";
	private int pagesizePass = 20;
	private ImageView imageViewDelete;

	private ProgressHUD progressHUDOut;
	/**
	 * Holds only the subscriber for the latest response, which onDestroy unsubscribes.
	 */
	private Subscriber<MyOrderServiceTools> subscriber;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_after_service);
		initTopBar();
		initloading();
		// initViews must run before gainDatas so the adapter and list exist when the first
		// response arrives.
		initViews();
		gainDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsubscribing stops a parse still running on the IO thread from reaching the views of a
		// destroyed activity, and the dialog is dismissed so it is not left on a finished window.
		if (subscriber != null && !subscriber.isUnsubscribed()) {
			subscriber.unsubscribe();
		}
		dissMissOut();
	}
	
	/**
	 * 设置标题栏
	 */
	private void initTopBar() {
			
		String title = "售后服务-订单列表";
		TopBar.createTopBar(AfterServiceActivity.this, new View[] {
				findViewById(R.id.top_bar_back),
				findViewById(R.id.top_bar_titlemiddle),
				findViewById(R.id.buttonRight)},
				new int[] { View.VISIBLE, View.VISIBLE, View.GONE },
				title);
		ImageView imageViewBack = (ImageView)findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());//返回按钮
	}
	
	@Override
	public void gainDatas() {
		if (CommUtils.isNetworkAvailable(this)) 
		{
			// Clears old rows before fetching with the current cursor; callers that want the first
			// page reset orderIdPass to "0" first, as onClickNodata does.
			if (!mDataResoureces.isEmpty()) {
				mDataResoureces.clear();
			}
			if (afterServiceAdapter != null) {
				afterServiceAdapter.clearData();
			}
			getServerDatas(orderIdPass, pagesizePass);
		} else {
			netWorkError();
		}
	}
	/**
	 * 解除网络请求框
	 */
	private void dissMissOut() {
		// Dismisses the dialog and drops the reference only while it is showing.
		if (progressHUDOut != null && progressHUDOut.isShowing()) {
			progressHUDOut.dismiss();
			progressHUDOut = null;
		}
	}
	/**
	 * 获取售后服务订单列表
	 *@param _orderId 订单ID
	 *@param _pagesize 每页大小
	 */
	private void getServerDatas(String _orderId,int _pagesize){
		
		// The URL is the base list path plus cursor and page size, e.g. ".../0/20" for the first
		// page, then ".../<last ordersNo>/20".
		String requestUrl = Constants.getInstance().getOrderServiceList()+"/"+_orderId+"/"+_pagesize;
		// Closes an earlier request's dialog that is still on screen before a new one is shown.
		dissMissOut();
		progressHUDOut  = CommUtils.waitingDialog(AfterServiceActivity.this);
		// The start time is captured before sending so that timeOutHandler receives it if the
		// request fails with a JSON body.
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(AfterServiceActivity.this,requestUrl,
			new JsonHttpResponseHandler("utf-8"){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A failure with a plain-text body is treated as a network error; the list
						// still gets onRefreshComplete so the pull indicator stops spinning.
						dissMissOut();
						netWorkError();
						if (afterServiceAdapter != null) {
							afterServiceAdapter.notifyDataSetChanged();
						}
						if (mListView != null) {
							mListView.onRefreshComplete();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						dissMissOut();
						// A JSON error body goes to the shared failure handler along with the
						// empty-view message; a null body skips that call, while timeOutHandler
						// and OnFailFiveHundred run either way.
						if (errorResponse != null) {
							CommUtils.OnFailure(AfterServiceActivity.this,
									AfterServiceActivity.this, statusCode,
									errorResponse, 1, 219,
									"目前暂无数据");
						}
						
						if (afterServiceAdapter != null) {
							afterServiceAdapter.notifyDataSetChanged();
						}
						if (mListView != null) {
							mListView.onRefreshComplete();
						}
						timeOutHandler(timeStart, statusCode);
						CommUtils.OnFailFiveHundred(AfterServiceActivity.this,
								statusCode);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						loadingGone();
						dissMissOut();
						if (response != null) {
							// subscribeOn(io) moves parsing off the main thread, and observeOn
							// brings results back to the main thread, so the adapter and views are
							// only touched there.
							Observable<MyOrderServiceTools> observable = Observable
									.create(new Observable.OnSubscribe<MyOrderServiceTools>() {

										@Override
										public void call(
												Subscriber<? super MyOrderServiceTools> observer) {
											try {
												// Skips parsing when the subscriber has already
												// unsubscribed, such as after onDestroy; any
												// exception while parsing reaches onError, which
												// shows a toast.
												if (!observer
														.isUnsubscribed()) {
													MyOrderServiceTools orderServiceTools = MyOrderServiceTools
															.getOrderServiceTools(response
																	.toString());
													observer.onNext(orderServiceTools);
													observer.onCompleted();
												}
											} catch (Exception e) {
												observer.onError(e);
											}

										}
									})
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread());
							subscriber = new Subscriber<MyOrderServiceTools>() {

								@Override
								public void onCompleted() {
								}

								@Override
								public void onError(Throwable arg0) {
									CommUtils.displayToastShort(AfterServiceActivity.this, "数据加载失败");
									if (mListView != null) {
										mListView.onRefreshComplete();
									}
								}

								@Override
								public void onNext(MyOrderServiceTools orderServiceTools) {

									// Only a "200" code counts as data; any other code or a null
									// object falls through to just ending the refresh.
									if (orderServiceTools != null
											&& TextUtils.equals(orderServiceTools.getCode(),
													"200")) {

										final ArrayList<MyOrderServiceBean> myOrderServiceBeans = (ArrayList<MyOrderServiceBean>) orderServiceTools
												.getData();
										if (myOrderServiceBeans != null) {
											if (!myOrderServiceBeans.isEmpty()) {

												// Moves the cursor to the last order's number; e.g.
												// after a page ending with ordersNo X, the next
												// pull-up requests ".../X/20".
												String curLastOrderid = myOrderServiceBeans.get(
														myOrderServiceBeans.size() - 1).getOrdersNo();
												orderIdPass = curLastOrderid;
												mDataResoureces
														.addAll(myOrderServiceBeans);
												if (afterServiceAdapter != null) {
													afterServiceAdapter
															.notifyDataSetChanged();
												}
												if (mListView != null) {
													mListView.onRefreshComplete();
												}
											} else {
												// An empty page with cursor "0" means there are no
												// orders at all; with a later cursor it only means
												// the end of the list was reached.
												if (TextUtils.equals(orderIdPass,"0")){
													fillNullDataView("您还没有相关订单哦~", 219);
												}else {
													CommUtils.displayToastShort(AfterServiceActivity.this, "没有更多数据~");
												}
												
												if (afterServiceAdapter != null) {
													afterServiceAdapter
															.notifyDataSetChanged();
												}
												if (mListView != null) {
													mListView.onRefreshComplete();
												}
											}

										} else {
											fillNullDataView("您还没有相关订单哦~", 219);
										}

									}
									if (mListView != null) {
										mListView.onRefreshComplete();
									}
								}
							};
							observable.subscribe(subscriber);
						}
					}
		});
	}
	/**
	 * 点击空数据重新加载
	 */
	@Override
	public void onClickNodata(View v) {
		// Resets to the first page before gainDatas clears the rows and fetches again.
		orderIdPass = "0";
		gainDatas();
	}
	/**
	 * 初始化列表和搜索框
	 */
	@Override
	public void initViews() 
	{
		mListView = (PullToRefreshListView) findViewById(R.id.afterservicelistview);
		// 允许下拉刷新和上拉刷新
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 标签
		ILoadingLayout startLoading = mListView.getLoadingLayoutProxy(
				true, false);
		startLoading.setPullLabel("下拉刷新");
		startLoading.setRefreshingLabel("正在加载...");
		startLoading.setReleaseLabel("释放即可刷新");

		ILoadingLayout endLoading = mListView.getLoadingLayoutProxy(
				false, true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("正在加载...");
		endLoading.setReleaseLabel("释放即可加载");

		afterServiceAdapter = new AfterServiceAdapter(AfterServiceActivity.this, AfterServiceActivity.this, mDataResoureces);
		mListView.setAdapter(afterServiceAdapter);
		afterServiceAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
		// 设置刷新监听事件
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts paging from "0" and clears the adapter, while pull-up keeps
				// the cursor so the next page is appended.
				orderIdPass = "0";
				if (afterServiceAdapter != null)
				{
					afterServiceAdapter.clearData();
				}
				if (mListView != null) {
					// Posting runs the request after the refresh callback returns, on the list's
					// UI queue.
					mListView.post(new Runnable() {
						@Override
						public void run() {
							getServerDatas(orderIdPass, pagesizePass);
						}
					});
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mListView != null) {
					mListView.post(new Runnable() {
						@Override
						public void run() {
							getServerDatas(orderIdPass, pagesizePass);
						}
					});
				}
			}
		});
		imageViewDelete = (ImageView)findViewById(R.id.imageViewDelete);
		// The clear button starts hidden and appears only once the search text is non-empty,
		// through the watcher set in MethodtypeMedthod.
		imageViewDelete.setVisibility(View.GONE);
		imageViewDelete.setOnClickListener(new ClickEvent());
		
		//初始化控件
		user_center_common_search_et = (EditText)findViewById(R.id.user_center_common_search_et);
		ImageView user_center_common_search_btn = (ImageView)findViewById(R.id.user_center_common_search_btn);
		MethodtypeMedthod();
	}
	
	class ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			if(!DoubleClickListener.isFastDoubleClick())
			{
				switch (view.getId()) 
				{
					case R.id.layoutbuttonback:
						method_back();
						break;
					case R.id.top_bar_back:
						method_back();
						break;
					case R.id.imageViewDelete:
						// Clearing the text triggers afterTextChanged, which hides this button
						// again.
						user_center_common_search_et.setText("");
						break;
					default:
						break;
				}
			}
		}
		
		private void method_back()
		{
			finish();
		}
	}
	/**
	 * 设置搜索输入框的监听
	 */
	private void MethodtypeMedthod()
	{
		/**
		 * 输入框输入之后点击键盘回车键，自动关闭键盘
		 */
		user_center_common_search_et.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if(keyCode==KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							      InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the key event to the EditText's own handling after the
				// keyboard is hidden.
				return false;
			}
		});
		/**
		 * 当输入框有值的时候清空按钮才显示
		 */
		user_center_common_search_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable cs) 
			{
				if(cs.length()<=0)
				{
					imageViewDelete.setVisibility(View.GONE);
					
				}else
				{
					imageViewDelete.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
