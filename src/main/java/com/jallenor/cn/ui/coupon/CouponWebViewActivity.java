/*
 * Shows a web page in sale mode (flag 1) or coupon mode (flag 3), chosen by an intent extra.
 * onCreate registers a broadcast receiver, an RxBus subscription and an EventBus subscriber. It
 * then calls initViews, which sets up the WebView and calls gainDatas. gainDatas either loads an
 * app-link URL directly or asks the server for the page URL, and both routes go through
 * method_loadUrl. method_loadUrl keeps same-host links inside the WebView, hands other hosts to
 * the system, toggles the cart icon and hides the loading indicators. A JavaScript bridge named
 * "Android" lets the page navigate, open products, add to the cart and request login.
 */
package com.jallenor.cn.ui.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.CloseCurtActivity;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.AfterListener;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.ShopCartActivity;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.utils.ZoomImageAnimUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

@SuppressLint("JavascriptInterface")
@SuppressWarnings("deprecation")
public class CouponWebViewActivity extends ErrorActivity {

	/** 1: 特卖页面, 3: 优惠券页面 */
	private int webViewFlag = 0;

	/** web类缓冲 */
	private ProgressHUD progressHUDOut;
	/** 横向水平进度条进度 */
	private ProgressBar progressbarTop;

	private WebView webView;
	private TextView textviewTotalNumberinwebtemai;
	private FrameLayout layoutNumberdetailTemai;

	private Session mSession;

	/**
	 * When non-empty, getServerDatas appends the token and login state to this URL and loads it
	 * with no server round trip. It stays null if there are no extras, which TextUtils.isEmpty
	 * treats as empty.
	 */
	private String hasAppLink;

	/**
	 * Host of the last URL given to method_loadUrl. shouldOverrideUrlLoading compares each
	 * navigation against it, ignoring case, to decide whether the link stays in this WebView.
	 */
	private String loadedHost;
	
	/**
	 * Kept so onDestroy can unsubscribe; otherwise the stream would keep a reference to this
	 * finished activity.
	 */
	Subscription rxSubscription;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.couponwebviewactivity);
		// Extras are read before initTopBar and initViews because the title, icons and request URL
		// all branch on webViewFlag.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			webViewFlag = b.getInt("extra_webview_flag", 0);
			hasAppLink = b.getString("extra_temai_applink", "");
		}
		registerBroadcast();
		mSession = Session.get(this);
		mSession.setAdvToCouponWebView(false);
		initTopBar();
		initloading();
		webView = (WebView) findViewById(R.id.webview);
		// Finishes this screen when any publisher posts a CloseCurtActivity whose message is 271;
		// other messages are ignored.
		rxSubscription = RxBus.getInstance().toObserverable(CloseCurtActivity.class).subscribe(new Subscriber<CloseCurtActivity>() {
			
			@Override
			public void onNext(CloseCurtActivity closecurtactivity) {
				if (closecurtactivity.getMessage() == 271) {
					if (!isFinishing()) {
						finish();
					}
				}
			}
			
			@Override
			public void onError(Throwable e) {
				
			}
			
			@Override
			public void onCompleted() {
				
			}
		});
		// The isRegistered check avoids a second registration, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Runs last because findWebView needs the WebView field and the session already set.
		initViews();
	}

	// =======广播接收者=========
	private BroadcastReceiver broadcastReceiverWeb = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String aciton = intent.getAction();
			if (!TextUtils.isEmpty(aciton)) {
				if (TextUtils.equals(aciton, "finish.shopdetail.activity")) {
					if (!isFinishing()) {
					  CouponWebViewActivity.this.finish();
					}
				} else if (TextUtils.equals(aciton, "refresh.webview")) {
					if (!isFinishing()) {
						CouponWebViewActivity.this.gainDatas();
					}
				}
			}
		}
	};

	/** 注册广播 */
	private void registerBroadcast() {
		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish.shopdetail.activity");
		intentFilter.addAction("refresh.webview");
		registerReceiver(broadcastReceiverWeb, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In sale mode the badge is refreshed on each resume, so counts changed on other screens
		// show here. The badge view is only assigned in showIcon, so before the first page
		// finishes, method_shopcart receives null and does nothing.
		if (webViewFlag == 1) {
			method_shopcart(textviewTotalNumberinwebtemai);
		} else if (webViewFlag == 3) {
			
		}
		if (webView != null) {
			// Resumes the page's processing that onPause suspended, keeping the WebView in step
			// with the activity lifecycle.
			webView.onResume();
		}
		LogUtils.d("itchen--onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * Dismisses the page-loading HUD if it is showing and drops the reference. Repeated calls, and
	 * later progress callbacks, then find null and skip it.
	 */
	private void dismissDialog() {
		if (progressHUDOut != null) {
			if (progressHUDOut.isShowing()) {
				progressHUDOut.dismiss();
			}
			progressHUDOut = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissDialog();
	}

	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin) {
		// Value 257 rebuilds the page through initViews. Value 270 opens the cart; it is the flag
		// the cart icon passes to intentToLogin when the user is logged out.
		int action = eventLogin.getMsg();
		
		if (action == 257) { 
			initViews();
		} else if (action == 270) {
			method_ToShopCart();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registrations in onCreate so events and broadcasts
		// stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this); 
		if (broadcastReceiverWeb != null) {
			unregisterReceiver(broadcastReceiverWeb);
		}
		dismissDialog();
		// Nulling the field after destroy makes method_back take its plain finish branch.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
        if (rxSubscription != null && !rxSubscription.isUnsubscribed()) {
            rxSubscription.unsubscribe();
        }
	}

	/**
	 * The title follows webViewFlag, and the right button is hidden. Both the back icon and its
	 * surrounding layout get ClickEvent, so either one triggers method_back.
	 */
	private void initTopBar() {
		String navTitle = "详细信息";
		if (webViewFlag == 1) {
			navTitle = "特卖";
		} else if (webViewFlag == 3) {
			navTitle = "优惠券";
		}
		TopBar.createTopBar(this, new View[] { findViewById(R.id.top_bar_back), findViewById(R.id.top_bar_titlemiddle),
				findViewById(R.id.buttonRight) }, new int[] { View.VISIBLE, View.VISIBLE, View.GONE }, navTitle);
		ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
	}
	
	/**
	 * Steps back through WebView history first. Only when no history remains does it run isAdvBack
	 * and close the screen.
	 */
	private void method_back() {
		if (webView != null) {
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				isAdvBack();
				if (!isFinishing()) {
			      finish();
				}
			}
		} else {
			finish();
		}
	}
	
	/**
	 * When the session marks that this screen was reached through the adv path, the mark is
	 * cleared before starting the home tab with loginkey 251. The redirect therefore fires once,
	 * even if back is pressed again.
	 */
	private void isAdvBack() {
		if (mSession.isAdvToCouponWebViewProce()) {
			mSession.setAdvToCouponWebViewProce(false);
			Intent intentToHome = new Intent();
			intentToHome.setClass(CouponWebViewActivity.this, HomeTabActivity.class);
			intentToHome.putExtra("loginkey", 251);
			startActivity(intentToHome);
		}
	}

	/** 购物车 */
	private void method_ToShopCart() {
		Intent intentToShopCart = new Intent();
		intentToShopCart.setClass(CouponWebViewActivity.this, ShopCartActivity.class);
		startActivity(intentToShopCart);
	}

	@Override
	public void initViews() {
		if (CommUtils.isNetworkAvailable(this)) {
			findWebView();
			gainDatas();
		} else {
			netWorkError();
		}
	}
	
	/**
	 * The host is recorded before loading so the first link check already has it. The clients are
	 * set again on every call, replacing the previous ones.
	 */
	private void method_loadUrl(String H5Url) {
		if (!TextUtils.isEmpty(H5Url)) {
			loadedHost = Uri.parse(H5Url).getHost();
			webView.loadUrl(H5Url);
		} else {
			netWorkError();
		}
		webView.setWebViewClient(new WebViewClient(){
			// Every branch returns true, so the WebView never navigates by itself. Same-host URLs
			// are loaded explicitly, and a host differing only in case still counts as the same.
			// Other hosts go to an ACTION_VIEW intent, and if no app can handle it the link is
			// dropped silently.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
					Uri uri = Uri.parse(url);
					if (loadedHost != null && loadedHost.equalsIgnoreCase(uri.getHost())) {
						view.loadUrl(url);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						} catch (ActivityNotFoundException e) {
						}
					}
				} else {
					netWorkError();
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// URLs containing this marker hide the cart icon; every other finished page calls
				// showIcon, which decides by mode.
				if (url.contains("tmztxg")) {
					hideIcon();
				} else {
					showIcon();
				}
			}
			
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar's max was set to 100 in findWebView, so progress maps directly onto it.
				progressbarTop.setProgress(newProgress);
				if (newProgress != 0) {
					// At 100, the HUD created by findWebView is closed and released, and the top
					// progress bar is hidden.
					if (newProgress == 100) {
						if (progressHUDOut != null) {
							if (progressHUDOut.isShowing()) {
								progressHUDOut.dismiss();
							}
							progressHUDOut.cancel();
							progressHUDOut = null;
						}
						progressbarTop.setVisibility(View.GONE);
					}
				}
			}
			
		});
	}
	
	/**
	 * In sale mode the cart button becomes visible and clickable while the count stays hidden
	 * until method_shopcart finds a positive total. This method also assigns the badge view used
	 * by onResume and addToShopCart. In coupon mode the button is hidden and made inert.
	 */
	private void showIcon() {
		if (webViewFlag == 1) {
			layoutNumberdetailTemai = (FrameLayout) findViewById(R.id.layoutnumberdetailtemai);
			layoutNumberdetailTemai.setVisibility(View.VISIBLE);
			layoutNumberdetailTemai.setOnClickListener(new ClickEvent());
			textviewTotalNumberinwebtemai = (TextView) findViewById(R.id.textviewTotalNumberinwebtemai);
			textviewTotalNumberinwebtemai.setVisibility(View.GONE);
			method_shopcart(textviewTotalNumberinwebtemai);
		} else if (webViewFlag == 3) {
			layoutNumberdetailTemai = (FrameLayout) findViewById(R.id.layoutnumberdetailtemai);
			layoutNumberdetailTemai.setVisibility(View.GONE);
			layoutNumberdetailTemai.setClickable(false);
			layoutNumberdetailTemai.setPressed(false);
			layoutNumberdetailTemai.setFocusable(false);
		}
	}
	
	/**
	 * Only sale mode is changed; in coupon mode the icon keeps the hidden state showIcon gave it.
	 */
	private void hideIcon() {
		if (webViewFlag == 1) {
			layoutNumberdetailTemai = (FrameLayout) findViewById(R.id.layoutnumberdetailtemai);
			layoutNumberdetailTemai.setVisibility(View.GONE);
			layoutNumberdetailTemai.setClickable(false);
			layoutNumberdetailTemai.setPressed(false);
			layoutNumberdetailTemai.setFocusable(false);
		}
	}

	/**
	 * Replaces any earlier HUD with a fresh one. It is closed by onProgressChanged at 100, by
	 * dismissDialog on stop, or by the server callbacks. The bridge is registered under the name
	 * Android, so page script calls these methods on a global Android object.
	 */
	private void findWebView() {
		dismissDialog();
		progressHUDOut = CommUtils.waitingDialog(this);
		if (progressbarTop != null) {
			progressbarTop = null;
		}
		progressbarTop = (ProgressBar) findViewById(R.id.progressbartop);
		progressbarTop.setMax(100);

		webView.requestFocus();

		CommUtils.SetWebView(CouponWebViewActivity.this, CouponWebViewActivity.this, webView, false);

		webView.addJavascriptInterface(getHtmlObject(), "Android");
		
	}

	/**
	 * Bridge methods are called on a WebView background thread, so each one that touches views or
	 * starts activities first moves to the UI thread with runOnUiThread.
	 */
	private Object getHtmlObject() {
		Object inserObj = new Object() {
			@JavascriptInterface
			public void methodToHome() {
				CouponWebViewActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Intent intentToHome = new Intent();
						intentToHome.setClass(CouponWebViewActivity.this, HomeTabActivity.class);
						intentToHome.putExtra("loginkey", 252);
						startActivity(intentToHome);
						CouponWebViewActivity.this.finish();
					}
				});
			}
			
			@JavascriptInterface
			public void methodToMine() {
				CouponWebViewActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Intent intentToMine = new Intent();
						intentToMine.setClass(CouponWebViewActivity.this, HomeTabActivity.class);
						intentToMine.putExtra("loginkey", 253);
						startActivity(intentToMine);
						CouponWebViewActivity.this.finish();
					}
				});
			}

			@JavascriptInterface
			public void methodToProductDetail(final String productId, final String storeNumber, final String productName) {
				CouponWebViewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShopGoodsBean shopGoodsBean = new ShopGoodsBean();
						if (!TextUtils.isEmpty(productId)) {
							shopGoodsBean.setProductId(productId);
						}
						if (!TextUtils.isEmpty(productName)) {
							shopGoodsBean.setProductName(productName);
						}
						if (!TextUtils.isEmpty(storeNumber)) {
							shopGoodsBean.setStoreNumber(Integer.parseInt(storeNumber));
						}
						CommUtils.intentToDetail(CouponWebViewActivity.this, shopGoodsBean, "");
					}
				});
			}

			@JavascriptInterface
			public void addToShopCart(final String _productId, final int _storeNumber,final int isBigShopProduct) {
				// The fast-click check runs on the bridge thread before posting, so calls in quick
				// succession, as judged by DoubleClickListener, are dropped. After a successful
				// add, sale mode refreshes the badge and animates it.
				if (!DoubleClickListener.isFastDoubleClick()) {
					CouponWebViewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (CommUtils.isNetworkAvailable(CouponWebViewActivity.this)) {
								CommUtils.MethodAddListener(CouponWebViewActivity.this, _productId, isBigShopProduct, _storeNumber, mSession, new AfterListener() {
									@Override
									public void afterListener(Session session) {
										if (webViewFlag == 1) {
										    if (textviewTotalNumberinwebtemai != null) {
										      method_shopcart(textviewTotalNumberinwebtemai);
										      ZoomImageAnimUtils.zoomImage(textviewTotalNumberinwebtemai);
										    }
										} else if (webViewFlag == 3) {
										}
									}
								});
							} else {
								CommUtils.displayToastShort(CouponWebViewActivity.this, "网络连接失败，请稍后重试");
							}
						}
					});
				}
			}
			
			@JavascriptInterface
			public void methodToLogin() {
				CouponWebViewActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						boolean isloginFlag = mSession.isLogin();
						if (!isloginFlag) {
							CommUtils.intentToLogin(CouponWebViewActivity.this, 254);
						}
					}
				});
			}
			
		};

		return inserObj;
	}

	/**
	 * The Handler binds to the calling thread's looper, so the update runs after the current
	 * message. Totals map as: 5 → "5", 100 or more → "99+", 0 → hidden with the background
	 * cleared, negative → hidden with the background kept. The background is only set on a
	 * GONE-to-VISIBLE change.
	 */
	private void method_shopcart(final TextView textviewNumber) {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (textviewNumber != null) {
					int quantity = mSession.getTotalNumber();
					if(quantity > 0) {
						if (textviewNumber.getVisibility() == View.GONE) {
							textviewNumber.setVisibility(View.VISIBLE);
							// setBackground exists from API 16; older devices use the deprecated
							// setBackgroundDrawable with the same drawable.
							if (Build.VERSION.SDK_INT >= 16) {
								Drawable drawable1 = getResources().getDrawable(R.drawable.shoppingcaricon);
								textviewNumber.setBackground(drawable1);
							} else {
								Drawable drawable2 = getResources().getDrawable(R.drawable.shoppingcaricon);
								textviewNumber.setBackgroundDrawable(drawable2);
							}
						}
						if (quantity >= 100) {
							textviewNumber.setText("99+");
						} else {
							textviewNumber.setText(String.valueOf(quantity));
						}
					} else if(quantity == 0) {
						if (textviewNumber.getVisibility() == View.VISIBLE) {
							textviewNumber.setVisibility(View.GONE);
							if (Build.VERSION.SDK_INT >= 16) {
								textviewNumber.setBackground(null);
							} else {
								textviewNumber.setBackgroundDrawable(null);
							}
						}
					} else {
						if (textviewNumber.getVisibility() == View.VISIBLE) {
							textviewNumber.setVisibility(View.GONE);
						}
					}
				}
			}
			
		});
	}
	

	@Override
	public void gainDatas() { 
		if (CommUtils.isNetworkAvailable(CouponWebViewActivity.this)) {
			getServerDatas();
		} else {
			netWorkError();
		}
	}

	/**
	 * For shop id 12 in sale mode while logged out, with no app link, the URL is the
	 * special-products page followed by "12/0". Coupon mode appends "/shopId/parentId" to the
	 * coupon page.
	 */
	private void getServerDatas() {
		String requestUrl = "";
		if (webViewFlag == 1) {
			String shopinfoid = mSession.getShopId();

			boolean isLogin = mSession.isLogin();
			if (!TextUtils.isEmpty(hasAppLink)) {
				String userToken = PreferenceManager.getInstance().getSaveStringData("P_token", "");
				String lastWebUrl;
				if (isLogin) {
					// The parameters are joined with "&" only, so the link must already contain a
					// query string for them to be read as parameters.
					lastWebUrl = hasAppLink + "&userToken=" + userToken + "&isLogin=1";
				} else {
					lastWebUrl = hasAppLink + "&userToken=" + userToken + "&isLogin=0";
				}
				method_loadUrl(lastWebUrl);
				// Returning here skips both the HTTP request and its HUD.
				return;
			} else {
				if (isLogin) {
					requestUrl = Constants.getInstance().getSpecialProductsPage() + shopinfoid + "/1";
				} else {
					requestUrl = Constants.getInstance().getSpecialProductsPage() + shopinfoid + "/0";
				}
			}
		} else if (webViewFlag == 3) {
			requestUrl = Constants.getInstance().getCouponPage() + "/" + mSession.getShopId() + "/" + mSession.getParentId();
		}

		// This HUD belongs to the request alone and checkDialog closes it in every callback. Each
		// callback also runs dismissDialog, which drops the HUD from findWebView.
		final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(CouponWebViewActivity.this, requestUrl, new JsonHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				CommUtils.checkDialog(CouponWebViewActivity.this, progressHUD);
				CouponWebViewActivity.this.netWorkError();
				dismissDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				CommUtils.checkDialog(CouponWebViewActivity.this, progressHUD);
				CouponWebViewActivity.this.netWorkError();
				dismissDialog();
				if (errorResponse != null) {
					CommUtils.OnFailure(CouponWebViewActivity.this, CouponWebViewActivity.this,
							statusCode, errorResponse, 0, 0, "");
				}
				CommUtils.OnFailFiveHundred(CouponWebViewActivity.this, statusCode);
				// timeStart lets timeOutHandler judge the elapsed time of the failed request.
				timeOutHandler(timeStart, statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				CommUtils.checkDialog(CouponWebViewActivity.this, progressHUD);
				loadingGone();
				dismissDialog();
				if  (response != null) {
					SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
					if  (singleObjectTools != null) {
						// Only code "200" with non-empty data loads a page. Any other code leaves
						// the screen with its indicators already cleared and no page loaded.
						if (TextUtils.equals(singleObjectTools.getCode(), "200")) {
							String weburl = singleObjectTools.getData();
							if (!TextUtils.isEmpty(weburl)) {
								method_loadUrl(weburl);
							} else {
								netWorkError();
							}
						}
					}
				}
			}
			
		});
	}

	/**
	 * Ignores clicks that DoubleClickListener flags as too fast. The cart icon opens the cart when
	 * logged in; otherwise it starts login with flag 270, which onEventMainThreadEventLogin
	 * answers by opening the cart.
	 */
	private class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!DoubleClickListener.isFastDoubleClick()) {
			 switch (v.getId()) {
			 case R.id.layoutbuttonback:
				 method_back();
				 break;
			 case R.id.top_bar_back:
				 method_back();
				 break;
			 case R.id.layoutnumberdetailtemai:
					if (mSession.isLogin()) {
						method_ToShopCart();
					} else {
						CouponWebViewActivity.intentToLogin(CouponWebViewActivity.this, 270);
					}
				 break;
			 }
			}
		}
	}
	
	/** 无数据View点击重新加载 */
	@Override
	public void onClickNodata(View v) {
		// initViews runs whether or not the network is back. If it is still offline, initViews
		// shows the error view again.
		if (CommUtils.isNetworkAvailable(this)) {
			loadingGone();
		} 
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors method_back. When there is no WebView history, it falls through to super after
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(webView.canGoBack()){
				webView.goBack();
				return true;
			} else {
				isAdvBack();
				if (!isFinishing()) {
			      finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** APP登录方法 */
	public static final void intentToLogin(Activity activity, int indexFlag) {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		Bundle bunele = new Bundle();
		bunele.putInt("extra_login_index_flag", indexFlag);
		intent.putExtras(bunele);
		activity.startActivity(intent);
	}
}
