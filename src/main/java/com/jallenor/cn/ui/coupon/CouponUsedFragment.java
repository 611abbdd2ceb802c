/*
 * Shows the customer's used coupons for the current shop and lets the user bind a new coupon by
 * typing its number. onCreate subscribes to the default EventBus and to RxBus, and onCreateView
 * inflates the layout once, wires the views and fetches the list. A successful bind posts
 * CouponEvent 225. This fragment's own subscriber receives that event and calls gainDatas, as it
 * also does for EventLogin 257 and for taps on the no-data view. The list mDataResources is
 * created here and handed to the adapter, and each successful fetch clears and refills that same
 * list in place.
 */
package com.jallenor.cn.ui.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.CouponEvent;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.HideIMBus;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.CouponBean;
import com.jallenor.cn.response.CouponBundleTools;
import com.jallenor.cn.response.CouponTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.CouponUsedAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * gainDatas and onClickNodata override FragmentClamour methods; initLoading, loadingGone,
 * netWorkError, fillNullDataView and timeOutHandler are inherited from that base class.
 */
public class CouponUsedFragment extends FragmentClamour {
    /**
     * Cached root view, so a recreated view hierarchy reuses it instead of inflating again and
     * refetching.
     */
    private View view_couponusedfragment;
    private ListView refreshlistviewcoupon;
    private CouponUsedAdapter couponUsedAdapter;
    private Subscription mSubscriptionUsed;
    private Session mSession;
    private EditText editText_coupon;
    private TextView textViewBundle;
    /**
     * This same list object is passed to the adapter, and getServerDatas changes its contents in
     * place before notifying the adapter.
     */
    private ArrayList<CouponBean> mDataResources = new ArrayList<CouponBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSession = Session.get(getActivity());
        // The field initializer already sets the list, so this check only matters if something has
        // nulled it.
        if (mDataResources == null) {
            mDataResources = new ArrayList<CouponBean>();
        }

        // EventBus throws when a subscriber registers twice, so registration is skipped if it
        // already happened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //订阅:收起IM事件
        mSubscriptionUsed = RxBus.getInstance().toObserverable(HideIMBus.class).subscribe(new Action1<HideIMBus>() {
            @Override
            public void call(HideIMBus hideIMBus) {
                // Only message 294 clears the coupon field and hides the keyboard. The field is
                // null before initViews runs and after onDestroy, hence the null check.
                if (hideIMBus != null && hideIMBus.getMessage() == 294) {
                    if (editText_coupon != null) {
                        editText_coupon.setText("");
                        CommUtils.hideIM(getActivity(), editText_coupon);
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates, initialises and fetches; later calls return the cached
        // view unchanged.
        if (view_couponusedfragment == null) {
            view_couponusedfragment = inflater.inflate(R.layout.couponusedfragment, container, false);
            initLoading(view_couponusedfragment);
            initViews(view_couponusedfragment);
            gainDatas();
        }
        Session.handlerFragment(view_couponusedfragment);
        return view_couponusedfragment;
    }

    private void initViews(View view_couponnousefragment) {
        textViewBundle = (TextView) view_couponnousefragment.findViewById(R.id.textViewBundle);
        textViewBundle.setOnClickListener(new ClickEvent());
        editText_coupon = (EditText) view_couponnousefragment.findViewById(R.id.editText_couponused);

        refreshlistviewcoupon = (ListView) view_couponnousefragment.findViewById(R.id.refreshlistviewcoupon);
        CommUtils.setSelector(refreshlistviewcoupon);

        // The adapter is built once and bound to mDataResources, which is why later fetches change
        // that list rather than replacing it.
        if (couponUsedAdapter == null) {
            couponUsedAdapter = new CouponUsedAdapter(getActivity(), getActivity(), mDataResources);
            refreshlistviewcoupon.setAdapter(couponUsedAdapter);
        }

        if (couponUsedAdapter != null) {
            couponUsedAdapter.notifyDataSetChanged();
        }
    }

    private final class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped before any network check or request.
            if (DoubleClickListener.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {

                case R.id.textViewBundle:
                    // Without a connection the bind request is never sent, and only a toast is
                    // shown.
                    boolean networkAvaiable = CommUtils.isNetworkAvailable(getActivity());
                    if (networkAvaiable) {
                        method_bundlecoupon();
                    } else {
                        CommUtils.displayToastShort(getActivity(), "网络连接失败，请稍后重试");
                    }
                    break;

            }
        }
    }

    /**
     * 绑定优惠券
     */
    private void method_bundlecoupon() {
        // The input is trimmed, so an entry of only spaces counts as empty and stops with a toast.
        // Otherwise the request body carries customerId and childCouponNumber.
        String customerId = mSession.getCustomerId();
        String bundleNumber = editText_coupon.getText().toString().trim();
        if (TextUtils.isEmpty(bundleNumber)) {
            CommUtils.displayToastShort(getActivity(), "请输入优惠券号码");
            return;
        } else {
            String mIMIsOfflineCoupon_requestURL = Constants.getInstance().getOffLineCoupon();
            Map<String, Object> jsonObject = new HashMap<String, Object>();
            try {
                jsonObject.put("customerId", customerId);
                jsonObject.put("childCouponNumber", bundleNumber);
                // 弹出等待框
                final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
                // 开始时间
                final long timeStart = System.currentTimeMillis();
                HttpUtil.sendJsonParams(getActivity(), mIMIsOfflineCoupon_requestURL, jsonObject, new
                        JsonHttpResponseHandler("utf-8") {
                            // 失败返回错误信息
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                                    throwable) {
                                // A failure with a non-JSON body closes the waiting dialog and
                                // shows the network error state.
                                super.onFailure(statusCode, headers, responseString, throwable);
                                CommUtils.checkDialog(getActivity(), progressHUD);
                                netWorkError();
                            }

                            // 失败返回错误信息
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                // A JSON error body goes to OnFailureFragment with 0, 0 and ""; a
                                // null body falls back to netWorkError. timeOutHandler and
                                // OnFailFiveHundredFragment then run in both cases.
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                CommUtils.checkDialog(getActivity(), progressHUD);
                                if (errorResponse != null) {
                                    CommUtils.OnFailureFragment(getActivity(), CouponUsedFragment.this, statusCode,
                                            errorResponse, 0, 0, "");
                                } else {
                                    netWorkError();
                                }
                                timeOutHandler(timeStart, statusCode);
                                CommUtils.OnFailFiveHundredFragment(CouponUsedFragment.this, statusCode);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // The dialog is closed first, so it goes away even when the body
                                // is null or does not parse.
                                CommUtils.checkDialog(getActivity(), progressHUD);

                                if (response != null) {
                                    CouponBundleTools couponTools = CouponBundleTools.getBundleObj(response.toString
                                            ());
                                    if (couponTools != null) {
                                        String code = couponTools.getCode();
                                        // A non-empty "success" string in data is shown as a toast
                                        // before the code is checked, so it appears whatever the
                                        // code is.
                                        Map<String, Object> map = (Map<String, Object>) couponTools.getData();
                                        if (map != null) {
                                            String message = (String) map.get("success");
                                            if (!TextUtils.isEmpty(message)) {
                                                CommUtils.displayToastShort(getActivity(), message);
                                            }
                                        }
                                        // Only code "200" posts CouponEvent 225. This fragment
                                        // receives it in onEventMainThreadCouponEvent and reloads
                                        // the used-coupon list.
                                        if (TextUtils.equals(code, "200")) {
                                            //提醒优惠券界面去刷新
                                            CouponEvent couponEvent = new CouponEvent(225);
                                            EventBus.getDefault().post(couponEvent);
                                        }

                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while building or sending the request are only printed.
                e.printStackTrace();
            }
        }

    }


    /**
     * Runs on the main thread because gainDatas shows a dialog and updates views; any message
     * other than 225 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadCouponEvent(CouponEvent couponEvent) {
        if (couponEvent.getmMsg() == 225) {
            gainDatas();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadEventLogin(EventLogin eventLogin) {
        // Only login message 257 triggers a reload.
        if (eventLogin.getMsg() == 257) {
            gainDatas();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The RxBus subscription is cancelled before editText_coupon is nulled, so the HideIMBus
        // handler no longer runs once teardown starts.
        if (mSubscriptionUsed != null && !mSubscriptionUsed.isUnsubscribed()) {
            mSubscriptionUsed.unsubscribe();
        }
        if (editText_coupon != null) {
            editText_coupon.setText("");
            editText_coupon = null;
        }
        if (couponUsedAdapter != null) {
            // The adapter is cleared and dropped. A later successful fetch then skips its notify
            // calls because couponUsedAdapter is null.
            couponUsedAdapter.clearData();
            couponUsedAdapter = null;
        }
        // Balances the registration in onCreate, so events posted after destruction no longer
        // reach this fragment.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClickNodata(View view) {
        // Tapping the no-data view retries the fetch through the same connectivity check.
        gainDatas();
    }

    @Override
    protected void gainDatas() {
        // With no connection the network error state is shown and no request is made.
        boolean networkAvailable = CommUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            getServerDatas();
        } else {
            netWorkError();
        }

    }

    /**
     * 获取优惠券列表信息
     */
    private void getServerDatas() {
        mSession.getCustomerId();
        // The request sends useStatus as the string "1" together with the shop id taken from the
        // session.
        String mCustomerGetcoupon_url = Constants.getInstance().getCustomerCouponListV2();
        try {
            Map<String, Object> jsonObject = new HashMap<String, Object>();
            jsonObject.put("useStatus", "1");
            jsonObject.put("shopInfoId", mSession.getShopId());
            // 弹出等待框
            final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
            HttpUtil.sendJsonParams(getActivity(), mCustomerGetcoupon_url, jsonObject, new JsonHttpResponseHandler
                    ("utf-8") {
                // 失败返回错误信息
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommUtils.checkDialog(getActivity(), progressHUD);
                    netWorkError();
                }

                // 失败返回错误信息
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A JSON error body is passed to OnFailureFragment with 1, 218 and "目前暂无数据".
                    // Unlike the bind path, a null body shows nothing here, and timeOutHandler is
                    // not called.
                    CommUtils.checkDialog(getActivity(), progressHUD);

                    if (errorResponse != null) {
                        CommUtils.OnFailureFragment(getActivity(), CouponUsedFragment.this, statusCode, errorResponse,
                                1, 218, "目前暂无数据");
                    }
                    CommUtils.OnFailFiveHundredFragment(CouponUsedFragment.this, statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The loading view is hidden before parsing, so it disappears even when the
                    // response is null or unreadable.
                    loadingGone();
                    CommUtils.checkDialog(getActivity(), progressHUD);
                    // 空响应体时没有可解析的数据
                    if (response == null) {
                        return;
                    }
                    CouponTools couponTools = CouponTools.getCoupons(response.toString());
                    if (couponTools != null) {
                        String code = couponTools.getCode();
                        String errorMessage = couponTools.getError();
                        // On "200" the old items are cleared and the adapter notified, then the
                        // new items are added. For example, three old items plus an empty reply
                        // clear the list and show the empty view with 218.
                        if (TextUtils.equals(code, "200")) {
                            if (!mDataResources.isEmpty()) {
                                mDataResources.clear();
                                if (couponUsedAdapter != null) {
                                    couponUsedAdapter.notifyDataSetChanged();
                                }
                            }
                            ArrayList<CouponBean> couponBeans = (ArrayList<CouponBean>) couponTools.getData();
                            if (couponBeans != null) {
                                if (!couponBeans.isEmpty()) {
                                    mDataResources.addAll(couponBeans);
                                    if (couponUsedAdapter != null) {
                                        couponUsedAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // isAdded guards against the reply arriving after the fragment
                                    // has left its activity, when the view calls would fail.
                                    if (isAdded()) {
                                        fillNullDataView("您还没有已使用优惠券哦~", 218);
                                    }
                                }

                            } else {
                                if (isAdded()) {
                                    fillNullDataView("您还没有已使用优惠券哦~", 218);
                                }
                            }

                        } else if (TextUtils.equals(code, "400")) {
                        } else if (TextUtils.equals(code, "-100")) {
                            if (isAdded()) {
                                CommUtils.checkCurrently(CouponUsedFragment.this, 218,
                                        errorMessage, "目前暂无数据");
                            }
                        }
                    }
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
