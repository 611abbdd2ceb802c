/*
 * Shows a product's detail page as web content and lets the user change that product's cart
 * quantity from the same screen. onCreate reads the product bean and the origin tag from the
 * intent extras, builds the top bar, then initViews wires the cart controls and asks the server
 * for the page address. getDataFromServer builds its request from the product id, stores the
 * returned stock number back into the bean and hands the address to method_loadUrl. The Session
 * object is shared state for cart counts and navigation flags, read and written by the cart, back
 * and shop-cart paths. onDestroy tears down the WebView, the loading dialog and the pending
 * subscription.
 */
package com.jallenor.cn.ui.shopcart;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.AfterListener;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.response.WebDetailBean;
import com.jallenor.cn.response.WebViewDetailTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.utils.ZoomImageAnimUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * 作用:平常商品 商品详情(H5)
 */
public class WebViewShopDetailActivity extends ErrorActivity {

    /**
     * Cart icon in the bottom bar; a click runs method_ToShopCart through ClickEvent.
     */
    private ImageView  imageViewshopcartdetailinweb;
    /**
     * Kept so onDestroy can unsubscribe the cart-jump stream if it is still active.
     */
    private Subscription _subscriptionWeb;
    /**
     * Shared session holding cart totals, per-product cart entries and the navigation flags this
     * screen reads and clears.
     */
    private Session                   mSession;
    private WebView             webView_show_shop;
    private TextView            textviewTotalNumberinweb;
    private ProgressBar         progressbarTop;
    /**
     * Product id from the intent bean, appended to the detail-page request address; stays null
     * when no bean was passed.
     */
    private String              shopGoodPassId;
    /**
     * Loading indicator shown while the page loads; dismissDialogMe closes it and sets it to null,
     * so it is either showing or null.
     */
    private ProgressHUD         progressHUDOut;//加载 时 菊花
    /**
     * Origin tag from the intent extras; it picks where the cart icon leads and whether cart
     * changes post an EventLogin.
     */
    private String              jumpFromWhere;
    /**
     * Product passed in by the caller; when it is null the plus and minus buttons get no listeners
     * and the item count is never set.
     */
    private ShopGoodsBean       shopGoodsBean;
    private String              title;

    private TextView            tv_shopcart_item_countinweb;//加号 商品
    private ProgressDialog dialogListener;//进度条

    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

            SocializeUtils.safeShowDialog(dialogListener);
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialogListener);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                CommUtils.displayToastShort(WebViewShopDetailActivity.this, "收藏成功");
            } else {
                CommUtils.displayToastShort(WebViewShopDetailActivity.this, "分享成功");
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialogListener);
            CommUtils.displayToastShort(WebViewShopDetailActivity.this, "分享失败");
            if(t != null){
                LogUtils.d("devuser---分享错误日志" + t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialogListener);
            CommUtils.displayToastShort(WebViewShopDetailActivity.this, "分享取消");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initTopBar and initViews look up their views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_shop_all);
        mSession = Session.get(this);
        // Clears the session flag each time this screen is created.
        mSession.setAdvToWebViewShopDetail(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jumpFromWhere = bundle.getString("extra_jumpfrom_where");
            shopGoodsBean = (ShopGoodsBean) bundle.getParcelable("shopgood_bean");
            // Title and id are filled in only when a product bean is present; otherwise both stay
            // null and the top bar falls back to its default title.
            if (shopGoodsBean != null) {
                title = shopGoodsBean.getProductName();
                shopGoodPassId = shopGoodsBean.getProductId();
            }
        }
        // Created here and never shown by this method.
        dialogListener = new ProgressDialog(this);
        // Order matters: initTopBar needs the title read above, and initViews needs shopGoodsBean
        // and shopGoodPassId for its listeners and request address.
        initTopBar();
        initloading();
        initViews();
    }

    private void initTopBar() {
        // Uses the product name as the title when it is non-empty, otherwise the fixed fallback
        // text.
        String navTitle;
        if (!TextUtils.isEmpty(title)) {
            navTitle = title;
        } else {
            navTitle = "详细信息";
        }
        // The visibility array matches the view array by position: back and title are shown, the
        // share layout is hidden.
        TopBar.createTopBar(this,
                new View[]{findViewById(R.id.top_bar_back), findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.layoutShareImage)},
                new int[]{View.VISIBLE, View.VISIBLE, View.GONE}, navTitle);
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        // Both the back layout and the back icon go through ClickEvent, so each tap gets the
        // double-click check and lands in method_back.
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
        RelativeLayout layoutShareImage = (RelativeLayout) findViewById(R.id.layoutShareImage);
        ImageView buttonShareImage = (ImageView) findViewById(R.id.buttonShareImage);
        buttonShareImage.setVisibility(View.VISIBLE);
        buttonShareImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_share));
        layoutShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Shared click handler. A new instance is attached per view; it holds no state and dispatches
     * on the clicked view's id.
     */
    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps that come too soon after the previous one, as judged by DoubleClickListener,
            // are dropped so one gesture cannot finish the screen or start the home screen twice.
            if (!DoubleClickListener.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.layoutbuttonback:// 返回
                        method_back();
                        break;
                    case R.id.top_bar_back:// 返回
                        method_back();
                        break;
                    case R.id.imageViewshopcartdetailinweb://购物车
                        method_ToShopCart();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    private void method_share() {//分享
        UMImage image = new UMImage(this, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1492148652057&di=e8f40ab71b70771b0e509b4f57f32314&imgtype=0&src=http%3A%2F%2Fimgsrc.baidu.com%2Fbaike%2Fpic%2Fitem%2Fa50f4bfbfbedab64d9546f70f436afc379311e5f.jpg ");

        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        image.compressFormat = Bitmap.CompressFormat.PNG;

        //Web类型
        UMWeb web = new UMWeb("https://wsq.umeng.com/");
        web.setTitle("web测试devuser标题内容");
        web.setThumb(image);
        web.setDescription("devuser 分享的网页的描述内容,my description");

        //一种显示分享列表的形式
        new ShareAction(this).setDisplayList(SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN_CIRCLE,  SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                .withMedia(web)
                .setCallback(umShareListener)
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed on to UMShareAPI so the share SDK can finish flows that came back
        // through an activity result.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 跳到ShopCart页
     */
    private void method_ToShopCart() {
        // The Observable emits jumpFromWhere once and then completes on the calling thread. The
        // subscriber therefore runs onStart, onNext and onCompleted in that order, which means the
        // session flag is set before any navigation and finish() runs last.
        _subscriptionWeb = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> observer) {
                try {
                    if (!observer.isUnsubscribed()) {
                        observer.onNext(jumpFromWhere);
                        observer.onCompleted();
                    }
                } catch (Exception e) {
                    observer.onError(e);
                }
            }
        }).subscribe(new Subscriber<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Marks in the session that the user left through the cart icon; this is set
                // before onNext decides where to go.
                mSession.setClickShopCart(true);
            }

            @Override
            public void onCompleted() {
                // Runs after onNext, so the home screen is started or the broadcast is sent before
                // this screen closes.
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.e(throwable.getMessage());
            }

            // The three listed origins open HomeTabActivity directly. Any other tag, including a
            // null one, sends the finish.shopdetail.activity broadcast instead. For example,
            // "extra_jumpfrom_collection" starts HomeTabActivity, while
            // "extra_jumpfrom_shopcartlist" broadcasts and then finish() closes this screen.
            @Override
            public void onNext(String indexFlag) {
                //注意:webview 界面 去哪个界面 直接跳转到  HomeTabActivity
                if (TextUtils.equals(indexFlag, "extra_jumpfrom_orderdetail")) {
                    methodJumpToShopCart();
                } else if (TextUtils.equals(indexFlag, "extra_jumpfrom_afterservice")) {
                    //注意:webview 界面 去哪个界面 直接跳转到  HomeTabActivity
                    methodJumpToShopCart();
                }  else if (TextUtils.equals(indexFlag, "extra_jumpfrom_collection")) {
                    methodJumpToShopCart();
                } else {
                    Intent intentToFinishUpperlayer = new Intent();
                    intentToFinishUpperlayer.setAction("finish.shopdetail.activity");
                    sendBroadcast(intentToFinishUpperlayer);
                }
            }
        });
    }


    /**
     * Starts HomeTabActivity with no extras; this screen is finished afterwards by the caller's
     * onCompleted.
     */
    private void methodJumpToShopCart(){
        Intent intent = new Intent();
        intent.setClass(WebViewShopDetailActivity.this,HomeTabActivity.class);
        startActivity(intent);
    }

    /**
     * 返回
     */
    private void method_back() {
        // Steps back through the WebView's own history first; the screen closes only when there is
        // no earlier page.
        if (webView_show_shop.canGoBack()) {
            webView_show_shop.goBack();
        } else {
            // Runs before finish() so the home screen is started while this activity is still
            // alive.
            isAdvBack();
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * 判断 是否从广告跳过来的
     */
    private void isAdvBack() {
        // When the session says this screen was reached through an ad, the flag is cleared so it
        // is handled only once, and HomeTabActivity is started with loginkey 251.
        if (mSession.isAdvToWebViewShopDetailProce()) {
            mSession.setAdvToWebViewShopDetailProce(false);
            Intent intentToHome = new Intent();
            intentToHome.setClass(WebViewShopDetailActivity.this, HomeTabActivity.class);
            intentToHome.putExtra("loginkey", 251);
            startActivity(intentToHome);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is null after onDestroy and before initViews finds it, hence the checks here
        // and in onPause.
        if (webView_show_shop != null) {
            webView_show_shop.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView_show_shop != null) {
            webView_show_shop.onPause();
        }
    }

    /**
     * Replaces both WebView clients on every call, then loads the address. An empty address goes
     * to netWorkError instead of loading anything.
     */
    private void method_loadUrl(String requestUrl) {
        if (webView_show_shop == null) {
            return;
        }
        webView_show_shop.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every non-empty link is loaded inside this WebView. Returning true tells the
                // WebView the navigation was handled here, so no outside app is asked to open it.
                if (!TextUtils.isEmpty(url)) {
                    view.loadUrl(url);
                } else {
                    netWorkError();
                }
                return true;
            }
        });
        webView_show_shop.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shows the top bar on every progress update. At 100 it hides the bar again and
                // dismisses the loading dialog. For example, 35 leaves the bar visible at 35 of
                // the max of 100 set in findWebView, and 100 hides it and closes progressHUDOut.
                progressbarTop.setVisibility(View.VISIBLE);
                progressbarTop.setProgress(newProgress);
                if (newProgress == 0) {
                    progressbarTop.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    //下载完成
                    dismissDialogMe();
                    progressbarTop.setVisibility(View.GONE);
                }
            }
        });
        if (!TextUtils.isEmpty(requestUrl)) {
            webView_show_shop.loadUrl(requestUrl);
        } else {
            netWorkError();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK object taken from the application context.
        UMShareAPI.get(getApplicationContext()).release();
        dismissDialogMe();
        // Unsubscribes only a stream that is still active; a completed jump has already
        // unsubscribed itself.
        if (_subscriptionWeb != null && !_subscriptionWeb.isUnsubscribed()) {
            _subscriptionWeb.unsubscribe();
        }
        if (webView_show_shop != null) {
            // Loading is stopped before destroy, and the field is set to null so the null checks
            // in onResume, onPause, onKeyDown and method_loadUrl skip it afterwards.
            webView_show_shop.stopLoading();
            webView_show_shop.destroy();
            webView_show_shop= null;
        }
    }

    /**
     * Safe to call more than once: after the first call the field is null and later calls do
     * nothing. It is used on page load, on failure, in onDestroy and before a new dialog is made.
     */
    private void dismissDialogMe() {
        if (progressHUDOut != null) {
            if (progressHUDOut.isShowing()) {
                progressHUDOut.dismiss();
            }
            progressHUDOut = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: the WebView history is used first, and returning true consumes the key.
        // Otherwise the ad flag is checked and the screen finishes. With no WebView, the screen
        // just finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView_show_shop != null) {
                if (webView_show_shop.canGoBack()) {
                    webView_show_shop.goBack();
                    return true;
                } else {
                    isAdvBack();
                    if (!isFinishing()) {
                        finish();
                    }
                }
            } else {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickNodata(View v) {
        // Retry from the no-data view. loadingGone runs only when the network is back, and
        // initViews always runs again: it rebinds the views and requests again, or calls
        // netWorkError if still offline.
        if (CommUtils.isNetworkAvailable(this)) {
            loadingGone();
        }
        initViews();
    }

    @Override
    public void initViews() {
        // Can run more than once through onClickNodata; each run rebinds the views and sets fresh
        // listeners, which replace the earlier ones.
        imageViewshopcartdetailinweb = (ImageView) findViewById(R.id.imageViewshopcartdetailinweb);
        imageViewshopcartdetailinweb.setOnClickListener(new ClickEvent());
        webView_show_shop = (WebView) findViewById(R.id.webview);
        // Without a network the WebView setup and the request are both skipped and only
        // netWorkError runs.
        if (CommUtils.isNetworkAvailable(this)) {
            findWebView();
            gainDatas();
        } else {
            netWorkError();
        }
    }

    @SuppressLint("NewApi")
    private final void method_shopcart(TextView textviewNumber) {
        // Cart badge rule. Above 0 it shows the total, capped at "99+" from 100 up; at 0 it is
        // hidden and its background cleared; a negative total just hides it. For example, 42 shows
        // "42" and 150 shows "99+".
        int quantity = mSession.getTotalNumber();
        if (quantity > 0) {
            // The background is set only when the badge goes from hidden to visible, so a badge
            // that is already showing just gets new text.
            if (textviewNumber.getVisibility() == View.GONE) {
                textviewNumber.setVisibility(View.VISIBLE);
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
        } else if (quantity == 0) {
            if (textviewNumber.getVisibility() == View.VISIBLE) {
                textviewNumber.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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

    /**
     * 设置当前商品 加号显示数量
     *
     * @param textViewNumber
     */
    private final void method_textNumber(TextView textViewNumber) {
        // Shows how many of this product are in the session cart. It falls back to "0" when the id
        // is empty, when there is no cart entry or when the count is not positive. With no product
        // bean the text is left as it is.
        if (shopGoodsBean != null) {
            String shopGoodBeanId = shopGoodsBean.getProductId();
            if (!TextUtils.isEmpty(shopGoodBeanId)) {
                ShopGoodsEntity shopGoodsEntity = mSession.getShopCartEntity(shopGoodBeanId);
                if (shopGoodsEntity != null) {
                    int number = shopGoodsEntity.getNumber();
                    if (number > 0) {
                        textViewNumber.setText(String.valueOf(number));
                    } else {
                        textViewNumber.setText("0");
                    }
                } else {
                    textViewNumber.setText("0");
                }
            } else {
                textViewNumber.setText("0");
            }
        }
    }

    private void findWebView() {
        // Any earlier loading dialog is closed first, so running setup again does not leave an old
        // dialog on screen when a new one is made.
        dismissDialogMe();
        progressHUDOut = CommUtils.waitingDialog(WebViewShopDetailActivity.this);
        if (progressbarTop != null) {
            progressbarTop = null;
        }
        // The page progress bar runs from 0 to 100, matching the values passed to
        // onProgressChanged.
        progressbarTop = (ProgressBar) findViewById(R.id.progressbartop);
        progressbarTop.setMax(100);
        textviewTotalNumberinweb = (TextView) findViewById(R.id.textviewTotalNumberinweb);
        // Forces the badge hidden first so method_shopcart takes its hidden-to-visible branch and
        // applies the badge background when the cart is not empty.
        textviewTotalNumberinweb.setVisibility(View.GONE);
        method_shopcart(textviewTotalNumberinweb);
        //商品减号
        tv_shopcart_item_countinweb = (TextView) findViewById(R.id.tv_shopcart_item_countinweb);
        ImageView iv_shopcart_item_removeinweb = (ImageView) findViewById(R.id.iv_shopcart_item_removeinweb);
        if (shopGoodsBean != null) {
            // The minus button is wired only when a product bean exists, because its handler needs
            // the product id.
            iv_shopcart_item_removeinweb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommUtils.MethodRemoveListener(WebViewShopDetailActivity.this, shopGoodsBean.getProductId(), mSession, new AfterListener() {
                        @Override
                        public void afterListener(Session session) {
                            // When this screen was opened from the cart list, an EventLogin(248)
                            // is posted on the default EventBus. The badge, its zoom animation and
                            // this product's count are then refreshed from the updated session.
                            if (TextUtils.equals(jumpFromWhere, "extra_jumpfrom_shopcartlist")) {
                                EventBus.getDefault().post(new EventLogin(248));
                            }
                            method_shopcart(textviewTotalNumberinweb);
                            ZoomImageAnimUtils.zoomImage(textviewTotalNumberinweb);
                            method_textNumber(tv_shopcart_item_countinweb);
                        }
                    });
                }
            });
        }

        // Fills in the item count right away so it shows the session's count before any tap.
        method_textNumber(tv_shopcart_item_countinweb);
        //商品加号
        ImageView iv_shopcart_item_addinweb = (ImageView) findViewById(R.id.iv_shopcart_item_addinweb);
        if (shopGoodsBean != null) {
            iv_shopcart_item_addinweb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add call also passes the bean's big-shop flag and stock number. The
                    // stock number is overwritten by getDataFromServer once a response with code
                    // 200 arrives.
                    CommUtils.MethodAddListener(WebViewShopDetailActivity.this, shopGoodsBean.getProductId(), shopGoodsBean.getIsBigShopProduct(), shopGoodsBean.getStoreNumber(), mSession, new AfterListener() {
                        @Override
                        public void afterListener(Session session) {
                            if (TextUtils.equals(jumpFromWhere, "extra_jumpfrom_shopcartlist")) {
                                EventBus.getDefault().post(new EventLogin(248));
                            }
                            method_shopcart(textviewTotalNumberinweb);
                            ZoomImageAnimUtils.zoomImage(textviewTotalNumberinweb);
                            method_textNumber(tv_shopcart_item_countinweb);
                        }
                    });
                }
            });
        }

        // Gives the WebView focus, then lets CommUtils.SetWebView apply its settings before any
        // address is loaded.
        webView_show_shop.requestFocus();
        CommUtils.SetWebView(WebViewShopDetailActivity.this,this, webView_show_shop,false);//webview
    }

    @Override
    public void gainDatas() {
        // Checks the network again because this method is reached from initViews and may also be
        // called on its own.
        if (CommUtils.isNetworkAvailable(this)) {
            getDataFromServer();
        } else {
            netWorkError();
        }
    }

    /**
     * 根据商品Id 获取网页地址
     */
    private void getDataFromServer() {
        // The product id is appended directly to the base detail-page address from Constants.
        String requestUrl = Constants.getInstance().getProductinfoDetailsPage() + shopGoodPassId;//请求网址
        // A separate local dialog for the request, closed through checkDialog in every callback;
        // progressHUDOut from findWebView is closed as well.
        final ProgressHUD progressHUD = CommUtils.waitingDialog(WebViewShopDetailActivity.this);//进度dialog
        // The start time is passed to timeOutHandler on failure so it can compare it with the time
        // of the failure.
        final long timeStart = System.currentTimeMillis();//请求开始时间
        HttpUtil.sendNoParamsGet(WebViewShopDetailActivity.this, requestUrl, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                CommUtils.checkDialog(WebViewShopDetailActivity.this, progressHUD);
                netWorkError();
                dismissDialogMe();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On every JSON failure the error state is shown and both dialogs are closed. A
                // toast is added only for status 400 with a parseable body whose code is "-100"
                // and whose error text is non-empty.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                CommUtils.checkDialog(WebViewShopDetailActivity.this, progressHUD);
                netWorkError();
                dismissDialogMe();
                if (errorResponse != null && statusCode == 400) {
                    SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
                    if (singleObjectTools != null && TextUtils.equals(singleObjectTools.getCode(), "-100")) {
                        String errorMessage = singleObjectTools.getError();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            CommUtils.displayToastShort(WebViewShopDetailActivity.this, errorMessage);
                        }
                    }
                }

                // These run for every JSON failure, whatever the status, after the 400 check
                // above.
                timeOutHandler(timeStart, statusCode);
                CommUtils.OnFailFiveHundred(WebViewShopDetailActivity.this, statusCode);

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                CommUtils.checkDialog(WebViewShopDetailActivity.this, progressHUD);
                // Called before the response is checked, so a malformed or null response leaves
                // this view hidden and does not call netWorkError.
                loadingGone();
                dismissDialogMe();
                if (response != null) {
                    WebViewDetailTools webViewDetailTools = WebViewDetailTools.getWebViewDetailTools(response.toString());
                    if (webViewDetailTools != null) {
                        // Only code "200" loads a page. loadingGone has already run, so any other
                        // code shows the error view.
                        if (TextUtils.equals(webViewDetailTools.getCode(), "200")) {
                            WebDetailBean webDetailBean = webViewDetailTools.getData();
                            String weburl = webDetailBean.getUrl();
                            // The server's stock number replaces the bean's value, so later
                            // add-button taps pass the current stock to MethodAddListener.
                            int storeNumber = webDetailBean.getStoreNumber();
                            if (shopGoodsBean != null) {
                                shopGoodsBean.setStoreNumber(storeNumber);
                            }
                            // A code of "200" with an empty address is treated the same as a
                            // failed request.
                            if (!TextUtils.isEmpty(weburl)) {
                                method_loadUrl(weburl);
                            } else {
                                netWorkError();
                            }
                        } else {
                            netWorkError();
                        }
                    }
                }
            }
        });
    }
}
