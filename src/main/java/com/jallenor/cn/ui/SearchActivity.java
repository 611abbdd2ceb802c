/*
 * Product search screen. A keyword from the EditText, sent by the IME search or Enter key or by
 * the search button, is posted to the server, and the results fill mDataResources, which
 * ShopDetailGridAdapter shows in a pull-to-refresh grid. Pull-down reloads from the first page,
 * and pull-up asks for the next window of twenty. fromPageNum, pageSize and productInfoIdPass are
 * shared across requests: gainDatas resets the range, and a successful response commits the
 * requested range and records the last product id. A productInfoIdPass of "-1" marks a fresh
 * search whose results replace the list. The cart badge is refreshed on resume and whenever the
 * adapter reports a cart change.
 */
package com.jallenor.cn.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.SearchTools;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.shopcart.ShopDetailGridAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.ZoomImageAnimUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

public class SearchActivity extends ErrorActivity {
	private ImageView imageViewDelete;
	private EditText editTextSearchProduct;
	private TextView textviewTotalNumber;
	/** 两个布局红绿Button背景 */
	private RelativeLayout layoutButtonBackTop, layoutRightSure;
	private PullToRefreshGridView mGridView;
	private ShopDetailGridAdapter shopDetailGridAdapter;
	/**
	 * Passed to the adapter in initViews. It is only changed in place with clear and addAll,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<ShopGoodsBean> mDataResources = new ArrayList<ShopGoodsBean>();
	private Session mSession;
	/**
	 * gainDatas resets these to 0/20, and each successful pull-up adds 20 to both. Page two asks for
	 * fromPageNum 20, pageSize 40; page three for 40/60.
	 */
	private int fromPageNum = 0;
	private int pageSize = 20;
	/**
	 * Holds "-1" for a fresh search, which makes onSuccess clear the list. Otherwise it holds the
	 * productId of the last item received, so later pages are appended.
	 */
	private String productInfoIdPass = "-1";
	/**
	 * At most one waiting dialog is kept, and dissMissSearch releases it before a new one is
	 * created.
	 */
	private ProgressHUD progressHUDSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTopBars and initViews, because both look up views by
		// id.
		setContentView(R.layout.searchactivity);
		/** 辅助功能类Session */
		mSession = Session.get(this);
		/**标题栏*/
		initTopBars();
		/** 加载 */
		initloading();
		/**View初始化*/
		initViews();
	}

	/***
	 * @Title initTopBars
	 * @Description 标题栏
	 */
	private void initTopBars() {
		layoutButtonBackTop = (RelativeLayout) findViewById(R.id.layoutbuttonbacktop);
		layoutButtonBackTop.setOnClickListener(new ClickEvent());
		imageViewDelete = (ImageView) findViewById(R.id.imageViewDelete);
		imageViewDelete.setOnClickListener(new ClickEvent());
		layoutRightSure = (RelativeLayout) findViewById(R.id.layoutrightsure);
		layoutRightSure.setOnClickListener(new ClickEvent());
		editTextSearchProduct = (EditText) findViewById(R.id.editTextSearchProduct);
		// Makes the soft keyboard show a search action, which the listener below handles.
		editTextSearchProduct.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editTextSearchProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event can be null for IME actions, so a hardware Enter key is checked only when
				// an event is present.
				final boolean editCommitFlag = actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
				if (editCommitFlag) {
					observalbeSearch();
					// Returning true consumes the action so the editor does not handle it further.
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void observalbeSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the search starts.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final String curKeyWords = editTextSearchProduct.getText().toString().trim();
		// Marks this as a fresh search, so the response replaces the current results.
		productInfoIdPass = "-1";
		// With no scheduler, Observable.just emits synchronously, so gainSearch runs immediately
		// on this thread.
		Observable.just(curKeyWords).subscribe(new Action1<String>() {
			@Override
			public void call(String t) {
				gainSearch(t, true);
			}
		});
	}

	/**执行点击搜索
	 * @param _curKeyWords
	 * @param showprogressflag
	 */
	private void gainSearch(final String _curKeyWords, final boolean showprogressflag) {
		// Only the passed keyword's emptiness is checked here. gainDatas reads the EditText again
		// itself.
		if (TextUtils.isEmpty(_curKeyWords)) {
			String message = "请输入商品关键字~";
			CommUtils.displayToastShort(this, message);
		} else {
			gainDatas();
		}
	}

	private void method_ToShopCart() {
		// The cart request is recorded in the session, and then this screen closes.
		mSession.setClickShopCart(true);
		if (!isFinishing()) {
			finish();
		}
	}

	private void method_back() {
		if (null != editTextSearchProduct) {
			// Hides the soft keyboard before closing the screen.
			CommUtils.hideIM(SearchActivity.this, editTextSearchProduct);
		}
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge, so it shows the session total after returning from another screen.
		method_shopcart(textviewTotalNumber);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initViews() {
		ImageView imageViewShopCartDetail = (ImageView) findViewById(R.id.imageViewshopcartdetailinsearch);
		imageViewShopCartDetail.setOnClickListener(new ClickEvent());
		textviewTotalNumber = (TextView) findViewById(R.id.textviewTotalNumberinDetail);
		// The badge starts hidden, and method_shopcart then shows it if the total is above zero.
		textviewTotalNumber.setVisibility(View.GONE);
		method_shopcart(textviewTotalNumber);
		mGridView = (PullToRefreshGridView) findViewById(R.id.refreshlistviewsearchproduct);
		shopDetailGridAdapter = new ShopDetailGridAdapter(this, SearchActivity.this, mDataResources);
		mGridView.getRefreshableView().setAdapter(shopDetailGridAdapter);
		// Runs after the adapter changes the cart: it updates the badge count and animates it.
		shopDetailGridAdapter.setShopGoodGridListener(new ShopDetailGridAdapter.ShopGoodGridListener() {

			@Override
			public void callBack(String goodId) {
				method_shopcart(textviewTotalNumber);
				ZoomImageAnimUtils.zoomImage(textviewTotalNumber);
			}
		});
		// BOTH enables pull-down (reload) and pull-up (next page).
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		/**设定Pull下拉Label说明文案*/
		ILoadingLayout startLoading = mGridView.getLoadingLayoutProxy(true, false);
		startLoading.setPullLabel("下拉刷新");
		startLoading.setRefreshingLabel("正在加载...");
		startLoading.setReleaseLabel("释放即可刷新");
		/**设定Pull上拉Label说明文案*/
		ILoadingLayout endLoading = mGridView.getLoadingLayoutProxy(false, true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("正在加载...");
		endLoading.setReleaseLabel("释放即可加载");
		/**上拉下啦监听*/
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down is treated as a fresh search, so onSuccess clears the list before
				// adding results.
				productInfoIdPass = "-1";
				/**适配器数据集清空Pull下拉请求的时候*/
				if (null != shopDetailGridAdapter) {
					shopDetailGridAdapter.clearData();
				}
				if (null != mGridView) {
					// The work is posted so it runs after the current refresh callback returns, on
					// the UI thread.
					mGridView.post(new Runnable() {
						@Override
						public void run() {
							if (CommUtils.isNetworkAvailable(SearchActivity.this)) {
								gainDatas();
							} else {
								netWorkError();
							}
						}
					});
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (null != mGridView) {
					mGridView.post(new Runnable() {
						@Override
						public void run() {
							if (CommUtils.isNetworkAvailable(SearchActivity.this)) {
								final String keyWords = editTextSearchProduct.getText().toString().trim();
								final String shopid = mSession.getShopId();
								// fromPageNum and pageSize are not advanced here, only in
								// onSuccess, so a failed pull-up sends the same numbers when
								// retried.
								gainServerDatas(keyWords, shopid, fromPageNum + 20, pageSize + 20, productInfoIdPass);
							} else {
								netWorkError();
							}
						}
					});
				}
			}
		});
	}

	/**商品的总计
	 * @param textviewNumber*/
	private final void method_shopcart(TextView textviewNumber) {
		/**更新数据*/
		int quantity = mSession.getTotalNumber();
		// A count of zero or less hides the badge. 100 or more shows
		// "99+".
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
	public void gainDatas() {
		// When offline, the list is left untouched and the error view is shown instead.
		if (CommUtils.isNetworkAvailable(this)) {
			if (!mDataResources.isEmpty()) {
				// Old results are cleared before the new request is sent.
				mDataResources.clear();
			}
			final String keyWords = editTextSearchProduct.getText().toString().trim();
			if (TextUtils.isEmpty(keyWords)) {
				String message = "请输入商品关键字~";
				CommUtils.displayToastShort(this, message);
				if (null != mGridView) {
					// No request will be sent, so the pull-to-refresh animation is ended here.
					mGridView.onRefreshComplete();
				}
			} else {
				String shopId = mSession.getShopId();
				// Resets paging to the first window, 0 and 20.
				fromPageNum = 0;
				pageSize = 20;
				gainServerDatas(keyWords, shopId, fromPageNum, pageSize, productInfoIdPass);
			}
		} else {
			netWorkError();
		}
	}

	private class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks are ignored whenever isFastDoubleClick returns true.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
					case R.id.imageViewDelete://点击Delete
						if (null != editTextSearchProduct) {
							// Only the text is cleared, and the grid keeps its current results.
							editTextSearchProduct.setText("");
						}
						break;
					case R.id.layoutbuttonbacktop:/**点击返回上一级*/
						method_back();
						break;
					case R.id.layoutrightsure:/**点击搜索操作*/
						observalbeSearch();
						break;
					case R.id.imageViewshopcartdetailinsearch:/**进入购物车*/
						method_ToShopCart();
						break;
				}
			}
		}
	}

	/**
	 * Dismisses the dialog if it is showing, cancels it and drops the reference. Once the
	 * reference is null, further calls do nothing.
	 */
	private void dissMissSearch() {
		if (null != progressHUDSearch) {
			if (progressHUDSearch.isShowing()) {
				progressHUDSearch.dismiss();
			}
			progressHUDSearch.cancel();
			progressHUDSearch = null;
		}
	}

	private void gainServerDatas(final String _keyword, final String _shopInfoId, final int _fromPageNum, final int _pageSize, final String _productInfoId) {
		String requestUrl = Constants.getInstance().getSearchProductList201();
		// The request body carries four keys: keyword, shop id, start offset and page size.
		Map<String, Object> jsonobject = new HashMap<String, Object>();
		jsonobject.put("keyWord", _keyword);
		jsonobject.put("shopInfoId", _shopInfoId);
		jsonobject.put("fromPageNum", _fromPageNum);
		jsonobject.put("pageSize", _pageSize);
		// Any earlier dialog is closed first, so overlapping requests still leave one dialog.
		dissMissSearch();
		progressHUDSearch = CommUtils.waitingDialog(this);
		// Start time used by timeOutHandler to decide whether a failure was a connect timeout.
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendJsonParamsShopCart(SearchActivity.this, requestUrl, jsonobject, new JsonHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dissMissSearch();
				netWorkError();
				if (null != shopDetailGridAdapter) {
					shopDetailGridAdapter.notifyDataSetChanged();
				}
				if (null != mGridView) {
					mGridView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissMissSearch();
				// Only a 400 response with a JSON body is parsed. With code "-100", an empty list
				// gets the full empty view with image code 223, and a non-empty list gets a toast
				// showing the server's message or a default text.
				if (null != errorResponse && statusCode == 400) {/** 400请求参数异常 */
					SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
					if (null != singleObjectTools) {
						String errorMessage = singleObjectTools.getError();
						if (TextUtils.equals(singleObjectTools.getCode(), "-100") && null != mDataResources) {
							if (mDataResources.isEmpty()) {
								CommUtils.checkCurrently(SearchActivity.this, 223, errorMessage, "目前暂无数据");
							} else {
								if (!TextUtils.isEmpty(errorMessage)) {
									CommUtils.displayToastShort(SearchActivity.this, errorMessage);
								} else {
									CommUtils.displayToastShort(SearchActivity.this, "目前暂无数据");
								}
							}
						}
					}
				}
				// Both calls receive the status code, and each decides from it whether to react.
				timeOutHandler(timeStart, statusCode);
				CommUtils.OnFailFiveHundred(SearchActivity.this, statusCode);
				if (null != shopDetailGridAdapter) {
					shopDetailGridAdapter.notifyDataSetChanged();
				}
				if (null != mGridView) {
					mGridView.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The overlay is hidden for any successful HTTP response, before the body's code
				// is checked.
				loadingGone();
				dissMissSearch();
				if (null != response) {
					SearchTools searchTools = SearchTools.getSearchTools(response.toString());
					if (null != searchTools && TextUtils.equals(searchTools.getCode(), "200")) {
						// The requested range is committed only when the body code is "200". This
						// is how a pull-up moves, for example from 0/20 to 20/40.
						fromPageNum = _fromPageNum;
						pageSize = _pageSize;
						// A fresh search ("-1") clears the list here, so pull-down or a new
						// keyword replaces the results. After a success, productInfoIdPass holds a
						// product id, so pull-up results are appended.
						if (TextUtils.equals(productInfoIdPass, "-1") && null != mDataResources && !mDataResources.isEmpty()) {
							mDataResources.clear();
						}
						ArrayList<ShopGoodsBean> shopGoodsEntitys = (ArrayList<ShopGoodsBean>) searchTools.getData();
						if (null != shopGoodsEntitys) {
							if (!shopGoodsEntitys.isEmpty()) {
								// Stores the last item's id, which also marks the list as no
								// longer a fresh search.
								productInfoIdPass = shopGoodsEntitys.get(shopGoodsEntitys.size() - 1).getProductId();
								mDataResources.addAll(shopGoodsEntitys);
								if (null != shopDetailGridAdapter) {
									shopDetailGridAdapter.notifyDataSetChanged();
								}
								if (null != mGridView) {
									mGridView.onRefreshComplete();
								}
							} else {
								// A page with no items shows the empty-result view with image code
								// 223.
								fillNullDataView("目前暂无数据", 223);
							}
						}
					}
				}
				// Refresh completion is called again at the end to cover the paths above that skip
				// it.
				if (null != mGridView) {
					mGridView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onClickNodata(View v) {
		// Retry reruns the search from the first page using the current text.
		gainDatas();
	}
}
