/*
 * Shows the tracking timeline of one order in a pull-to-refresh list, loaded from the server by
 * the order number found in the fragment arguments. onCreate reads that number and subscribes to
 * EventBus. onCreateView builds the view once and starts the first load. Later loads come from a
 * pull-down, a tap on the no-data view, or a login event. gainDatas checks the network before
 * getServerDatas sends a GET request. A successful answer refills mDataResoureces, the list the
 * adapter shares, in place.
 */
package com.jallenor.cn.ui.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.OrderDetailsTimeLineBean;
import com.jallenor.cn.response.OrderDetailsTimeLineEntity;
import com.jallenor.cn.response.OrderDetailsTimeLineTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.OrderStatusAdapter;
import com.jallenor.cn.utils.CommUtils;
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

/***
 * 类说明:订单跟踪
 * 
 */
public class OrderStateFragment extends FragmentClamour {

	/**
	 * Cached root view, so that layout setup, adapter creation and the first load run only once
	 * for each fragment instance, even when onCreateView is called again.
	 */
	private View view_orderstatefragment;
	/**
	 * 订单
	 */
	private String orderDetailNo;
	/***
	 * 适配器
	 */
	private OrderStatusAdapter orderStatusAdapter;

	/***
	 * 布局
	 */
	private PullToRefreshListView listView;

	/***
	 * 数据源
	 */
	private ArrayList<OrderDetailsTimeLineEntity> mDataResoureces = new ArrayList<OrderDetailsTimeLineEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			orderDetailNo = args.getString("extra_orderid");
		}
		// EventBus throws if the same subscriber registers twice, so the fragment checks first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin) { // 登录成功
		int mMsg = eventLogin.getMsg();
		// Only message 257 starts a reload; every other value is ignored.
		if (mMsg == 257) {
			gainDatas();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate, so the bus stops delivering events to a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached view is returned as it is, with its list contents and without
		// a new request.
		if (view_orderstatefragment == null) {
			view_orderstatefragment = inflater.inflate(R.layout.orderstatefragment, container, false);
			initLoading(view_orderstatefragment);
			initViews(view_orderstatefragment);
			gainDatas();
		}
        Session.handlerFragment(view_orderstatefragment);
		return view_orderstatefragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initViews(View orderstatefragment) {
		listView = (PullToRefreshListView) orderstatefragment
				.findViewById(R.id.refreshlistvieworderstate);
		// Only a pull from the top starts a refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在加载...");// 刷新时
		startLabels.setReleaseLabel("释放即可刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("释放即可加载");

		// The adapter wraps mDataResoureces itself, so later in-place changes to that list appear
		// after notifyDataSetChanged.
		if (orderStatusAdapter == null) {
			orderStatusAdapter = new OrderStatusAdapter(getActivity(),
					getActivity(), mDataResoureces);
			listView.setAdapter(orderStatusAdapter);
			orderStatusAdapter.notifyDataSetChanged();
		}

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (orderStatusAdapter != null) {
					orderStatusAdapter.clearData();
				}
				if (null != listView) {
					// Posting the load defers it until after the refresh callback returns, and the
					// adapter has already been cleared by then.
					listView.post(new Runnable() {
						@Override
						public void run() {
							gainDatas();
						}
					});
				}
			}
		});
	}

	@Override
	public void onClickNodata(View view) {
		gainDatas();
	}

	@Override
	protected void gainDatas() {
		// Without a network no request is sent, and netWorkError handles the screen instead.
		if (CommUtils.isNetworkAvailable(getActivity())) {
			getServerDatas(orderDetailNo);
		} else {
			netWorkError();
		}
	}

	private void getServerDatas(final String _orderDetailNo) {
		// The order number is appended directly to the timeline base URL, with no separator or
		// encoding added here.
		String paramsUrl = Constants.getInstance().getTimeLine() + _orderDetailNo;
		final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
		// Start time of the request, read by timeOutHandler when the request fails.
		final long time_start = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(getActivity(), paramsUrl, new JsonHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				loadingGone();
				CommUtils.checkDialog(getActivity(), progressHUD);
				// Every answer ends the pull, an empty timeline or another business code too.
				if (listView != null) {
					listView.onRefreshComplete();
				}
				if (response != null) {
					OrderDetailsTimeLineTools orderDetailsTimeLineTools = OrderDetailsTimeLineTools.getOrderDetailsTimeLineTools(response.toString());
					if (orderDetailsTimeLineTools != null) {
						// The code is compared as a string; any other code leaves the list as it
						// was.
						if (TextUtils.equals(orderDetailsTimeLineTools.getCode(), "200")) {
							OrderDetailsTimeLineBean orderDetailsTimeLineBean = orderDetailsTimeLineTools.getData();
							if (orderDetailsTimeLineBean != null) {
								ArrayList<OrderDetailsTimeLineEntity> resources =  orderDetailsTimeLineBean.getTimeLine();
								// A missing or empty timeline keeps the previous entries, so a
								// list of 3 entries stays at 3 when the answer holds 0.
								if (resources != null && !resources.isEmpty()) {
									if (!mDataResoureces.isEmpty()) {
										// The list is cleared and refilled rather than replaced,
										// because the adapter keeps a reference to this same list
										// object.
										mDataResoureces.clear();
									}
									mDataResoureces.addAll(resources);
									if (orderStatusAdapter != null) {
										orderStatusAdapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				CommUtils.checkDialog(getActivity(), progressHUD);
				// A JSON error body goes to CommUtils.OnFailureFragment, while a failure without a
				// body is shown as a network error.
				if (errorResponse != null) {
					CommUtils.OnFailureFragment(getActivity(), OrderStateFragment.this, statusCode, errorResponse, 0, 0, "");
				} else {
					netWorkError();
				}
				// Runs on both failure paths above, together with the status 500 handling on the
				// next line.
				timeOutHandler(time_start, statusCode);
				CommUtils.OnFailFiveHundredFragment(OrderStateFragment.this, statusCode);
				if (orderStatusAdapter != null) {
					orderStatusAdapter.notifyDataSetChanged();
				}
				if (listView != null) {
					listView.onRefreshComplete();
				}
			}
			// This overload receives failures whose body is plain text rather than JSON, and
			// always reports them as a network error.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				CommUtils.checkDialog(getActivity(), progressHUD);
				netWorkError();
				if (orderStatusAdapter != null) {
					orderStatusAdapter.notifyDataSetChanged();
				}
				if (listView != null) {
					listView.onRefreshComplete();
				}
			}
		});
	}
}
