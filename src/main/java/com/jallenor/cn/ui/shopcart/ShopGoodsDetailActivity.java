/*
 * Shows the goods of one category in a pull-to-refresh grid, loading pages from the server and
 * letting the user add goods to the cart. Paging uses productID as a cursor. It starts at "0",
 * each successful page sets it to the last returned product id, and the next request appends that
 * id to the URL. Pull-down and gainDatas reset the cursor and empty the list shared with the
 * adapter, while pull-up requests the next page from the current cursor. A cart badge mirrors the
 * session's total, and a "finish.shopdetail.activity" broadcast closes the screen.
 */
package com.jallenor.cn.ui.shopcart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.ShopProInfoTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.utils.ZoomImageAnimUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopGoodsDetailActivity extends ErrorActivity {

	/**
	 * Read from the launching intent's extras and null when there are none. It is sent as the
	 * category segment of every list request.
	 */
	private String categoryId;//商品类型的id
	private String categoryTitle;
	private PullToRefreshGridView mGridView;
	/**
	 * The same list object is handed to the adapter, so adding to it or clearing it here changes
	 * what the grid shows after notifyDataSetChanged.
	 */
	private ArrayList<ShopGoodsBean> mDataResources;
	/**
	 * Paging cursor: "0" asks for the first page, and any other value asks for the goods after
	 * that product id.
	 */
	private String productID = "0";
	private ShopDetailGridAdapter shopDetailGridAdapter;
	private TextView textviewTotalNumber;
	private Session mSession;
	/**
	 * Closes this screen when the matching action is broadcast. The isFinishing check avoids
	 * calling finish a second time.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String aciton = intent.getAction();
			if (!TextUtils.isEmpty(aciton)
					&& TextUtils.equals(aciton, "finish.shopdetail.activity")) {
				if (!isFinishing()) {
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before initTopBar because the title comes from them. initViews must
		// create the adapter before gainDatas starts a request that notifies it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopgoodsdetailactivity);
		mDataResources = new ArrayList<ShopGoodsBean>();
		Bundle bunle = getIntent().getExtras();
		if (null != bunle) {
			categoryTitle = bunle.getString("category_title");
			categoryId = bunle.getString("extra_category_id");
		}
		mSession = Session.get(this);
		initTopBar(); // 标题栏UI
		initloading();
		initViews();
		registerBroadcast();
		gainDatas();
	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish.shopdetail.activity");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as this instance.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != broadcastReceiver) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * 初始化标题栏（UI）
	 */

	private void initTopBar() {
		String navTitle = categoryTitle;
		// Visibility 0 is View.VISIBLE, so the back and title views show and the right button is
		// hidden.
		TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_back),
				findViewById(R.id.top_bar_titlemiddle),
				findViewById(R.id.buttonRight)}, new int[]{0, 0, View.GONE},
				navTitle);
		ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.back));
		findViewById(R.id.layoutbuttonback).setOnClickListener(
				new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
	}

	private final class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Taps that come too soon after the previous one are dropped, so a double tap cannot
			// finish the screen twice.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (view.getId()) {
					case R.id.layoutbuttonback:
						method_back();
						break;
					case R.id.top_bar_back:
						method_back();
						break;
					case R.id.imageViewshopcartdetail:
						method_ToShopCart();
						break;
					default:
						break;
				}
			}
		}
	}

	private void method_ToShopCart() {
		//标记需要跳转到购物车
		mSession.setClickShopCart(true);
		// The session flag is set before finishing, so it remains recorded after this screen
		// closes.
		finish();
	}

	private void method_back() {
		finish();
	}

	@Override
	public void onClickNodata(View v) {
		gainDatas();
	}

	/**
	 * The badge is shown only for a positive total. For example, 42 shows "42", and 100 or more
	 * shows "99+". At zero the view is hidden.
	 */
	private final void method_shopcart(TextView textviewNumber) {
		int quantity = mSession.getTotalNumber();
		if (quantity > 0) {
			textviewNumber.setVisibility(View.VISIBLE);
			if (quantity >= 100) {
				textviewNumber.setText("99+");
			} else {
				textviewNumber.setText(String.valueOf(quantity));
			}
		} else {
			textviewNumber.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the session total each time the screen comes to the front, so the badge follows
		// cart changes made while it was hidden.
		method_shopcart(textviewTotalNumber);
	}


	@Override
	public void initViews() {
		mGridView = (PullToRefreshGridView) this
				.findViewById(R.id.refreshlistviewshopgoods);
		// The adapter and its listener are created only once, even if initViews runs again.
		if (null == shopDetailGridAdapter) {
			shopDetailGridAdapter = new ShopDetailGridAdapter(this, this,
					mDataResources);
			mGridView.setAdapter(shopDetailGridAdapter);
			shopDetailGridAdapter
					.setShopGoodGridListener(new ShopDetailGridAdapter.ShopGoodGridListener() {
						@Override
						public void callBack(String goodId) {
							// Runs after an add completes: it redraws the badge from the session
							// total and animates it.
							method_shopcart(textviewTotalNumber);
							ZoomImageAnimUtils.zoomImage(textviewTotalNumber);
						}
					});
		}
		//购物车
		ImageView imageViewShopCartDetail = (ImageView)
				findViewById(R.id.imageViewshopcartdetail);
		imageViewShopCartDetail.setOnClickListener(new ClickEvent());
		textviewTotalNumber = (TextView) findViewById(R.id.textviewTotalNumberinDetail);
		// The badge starts hidden; method_shopcart then shows it for a positive total.
		textviewTotalNumber.setVisibility(View.GONE);
		method_shopcart(textviewTotalNumber);
		// BOTH enables pull-down for refresh and pull-up for the next page. The two proxies label
		// the top and bottom loading views separately.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLoading = mGridView.getLoadingLayoutProxy(true,
				false);
		startLoading.setPullLabel("下拉刷新");
		startLoading.setRefreshingLabel("正在加载...");
		startLoading.setReleaseLabel("释放即可刷新");
		ILoadingLayout endLoading = mGridView.getLoadingLayoutProxy(false, true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("正在加载...");
		endLoading.setReleaseLabel("释放即可加载");
		mGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The cursor is reset and the shared list cleared before the request, so
						// the first page replaces the grid instead of being appended to it. The
						// request is posted to run on the UI thread after the current pass.
						productID = "0";
						if (null != shopDetailGridAdapter) {
							shopDetailGridAdapter.clearData();
						}
						if (null != mGridView) {
							mGridView.post(new Runnable() {

								@Override
								public void run() {
									if (CommUtils.isNetworkAvailable(ShopGoodsDetailActivity.this)) {
										getServerDatas(categoryId, productID);
									} else {
										netWorkError();
									}
								}
							});

						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-up keeps the cursor, so the request returns the goods after the
						// last loaded product.
						if (null != mGridView) {
							mGridView.post(new Runnable() {

								@Override
								public void run() {
									if (CommUtils.isNetworkAvailable(ShopGoodsDetailActivity.this)) {
										getServerDatas(categoryId, productID);
									} else {
										netWorkError();
									}
								}
							});
						}
					}
				});
	}

	/**
	 * 初始化加载信息
	 */
	@Override
	public void gainDatas() {
		if (CommUtils.isNetworkAvailable(this)) {
			// The list and productID are both reset, so a retry starts again from the first page.
			if (!mDataResources.isEmpty()) {
				mDataResources.clear();
			}
			productID = "0";
			getServerDatas(categoryId, productID);
		} else {
			netWorkError();
		}
	}

	/**
	 * 获取商品列表信息
	 */
	private void getServerDatas(String _shopProCategoryId, String _productID) {
		String shopInfoId = mSession.getShopId();
		// The URL is the list base followed by shop id, category id and cursor, joined by slashes.
		// With shop "12", category "5" and cursor "0", it ends in "12/5/0".
		String requestUrl = Constants.getInstance().getParentShopProductList()
				+ shopInfoId + "/" + _shopProCategoryId + "/" + _productID;
		final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
		// The start time is passed to timeOutHandler in the JSON failure path.
		final long startTime = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(this, requestUrl,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						// Failure with a non-JSON body: the dialog is dismissed, the network error
						// state is shown and the refresh animation ends.
						super.onFailure(statusCode, headers, responseString, throwable);
						CommUtils.checkDialog(ShopGoodsDetailActivity.this, progressHUD);
						netWorkError();
						if (null != shopDetailGridAdapter) {
							shopDetailGridAdapter.notifyDataSetChanged();
						}
						if (null != mGridView) {
							mGridView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						CommUtils.checkDialog(ShopGoodsDetailActivity.this, progressHUD);
						// A 400 response with code "-100" means there are no goods to add. With an
						// empty list, the no-data view is shown. Otherwise a toast shows the
						// server's message or a default text, and the loaded goods stay in place.
						// Other codes and statuses show nothing here beyond the shared handlers
						// below, and a null body shows the no-data view.
						if (errorResponse != null) {
							if (statusCode == 400) {
								SingleObjectTools singleObjectTools = SingleObjectTools
										.getSingleObject(errorResponse.toString());
								if (null != singleObjectTools) {
									String errorMessage = singleObjectTools
											.getError();
									String code = singleObjectTools.getCode();
									if (TextUtils.equals(code, "-100")) {
										// 目前暂无数据
										if (mDataResources.isEmpty()) {
											CommUtils.checkCurrently(
													ShopGoodsDetailActivity.this,
													223,
													errorMessage,
													"目前暂无数据");
										} else {
											if (!TextUtils
													.isEmpty(errorMessage)) {
												CommUtils
														.displayToastShort(
																ShopGoodsDetailActivity.this,
																errorMessage);
											} else {
												CommUtils
														.displayToastShort(
																ShopGoodsDetailActivity.this,
																"目前暂无数据");
											}
										}
									}
								}
							}
						} else {
							CommUtils.checkCurrently(
									ShopGoodsDetailActivity.this,
									223,
									"",
									"目前暂无数据");
						}
						if (null != shopDetailGridAdapter) {
							shopDetailGridAdapter.notifyDataSetChanged();
						}
						if (null != mGridView) {
							mGridView.onRefreshComplete();
						}
						// Both handlers receive the status code after the refresh has ended.
						timeOutHandler(startTime, statusCode);
						CommUtils.OnFailFiveHundred(
								ShopGoodsDetailActivity.this, statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						loadingGone();
						CommUtils.checkDialog(ShopGoodsDetailActivity.this, progressHUD);
						if (response != null) {
							ShopProInfoTools shopProInfoTools = ShopProInfoTools
									.getShopProInfo(response.toString());
							if (null != shopProInfoTools
									&& TextUtils.equals(shopProInfoTools.getCode(),
									"200")) {
								ArrayList<ShopGoodsBean> shopGoodsEntitys = (ArrayList<ShopGoodsBean>) shopProInfoTools
										.getData();
								if (null != shopGoodsEntitys) {
									if (!shopGoodsEntitys.isEmpty()) {
										// The last item's id becomes the next cursor. For example,
										// a page ending with product "305" makes the next pull-up
										// request end in "/305".
										productID = shopGoodsEntitys.get(
												shopGoodsEntitys.size() - 1)
												.getProductId();
										mDataResources
												.addAll(shopGoodsEntitys);
										if (null != shopDetailGridAdapter) {
											shopDetailGridAdapter
													.notifyDataSetChanged();
										}
										if (null != mGridView) {
											mGridView.onRefreshComplete();
										}
									} else {
										// An empty page shows the no-data view and leaves the
										// cursor as it was.
										fillNullDataView(
												"目前暂无数据",
												223);
									}
								}
							}
						}
						// Runs on every success path, so the pull indicator stops even when the
						// code is not "200" or the body is null.
						if (null != mGridView) {
							mGridView.onRefreshComplete();
						}
					}
				});
	}
}
