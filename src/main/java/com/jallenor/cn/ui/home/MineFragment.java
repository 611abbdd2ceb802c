/*
 * Builds the user-center screen: it inflates its layout once, wires each row to a screen for
 * settings, orders, coupons, addresses, help, feedback, favorites or web pages, and sends the user
 * to login first where the row needs an account. When the fragment is created, it registers with
 * EventBus and fetches a tab list from the server into mDataResources. Every order screen opened
 * from here receives that list. Login events carrying the same codes that the click handlers pass
 * to CommUtils.intentToLogin reopen the matching screen. Each onResume refreshes the displayed
 * name and avatar from preferences and the Session.
 */
package com.jallenor.cn.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.TabsEntity;
import com.jallenor.cn.response.TabsTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.WebviewActivity;
import com.jallenor.cn.ui.coupon.CouponActivity;
import com.jallenor.cn.ui.usercenter.AfterServiceActivity;
import com.jallenor.cn.ui.usercenter.HelpCenterActivity;
import com.jallenor.cn.ui.usercenter.MyCollectionActivity;
import com.jallenor.cn.ui.usercenter.OrderAutoActivity;
import com.jallenor.cn.ui.usercenter.ReceiptAddressActivty;
import com.jallenor.cn.ui.usercenter.SettingActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.RoundImageView;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Owns one cached root view and one tab list for its whole lifetime; the EventBus registration
 * spans onCreate to onDestroy rather than the view's lifetime.
 */
public class MineFragment extends FragmentClamour {
    /**
     * Built once in onCreate and used only when loading the avatar in onResume.
     */
    private DisplayImageOptions optionsImage;
    /**
     * Inflated on the first onCreateView and returned unchanged by every later call, so listeners
     * and the found child views are set up only once; initSecond reads this field directly.
     */
    private View view_minefragment;
    /**
     * Assigned in onCreate before any click, event or resume can dereference it; supplies login
     * state, the avatar URL and the per-state order codes.
     */
    private Session mSession;
    private TextView tv_phone;
    private TextView textAccountBalance;
    private RoundImageView tv_head;


    /**
     * 标签列表
     */
    private ArrayList<TabsEntity> mDataResources = new ArrayList<TabsEntity>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before gainDatas and before any view exists, since every login check below
        // reads mSession.
        mSession = Session.get(getActivity());
        // The same error drawable covers stub, loading, empty URI and failure. RGB_565 stores two
        // bytes per pixel instead of four for ARGB_8888, and images are cached in memory and on
        // disk with a 500 ms fade-in.
        optionsImage = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).showStubImage(R.drawable.icon_error_square)
                .showImageOnLoading(R.drawable.icon_error_square).showImageForEmptyUri(R.drawable.icon_error_square).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.icon_error_square).cacheInMemory(true).displayer(new FadeInBitmapDisplayer(500))
                .cacheOnDisc(true).build();
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate path from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs before the view is inflated; the response only fills mDataResources and touches no
        // views, so the order is harmless.
        gainDatas();
    }




    /**
     * ThreadMode.MAIN delivers on the UI thread, which is required for the startActivity calls
     * each branch makes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadEventLoginInMine(EventLogin eventLogin) {
        int msg = eventLogin.getMsg();
        // The codes are the values ClickeEvent passes to CommUtils.intentToLogin: 231 address, 233
        // coupon, 238 all orders, 239 to 242 the order-state and after-sales rows. Code 260 from
        // the avatar has no branch here, and 257 is matched only to do nothing.
        if (msg == 231) {
            method_intentToReceipt();
        } else if (msg == 233) {
            method_intentToCoupon();
        } else if (msg == 238) {
            method_order();
        } else if (msg == 239) {
            method_orderPayMent();
        } else if (msg == 240) {
            method_orderReceipt();
        } else if (msg == 241) {
            method_orderComplete();
        } else if (msg == 242) {
            method_orderService();
        } else if (msg == 257) {
            // no action for this event
        } else if (msg == 269) {
            // Code 269 opens the same feedback page as the feedback row, though no click in this
            // class sends 269.
            method_intentToWeb();
        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the bus would keep a reference to
        // this destroyed fragment and keep calling it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflation and listener setup happen only when no view is cached; attachToRoot is
        // false because the fragment manager adds the returned view to the container itself.
        if (null == view_minefragment) {
            view_minefragment = inflater.inflate(R.layout.minefragmentsec, container, false);
            initLoading(view_minefragment);
            initViews(view_minefragment);
        }
        // Runs on every call, including when the cached view is handed back again.
        Session.handlerFragment(view_minefragment);

        return view_minefragment;
    }


    /**
     * The parameter shadows the field of the same name. Both refer to the same view because
     * onCreateView assigns the field before calling this, which initSecond relies on.
     */
    private void initViews(View view_minefragment) {

        //左上角的头图
        RelativeLayout layoutsetting1 = (RelativeLayout) view_minefragment.findViewById(R.id.layoutsetting1);
        // Every row gets its own ClickeEvent, but all instances share one switch keyed on the view
        // id.
        layoutsetting1.setOnClickListener(new ClickeEvent());

        tv_head = (RoundImageView) view_minefragment.findViewById(R.id.tv_head);
        // The avatar has its own listener instead of going through ClickeEvent, so it skips the
        // double-click guard.
        tv_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSession.isLogin()) {
                    method_setting();
                } else {
                    // Request code 260 has no branch in onEventMainThreadEventLoginInMine, so no
                    // screen opens from it after login.
                    CommUtils.intentToLogin(getActivity(), 260);
                }
            }
        });

        //设置按钮
        ImageView ibtSetting = (ImageView) view_minefragment.findViewById(R.id.ibt_setting);

        tv_phone = (TextView) view_minefragment.findViewById(R.id.tv_phone);

        textAccountBalance = (TextView) view_minefragment.findViewById(R.id.textccountbalance);
        // The balance line starts hidden; setBlance only changes its text, not its visibility.
        textAccountBalance.setVisibility(View.GONE);

        RelativeLayout layoutallmyorder = (RelativeLayout) view_minefragment.findViewById(R.id.layoutallmyorder);
        layoutallmyorder.setOnClickListener(new ClickeEvent());

        TextView tvMyOrder = (TextView) view_minefragment.findViewById(R.id.tv_my_order);
        TextView tvFindAllOrder = (TextView) view_minefragment.findViewById(R.id.tv_find_all_order);
        ImageButton ibFindAllOrder = (ImageButton) view_minefragment.findViewById(R.id.ib_find_all_order);

        RelativeLayout rl_daifukuan = (RelativeLayout) view_minefragment.findViewById(R.id.rl_daifukuan);
        rl_daifukuan.setOnClickListener(new ClickeEvent());

        RelativeLayout rl_daishouhuo = (RelativeLayout) view_minefragment.findViewById(R.id.rl_daishouhuo);
        rl_daishouhuo.setOnClickListener(new ClickeEvent());

        RelativeLayout rl_daipingjia = (RelativeLayout) view_minefragment.findViewById(R.id.rl_daipingjia);
        rl_daipingjia.setOnClickListener(new ClickeEvent());

        RelativeLayout rl_tuihuo = (RelativeLayout) view_minefragment.findViewById(R.id.rl_tuihuo);
        rl_tuihuo.setOnClickListener(new ClickeEvent());

        RelativeLayout rl_shouhuo = (RelativeLayout) view_minefragment.findViewById(R.id.rl_shouhuo);
        rl_shouhuo.setOnClickListener(new ClickeEvent());

        RelativeLayout rl_youhui = (RelativeLayout) view_minefragment.findViewById(R.id.rl_youhui);
        rl_youhui.setOnClickListener(new ClickeEvent());

        RelativeLayout rl_bangzhu = (RelativeLayout) view_minefragment.findViewById(R.id.rl_bangzhu);
        rl_bangzhu.setOnClickListener(new ClickeEvent());

        RelativeLayout rl_yijian = (RelativeLayout) view_minefragment.findViewById(R.id.rl_yijian);
        rl_yijian.setOnClickListener(new ClickeEvent());

        RelativeLayout layoutWallet = (RelativeLayout) view_minefragment.findViewById(R.id.layoutwallet);
        layoutWallet.setOnClickListener(new ClickeEvent());


        initSecond();
    }

    /**
     * Null or empty input shows the fixed fallback text; otherwise the value is wrapped between
     * the label and the currency unit.
     */
    private void setBlance(String accountBalance) {
        if (!TextUtils.isEmpty(accountBalance)) {
            textAccountBalance.setText("账户余额:" + accountBalance + "元");
        } else {
            textAccountBalance.setText("账户余额:0:00元");
        }
    }

    /**
     * Reads view_minefragment as a field, so it must run only after onCreateView has assigned it.
     */
    private void initSecond() {
        RelativeLayout rl_mycollection = (RelativeLayout) view_minefragment.findViewById(R.id.rl_mycollection);
        rl_mycollection.setOnClickListener(new ClickeEvent());

        RelativeLayout rl_partnership = (RelativeLayout) view_minefragment.findViewById(R.id.rl_partnership);
        rl_partnership.setOnClickListener(new ClickeEvent());
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so a name changed in settings or set at login appears on return
        // without recreating the view.
        String niceName = PreferenceManager.getInstance().getSaveStringData("p_nickname", "");
        String userName = PreferenceManager.getInstance().getSaveStringData("p_userphone", "");
        // The display order is nickname, then phone, then blank. For example, an empty nickname
        // with a stored phone shows the phone.
        if (mSession.isLogin()) {
            if (!TextUtils.isEmpty(niceName)) {
                if (tv_phone != null) {
                    tv_phone.setText(niceName);
                } else {
                    tv_phone.setText("");
                }
            } else if (!TextUtils.isEmpty(userName)) {
                if (tv_phone != null) {
                    tv_phone.setText(userName);
                } else {
                    tv_phone.setText("");
                }
            } else {
                tv_phone.setText("");
            }
            // A non-empty session URL is loaded through optionsImage, so a failed load shows the
            // error drawable; without a URL, and when logged out, the launcher icon is used.
            if (!TextUtils.isEmpty(mSession.getPhotoUrl())) {
                ImageLoader.getInstance().displayImage(mSession.getPhotoUrl(), tv_head, optionsImage);
            } else {
                tv_head.setImageResource(R.drawable.ic_launcher);
            }
        } else {
            if (tv_phone != null) {
                tv_phone.setText("");
            }
            tv_head.setImageResource(R.drawable.ic_launcher);
        }
        LogUtils.d("dev----MineFragment--onResume");
    }




    /**
     * Routes taps for all rows wired in initViews and initSecond by view id; the avatar is handled
     * separately.
     */
    private class ClickeEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps that DoubleClickListener judges too quick are dropped, which keeps two
            // identical activities from being started.
            if (DoubleClickListener.isFastDoubleClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.layoutsetting1:
                    method_setting();
                    break;
                // The four order rows check network first, then login. When offline, the toast is
                // shown only while the fragment is attached, since getActivity is needed for the
                // context.
                case R.id.layoutallmyorder:// 查看全部订单
                    if (CommUtils.isNetworkAvailable(getActivity())) {
                        if (mSession.isLogin()) {
                            method_order();
                        } else {
                            CommUtils.intentToLogin(getActivity(), 238);
                        }
                    } else {
                        if (isAdded()) {
                            CommUtils.displayToastShort(getActivity(), "网络连接失败，请稍后重试");
                        }
                    }
                    break;
                case R.id.rl_daifukuan:// 待付款
                    if (CommUtils.isNetworkAvailable(getActivity())) {
                        if (mSession.isLogin()) {
                            method_orderPayMent();
                        } else {
                            CommUtils.intentToLogin(getActivity(), 239);
                        }
                    } else {
                        if (isAdded()) {
                            CommUtils.displayToastShort(getActivity(), "网络连接失败，请稍后重试");
                        }
                    }
                    break;
                case R.id.rl_daishouhuo:// 待收货
                    if (CommUtils.isNetworkAvailable(getActivity())) {
                        if (mSession.isLogin()) {
                            method_orderReceipt();
                        } else {
                            CommUtils.intentToLogin(getActivity(), 240);
                        }
                    } else {
                        if (isAdded()) {
                            CommUtils.displayToastShort(getActivity(), "网络连接失败，请稍后重试");
                        }
                    }
                    break;
                case R.id.rl_daipingjia:// 待评价
                    if (CommUtils.isNetworkAvailable(getActivity())) {
                        if (mSession.isLogin()) {
                            method_orderComplete();
                        } else {
                            CommUtils.intentToLogin(getActivity(), 241);
                        }
                    } else {
                        if (isAdded()) {
                            CommUtils.displayToastShort(getActivity(), "网络连接失败，请稍后重试");
                        }
                    }
                    break;
                // After-sales, address and coupon rows gate only on login and skip the network
                // check.
                case R.id.rl_tuihuo:// 退换货
                    if (mSession.isLogin()) {
                        method_orderService();
                    } else {
                        CommUtils.intentToLogin(getActivity(), 242);
                    }
                    break;
                case R.id.rl_shouhuo:// 收货地址
                    if (mSession.isLogin()) {
                        method_intentToReceipt();
                    } else {
                        CommUtils.intentToLogin(getActivity(), 231);
                    }
                    break;
                case R.id.rl_youhui:// 优惠券
                    if (mSession.isLogin()) {
                        method_intentToCoupon();
                    } else {
                        CommUtils.intentToLogin(getActivity(), 233);
                    }
                    break;
                // Help, feedback, favorites, partnership and wallet open without any login or
                // network check.
                case R.id.rl_bangzhu:// 帮助
                    Intent intentToHelp = new Intent();
                    intentToHelp.setClass(getActivity(), HelpCenterActivity.class);
                    startActivity(intentToHelp);
                    break;
                case R.id.rl_yijian:// 意见反馈
                    method_intentToWeb();
                    break;
                case R.id.rl_mycollection:// 我的收藏
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyCollectionActivity.class);
                    startActivity(intent);
                    break;
                // Partnership and wallet open the same WebviewActivity and differ only in the
                // webviewrequestFlag extra set here.
                case R.id.rl_partnership:// 合作模式
                    Intent intent1 = new Intent();
                    intent1.setClass(getActivity(), WebviewActivity.class);
                    intent1.putExtra("webviewrequestFlag", "isjumpfrompartnership");
                    startActivity(intent1);
                    break;
                case R.id.layoutwallet:
                    Intent intentToMyWallet = new Intent();
                    intentToMyWallet.setClass(getActivity(), WebviewActivity.class);
                    intentToMyWallet.putExtra("webviewrequestFlag", "isjumpfromwallet");
                    // Launched through the host activity rather than the fragment; the feedback
                    // and address methods below do the same.
                    getActivity().startActivity(intentToMyWallet);
                    break;
                default:
                    break;
            }
        }
    }

    private void method_setting() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    public void method_orderService() {
        Intent intentToAfterService = new Intent();
        intentToAfterService.setClass(getActivity(), AfterServiceActivity.class);
        startActivity(intentToAfterService);
    }

    /**
     * Opens the order screen pre-filtered to the session's finished-order state. If the session
     * has no such value, nothing happens and the tap is silently ignored.
     */
    public void method_orderComplete() {
        String finishOrder = mSession.getFinishOrder();
        if (!TextUtils.isEmpty(finishOrder)) {
            Intent intentToOrderComplete = new Intent();
            intentToOrderComplete.setClass(getActivity(), OrderAutoActivity.class);
            Bundle bundleComplete = new Bundle();
            // The session string must be a decimal integer; Integer.parseInt throws
            // NumberFormatException otherwise.
            bundleComplete.putInt("minecurstate", Integer.parseInt(finishOrder));
            // The tab list is attached only when non-empty, so the receiving screen may get no
            // extra_tabsentity key at all, for example when the fetch failed or ran offline.
            if (!mDataResources.isEmpty()) {
                bundleComplete.putParcelableArrayList("extra_tabsentity", mDataResources);
            }
            intentToOrderComplete.putExtras(bundleComplete);
            startActivity(intentToOrderComplete);
        }
    }

    /**
     * Same pattern as method_orderComplete, using the session's undelivered-order value as
     * minecurstate.
     */
    public void method_orderReceipt() {
        String undeliveryOrder = mSession.getUndeliveryOrder();
        if (!TextUtils.isEmpty(undeliveryOrder)) {
            Intent intentToOrderRecei = new Intent();
            intentToOrderRecei.setClass(getActivity(), OrderAutoActivity.class);
            Bundle bundleOrderRecei = new Bundle();
            bundleOrderRecei.putInt("minecurstate", Integer.parseInt(undeliveryOrder));
            if (!mDataResources.isEmpty()) {
                bundleOrderRecei.putParcelableArrayList("extra_tabsentity", mDataResources);
            }
            intentToOrderRecei.putExtras(bundleOrderRecei);
            startActivity(intentToOrderRecei);
        }
    }

    /**
     * Same pattern again, using the session's unpaid-order value as minecurstate.
     */
    public void method_orderPayMent() {
        String unpaidOrder = mSession.getUnpaidOrder();
        if (!TextUtils.isEmpty(unpaidOrder)) {
            Intent intentToOrderPayMent = new Intent();
            intentToOrderPayMent.setClass(getActivity(), OrderAutoActivity.class);
            Bundle bundlePayMent = new Bundle();
            bundlePayMent.putInt("minecurstate", Integer.parseInt(unpaidOrder));
            if (!mDataResources.isEmpty()) {
                bundlePayMent.putParcelableArrayList("extra_tabsentity", mDataResources);
            }
            intentToOrderPayMent.putExtras(bundlePayMent);
            startActivity(intentToOrderPayMent);
        }
    }

    /**
     * Unlike the three filtered variants, this puts no minecurstate key, so the receiving screen
     * gets only the optional tab list.
     */
    public void method_order() {
        Intent intentToOrder = new Intent();
        intentToOrder.setClass(getActivity(), OrderAutoActivity.class);
        Bundle bundle = new Bundle();
        if (!mDataResources.isEmpty()) {
            bundle.putParcelableArrayList("extra_tabsentity", mDataResources);
        }
        intentToOrder.putExtras(bundle);
        startActivity(intentToOrder);
    }

    public void method_intentToCoupon() {
        Intent intentToCoupon = new Intent();
        intentToCoupon.setClass(getActivity(), CouponActivity.class);
        Bundle bundle = new Bundle();
        // The value 0 is put under extra_isjumpfromorder whenever the coupon screen is opened from
        // here.
        bundle.putInt("extra_isjumpfromorder", 0);
        intentToCoupon.putExtras(bundle);
        startActivity(intentToCoupon);
    }

    /**
     * Reached from the feedback row and from event code 269; the page is chosen by the
     * isfeedbackurl flag.
     */
    public void method_intentToWeb() {
        Intent intentToLogin = new Intent();
        intentToLogin.setClass(getActivity(), WebviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webviewrequestFlag", "isfeedbackurl");
        intentToLogin.putExtras(bundle);
        getActivity().startActivity(intentToLogin);
    }

    /**
     * Reached from the address row and from event code 231; it passes no extras.
     */
    public void method_intentToReceipt() {
        Intent intentToReceipt = new Intent();
        intentToReceipt.setClass(getActivity(), ReceiptAddressActivty.class);
        getActivity().startActivity(intentToReceipt);
    }

    /**
     * When the network is unavailable, no request is made and mDataResources keeps whatever it
     * held before.
     */
    @Override
    protected void gainDatas() {
        if (CommUtils.isNetworkAvailable(getActivity())) {
            getServerdata();
        }
    }

    /**
     * Overridden with an empty body, so a tap on the no-data view does nothing here.
     */
    @Override
    public void onClickNodata(View view) {
    }

    /**
     * 获取数据
     */
    private void getServerdata() {
        // The tab-list endpoint comes from Constants, and the GET carries no parameters.
        String requestUrl = Constants.getInstance().getTabList();
        // The handler decodes responses as UTF-8; only the JSONObject success callback reads data.
        HttpUtil.sendNoParamsGet(getActivity(), requestUrl, new JsonHttpResponseHandler("utf-8") {

            // Both failure callbacks just delegate to super, so a failed request leaves the
            // current tab list untouched.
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
                // The list is replaced only when every check passes: non-null response, parsed
                // TabsTools, code exactly "200", and non-empty data. For example, code "200" with
                // an empty data array keeps the previous tabs.
                if (response != null) {
                    TabsTools tabsTools = TabsTools.getTabs(response.toString());
                    if (tabsTools != null) {
                        String code = tabsTools.getCode();
                        if (!TextUtils.isEmpty(code)) {
                            if (TextUtils.equals(code, "200")) {
                                // The cast assumes getData returns an ArrayList; a different List
                                // type would throw ClassCastException here.
                                ArrayList<TabsEntity> tabsEntities = (ArrayList<TabsEntity>) tabsTools.getData();
                                if (tabsEntities != null && !tabsEntities.isEmpty()) {
                                    // The list is cleared before adding so a repeated fetch
                                    // replaces the tabs instead of appending duplicates; the same
                                    // list object stays in place for later bundles.
                                    if (!mDataResources.isEmpty()) {
                                        mDataResources.clear();
                                    }
                                    mDataResources.addAll(tabsEntities);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
