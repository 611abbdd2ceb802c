/*
 * Shows a web page chosen by the "webviewrequestFlag" extra, which also sets the title bar. For
 * most flags getServerDatas asks the server for the page address, and method_loadUrl then loads
 * it. For "isjumpfrom_morehome" the address comes straight from the "extra_has_applink" extra.
 * Links on the same host as the loaded page stay inside the WebView, and links to other hosts go
 * to an ACTION_VIEW intent. Back first steps through WebView history. When the screen was opened
 * from wallet payment, leaving it can open the unpaid order list, using order tabs fetched in
 * onCreate. A JavaScript bridge named "Android" lets the page load a URL or return home.
 */
package com.jallenor.cn.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.response.TabsEntity;
import com.jallenor.cn.response.TabsTools;
import com.jallenor.cn.ui.usercenter.HelpCenterActivity;
import com.jallenor.cn.ui.usercenter.OrderAutoActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WebviewActivity extends ErrorActivity {
    private WebView webView;
    private Session mSession;
    /**
     * Decides the title, whether the right button shows, and which address getServerDatas
     * requests. A null or unknown flag leaves the title bar unset and loads nothing.
     */
    private String requestFlag;
    /**
     * Only the exact value "isjumpfrompaymentwallet" has an effect: it starts the tab prefetch in
     * onCreate and the unpaid-order redirect on exit.
     */
    private String isJumpFromPayMentWallet;
    /**
     * The "" default holds only when the intent has no extras. Otherwise getString may set null,
     * which the TextUtils.isEmpty checks also treat as absent.
     */
    private String hasAppLink = "";
    private String hasAppLinkTitle = "";

    private String loadedHost;
    /**
     * Filled by getOrderTabsList and sent to OrderAutoActivity only when it is not empty.
     */
    private ArrayList<TabsEntity> mDataResources = new ArrayList<TabsEntity>();
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mSession = Session.get(WebviewActivity.this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            requestFlag = bundle.getString("webviewrequestFlag");
            isJumpFromPayMentWallet = bundle.getString("isjumpfrompaymentwallet");
            hasAppLink = bundle.getString("extra_has_applink");
            hasAppLinkTitle = bundle.getString("extra_has_applink_title");
        }
        initTopBar();
        initloading();
        initViews();
        // The isRegistered check matters because greenrobot EventBus rejects a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(WebviewActivity.this)) {
            EventBus.getDefault().register(WebviewActivity.this);
        }
        if (TextUtils.equals(isJumpFromPayMentWallet, "isjumpfrompaymentwallet")) {
            // The tabs are fetched early so they are ready when the user leaves. If the request
            // has not finished by then, the list is empty and the extra is left out.
            getOrderTabsList();
        }
    }



    /**
     * @Description: (获取订单分页集合)
     */
    private void getOrderTabsList() {
        String requestUrl = Constants.getInstance().getTabList();
        // Both failure callbacks only call super, so a failed request leaves mDataResources as it
        // was.
        HttpUtil.sendNoParamsGet(WebviewActivity.this, requestUrl, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                     TabsTools tabsTools = TabsTools.getTabs(response.toString());
                    if (tabsTools != null) {
                        String code = tabsTools.getCode();
                        // Only the code string "200" counts as success.
                        if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "200")) {
                            ArrayList<TabsEntity> tabsEntities = (ArrayList<TabsEntity>)tabsTools.getData();
                            if (tabsEntities != null && !tabsEntities.isEmpty()) {
                                // The old tabs are cleared only when a new non-empty list has
                                // arrived, so an empty or failed reply keeps the earlier tabs.
                                if (!mDataResources.isEmpty()) {
                                    mDataResources.clear();
                                }
                                mDataResources.addAll(tabsEntities);
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loading dialog is closed when the screen stops, so it is not left over another
        // screen. The field is nulled so later dismissDialogMe calls do nothing.
        if (progressHUDOut != null) {
            if (progressHUDOut.isShowing()) {
                progressHUDOut.dismiss();
            }
            progressHUDOut = null;
        }
    }

    /**
     * @Description: (强制关闭Progress)
     */
    private void dismissDialogMe() {
        // Called from many paths: page progress at 100, request callbacks, findWebView and
        // onDestroy. Nulling the field makes repeat calls harmless.
        if (progressHUDOut != null) {
            if (progressHUDOut.isShowing()) {
                progressHUDOut.dismiss();
                progressHUDOut.cancel();
            }
            progressHUDOut = null;
        }
    }

    /**
     * Screen-wide loading dialog created in findWebView. It is separate from the per-request
     * dialog that method_loadRequst closes through CommUtils.checkDialog.
     */
    private ProgressHUD progressHUDOut;
    private ProgressBar progressbarTop;
    private TextView titleWallet;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadWebView(EventLogin eventLogin) {
        // Only message 257 rebuilds the page. initViews checks the network again and then requests
        // the address or shows the error view.
        if (eventLogin.getMsg() == 257) {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(WebviewActivity.this);
        dismissDialogMe();
        if(webView != null) {
            // The WebView is hidden and destroyed, then nulled, so the null checks in onResume,
            // onPause and onKeyDown skip it.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }

    }

    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!DoubleClickListener.isFastDoubleClick()) {
                switch (view.getId()) {
                    case R.id.layoutbuttonback:
                        method_back();
                        break;
                    case R.id.top_bar_back:
                        method_back();
                        break;
                    // initTopBar attaches this listener to buttonRight only for the
                    // "isjumpfrompartnership" flag, so this case is reached only from that screen.
                    case R.id.buttonRight:
                        Intent intent = new Intent();
                        intent.setClass(WebviewActivity.this, HelpCenterActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * @Description: (初始化标题)
     */
    private void initTopBar() {
        String navTitle ;
        // Each known flag sets the title and the right button's visibility. The right button shows
        // only for partnership and morehome. A flag matching no branch skips createTopBar
        // entirely.
        if (TextUtils.equals(requestFlag, "iscouponurl")) {
            navTitle = "使用规则";
            TopBar.createTopBar(this, new View[] { findViewById(R.id.top_bar_back),
                            findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight) },
                    new int[] { View.VISIBLE, View.VISIBLE, View.GONE }, navTitle);
        } else if (TextUtils.equals(requestFlag, "isfeedbackurl")) {
           navTitle = "意见反馈";
            TopBar.createTopBar(this, new View[] { findViewById(R.id.top_bar_back),
                            findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight) },
                    new int[] { View.VISIBLE, View.VISIBLE, View.GONE }, navTitle);
        } else if (TextUtils.equals(requestFlag, "isjumpfrompartnership")) {
            navTitle = "加盟合作";
            TopBar.createTopBar(this, new View[] { findViewById(R.id.top_bar_back),
                            findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight) },
                    new int[] { View.VISIBLE, View.VISIBLE, View.VISIBLE }, navTitle);
        } else if (TextUtils.equals(requestFlag, "isjumpfromwallet")
                || TextUtils.equals(requestFlag, "isjumpfromwallet_password")
                || TextUtils.equals(requestFlag, "isjumpfromwallet_recharge")) {
            navTitle = "我的钱包";
            TopBar.createTopBar(this, new View[] { findViewById(R.id.top_bar_back),
                            findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight) },
                    new int[] { View.VISIBLE, View.VISIBLE, View.GONE }, navTitle);
            // Kept so onReceivedTitle can replace the wallet title with the page's own title.
            titleWallet = (TextView)findViewById(R.id.top_bar_titlemiddle);
        }  else if (TextUtils.equals(requestFlag, "isjumpfrom_morehome")) {
            // When the link title extra is missing or empty, a fixed default title is used.
            if (TextUtils.isEmpty(hasAppLinkTitle)) {
                navTitle = "详细信息";
            } else {
                navTitle = hasAppLinkTitle;
            }
            TopBar.createTopBar(this, new View[] { findViewById(R.id.top_bar_back),
                            findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight) },
                    new int[] { View.VISIBLE, View.VISIBLE, View.VISIBLE }, navTitle);
        }
        ImageView imageViewBack = ((ImageView) findViewById(R.id.top_bar_back));
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
        // Only partnership turns the right button into a labelled text button with a click
        // handler. For morehome the button is visible but gets no listener here.
        if (TextUtils.equals(requestFlag, "isjumpfrompartnership")) {
            TextView buttonRight = ((TextView) findViewById(R.id.buttonRight));
            buttonRight.setText("客服电话");
            buttonRight.setTextColor(getResources().getColor(R.color.white));
            buttonRight.setOnClickListener(new ClickEvent());
        }
    }

    /**
     * @Description: (处理返回逻辑)
     */
    private void method_backToLogic() {
        // The payment-wallet extra takes priority over requestFlag. For the feedback page, the
        // soft keyboard is hidden so it does not stay open after the activity closes.
        if (TextUtils.equals(isJumpFromPayMentWallet, "isjumpfrompaymentwallet")) {
            method_orderAutoPaymentUnpaid();
        } else if (TextUtils.equals(requestFlag, "isfeedbackurl")) {
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService(WebviewActivity.this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * @Description: (返回)
     */
    private void method_back() {
        // History is used first; the exit logic and finish run only when the WebView cannot go
        // back. webView is assigned in initViews, which runs during onCreate before any tap.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            if (!isFinishing()) {
                method_backToLogic();
                finish();
            }
        }
    }

    /**
     * @Description: (跳转到未支付订单列表)
     */
    private void method_orderAutoPaymentUnpaid() {
        // An empty or null session value skips the redirect entirely. Otherwise the value must be
        // a decimal integer string, because it is parsed into the "minecurstate" extra.
        String unpaidOrder = mSession.getUnpaidOrder();
        if (!TextUtils.isEmpty(unpaidOrder)) {
            Intent intentToOrderPayMent = new Intent();
            intentToOrderPayMent.setClass(WebviewActivity.this, OrderAutoActivity.class);
            Bundle bundlePayMent = new Bundle();
            bundlePayMent.putInt("minecurstate", Integer.parseInt(unpaidOrder));
            if (!mDataResources.isEmpty()) {
                bundlePayMent.putParcelableArrayList("extra_tabsentity", mDataResources);
            }
            intentToOrderPayMent.putExtras(bundlePayMent);
            // The order list is started and this screen finished together. method_back then calls
            // finish again, which the activity tolerates.
            if (!isFinishing()) {
                startActivity(intentToOrderPayMent);
                finish();
            }
        }
    }

    @Override
    public void initViews() {
        // The view is looked up again each time initViews runs, including reloads after login or
        // retry.
        webView = (WebView)findViewById(R.id.webview);
        if (CommUtils.isNetworkAvailable(WebviewActivity.this)) {
            findWebView();
            gainDatas();
        } else {
            netWorkError();
        }
    }

    /**
     * @Description: (设置WebViewClient等属性)
     */
    private void method_loadUrl(String H5Url) {
        // New clients are installed on every load and replace the ones set before.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never follows a link by itself. Same-host links
                // are reloaded through loadUrl, and an empty URL shows the error view.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    if (loadedHost != null && loadedHost.equalsIgnoreCase(uri.getHost())) {
                        view.loadUrl(url);
                    } else {
                        try {
                            // ActivityNotFoundException is swallowed, so a link that no installed
                            // app can handle simply does nothing.
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                } else {
                    netWorkError();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the bar title only for the three wallet flags. An empty
                // title falls back to a fixed wallet label.
                if (TextUtils.equals(requestFlag, "isjumpfromwallet")
                        || TextUtils.equals(requestFlag, "isjumpfromwallet_password")
                        || TextUtils.equals(requestFlag, "isjumpfromwallet_recharge")) {
                    if (titleWallet != null) {
                        if (!TextUtils.isEmpty(title)) {
                            titleWallet.setText(title);
                        } else {
                            titleWallet.setText("电子钱包");
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown on every update and hidden at 100, which also closes the
                // loading dialog. Example: 35 shows the bar at 35 of 100; 100 hides it.
                progressbarTop.setVisibility(View.VISIBLE);
                progressbarTop.setProgress(newProgress);
                if (newProgress == 0) {
                    progressbarTop.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    dismissDialogMe();
                    progressbarTop.setVisibility(View.GONE);
                }
            }
        });
        if (!TextUtils.isEmpty(H5Url)) {
            // The host is recorded before loading, so link checks during this load compare against
            // it. An empty URL shows the error view instead.
            loadedHost = Uri.parse(H5Url).getHost();
            webView.loadUrl(H5Url);
        } else {
            netWorkError();
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
    private void findWebView() {
        // Any earlier dialog is closed before a new one opens, so retries do not stack dialogs.
        dismissDialogMe();
        progressHUDOut = CommUtils.waitingDialog(WebviewActivity.this);
        if (progressbarTop != null) {
            progressbarTop = null;
        }
        progressbarTop = (ProgressBar)findViewById(R.id.progressbartop);
        progressbarTop.setVisibility(View.GONE);
        progressbarTop.setMax(100);
        webView.requestFocus();
        // Settings are applied by CommUtils.SetWebView. The object is then exposed to page scripts
        // as window.Android.
        CommUtils.SetWebView(WebviewActivity.this, WebviewActivity.this, webView, false);
        webView.addJavascriptInterface(getHtmlObject(), "Android");
    }

    /**
     * 定义JS需要调用的方法
     * 被JS调用的方法必须加入@JavascriptInterface注解
     */
    private Object getHtmlObject() {
        // WebView calls these methods on a background thread. Each one therefore posts its work
        // with runOnUiThread, because the WebView and activity must be used on the main thread.
        Object inserObj = new Object() {
            @JavascriptInterface
            public void methodFeedBack(final String loadUrl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(loadUrl);
                    }
                });
            }
            @JavascriptInterface
            public void methodToHome() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         Intent intentToHome = new Intent();
                        intentToHome.setClass(WebviewActivity.this, HomeTabActivity.class);
                        // With FLAG_ACTIVITY_SINGLE_TOP, if HomeTabActivity is already on top it
                        // receives this intent, including the value 252 under "loginkey", instead
                        // of a new instance being created.
                        intentToHome.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentToHome.putExtra("loginkey", 252);
                        if (!isFinishing()) {
                            startActivity(intentToHome);
                            finish();
                        }
                    }
                });
            }
        };
        return inserObj;
    }

    @Override
    public void gainDatas() {
        // The network is checked again here before any request is made.
        if (CommUtils.isNetworkAvailable(WebviewActivity.this)) {
            getServerDatas();
        } else {
            netWorkError();
        }
    }

    /**
     * @Description: (根据requestFlag加载不同url)
     */
    private void getServerDatas() {
        String requestUrl;
        // Every flag except morehome fetches its page address from a Constants getter through
        // method_loadRequst. Morehome loads its extra directly.
        if (TextUtils.equals(requestFlag, "iscouponurl")) {
            requestUrl = Constants.getInstance().getCouponUseRulePage();
            method_loadRequst(requestUrl);
        } else if (TextUtils.equals(requestFlag, "isfeedbackurl")) {
            requestUrl = Constants.getInstance().gotoFeedBackPage();
            method_loadRequst(requestUrl);
        } else if (TextUtils.equals(requestFlag, "isjumpfrompartnership")) {
            requestUrl = Constants.getInstance().getCouponUseRulePage();
            method_loadRequst(requestUrl);
        } else if (TextUtils.equals(requestFlag, "isjumpfromwallet")) {
            requestUrl = Constants.getInstance().walletHome();
            method_loadRequst(requestUrl);
        } else if (TextUtils.equals(requestFlag, "isjumpfromwallet_recharge")) {
            requestUrl = Constants.getInstance().walletRecharge();
            method_loadRequst(requestUrl);
        } else if (TextUtils.equals(requestFlag, "isjumpfromwallet_password")) {
            requestUrl = Constants.getInstance().walletPassword();
            method_loadRequst(requestUrl);
        } else if (TextUtils.equals(requestFlag, "isjumpfrom_morehome")) {
            if (!TextUtils.isEmpty(hasAppLink)) {
                method_loadUrl(hasAppLink);
            } else {
                netWorkError();
            }
        }
    }

    /**
     * @Description: (请求webview地址)
     */
    private void method_loadRequst(String requestUrl) {
        // The dialog and start time are captured per request. The failure path passes the elapsed
        // time and status code to timeOutHandler.
        final ProgressHUD progressHUD = CommUtils.waitingDialog(WebviewActivity.this);
        final long timeStart = System.currentTimeMillis();
        HttpUtil.sendNoParamsGet(WebviewActivity.this, requestUrl, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failure with a plain-text body is always shown as a network error.
                CommUtils.checkDialog(WebviewActivity.this, progressHUD);
                netWorkError();
                dismissDialogMe();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                CommUtils.checkDialog(WebviewActivity.this, progressHUD);
                dismissDialogMe();
                // A JSON error body goes to CommUtils.OnFailure; without one the error view is
                // shown. OnFailFiveHundred and timeOutHandler run in both cases.
                if(errorResponse != null) {
                    CommUtils.OnFailure(WebviewActivity.this, WebviewActivity.this, statusCode,
                            errorResponse, 0, 0, "");
                } else {
                    netWorkError();
                } CommUtils.OnFailFiveHundred(WebviewActivity.this, statusCode);
                timeOutHandler(timeStart, statusCode);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                CommUtils.checkDialog(WebviewActivity.this, progressHUD);
                loadingGone();
                dismissDialogMe();
                if (response != null) {
                    SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
                    // Only code "200" with a non-empty data string loads a page. An empty string
                    // shows the error view, and any other code does nothing further.
                    if (singleObjectTools != null && TextUtils.equals(singleObjectTools.getCode(), "200")) {
                        String weburl = singleObjectTools.getData();
                        if (!TextUtils.isEmpty(weburl)) {
                            method_loadUrl(weburl);
                        } else  {
                            netWorkError();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onClickNodata(View v) {
        // The error view is hidden only when the network is back. initViews then either reloads
        // the page or shows the error view again.
        if (CommUtils.isNetworkAvailable(WebviewActivity.this)) {
            loadingGone();
        }
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back follows method_back: history first, then the unpaid-order redirect and
        // finish. It does not hide the keyboard, and apart from a history step it still falls
        // through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView != null) {
                if(webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    if (!isFinishing()) {
                        if (TextUtils.equals(isJumpFromPayMentWallet, "isjumpfrompaymentwallet")) {
                            method_orderAutoPaymentUnpaid();
                        }
                        finish();
                    }
                }
            } else {
                if (!isFinishing()) {
                    finish();
                }
            }
        } return super.onKeyDown(keyCode, event);
    }
}
