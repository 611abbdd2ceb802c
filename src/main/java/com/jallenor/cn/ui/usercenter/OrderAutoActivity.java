/*
 * Shows order tabs in a ViewPager with a tab indicator, taking the tab list from the launching
 * Intent's extras or, when the extras carry none, by fetching it over HTTP. Both sources fill the
 * shared mDataResources list and then post message 1 or 0 to curHander, which rebuilds or clears
 * the pager. The extras are read again for each new Intent, and a login event with code 257
 * triggers a fresh fetch. The starting tab is the one whose status matches the "minecurstate"
 * extra, or the first tab. onDestroy cancels requests, drops queued messages and unregisters from
 * EventBus.
 */
package com.jallenor.cn.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.response.TabsEntity;
import com.jallenor.cn.response.TabsTools;
import com.jallenor.cn.ui.BaseFragmentActivity;
import com.jallenor.cn.ui.FragmentEvent;
import com.jallenor.cn.ui.adapter.OrderTabAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class OrderAutoActivity extends BaseFragmentActivity implements FragmentEvent.OnEventListener {
    private LinearLayout linearLayoutAuto;
    /**
     * Shared tab list, filled from extras or the network and read by showView; it is cleared
     * before each refill so tabs never accumulate.
     */
    private ArrayList<TabsEntity> mDataResources = new ArrayList<>();
    /**
     * Status of the tab to open first; it is 0 when the extra is absent, and it is kept across
     * fetches so a later fetch still selects it.
     */
    private int orderStateFromSystemConfig;
    private ProgressHUD progressHUDAuto;

    /**
     * Both data sources go through one path here: what 1 rebuilds the pager from mDataResources,
     * what 0 shows the error view and empties the container, and other values are ignored.
     */
    private Handler curHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //隐藏
                case 0:
                    setShowViewPager(false);
                    break;
                //显示
                case 1:
                    setShowViewPager(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
        }
        // initTop sets the content view and finds linearLayoutAuto, which the show and hide
        // messages posted by processExtraData need.
        initTop();
        processExtraData();

        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        LogUtils.d("itchen--orderAutoActivity---onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new Intent, so processExtraData reads its extras
        // rather than the first Intent's.
        this.setIntent(intent);
        processExtraData();
        LogUtils.d("ithen------orderAutoActivity------onNewIntent");
    }

    /**
     * Chooses the data source: a non-empty "extra_tabsentity" list is used directly, a missing or
     * empty list falls back to gainDatas, and an Intent with no extras goes straight to the error
     * state.
     */
    private void processExtraData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            // Read before the tab list so that showView, run later from the handler, compares
            // against this Intent's state.
            orderStateFromSystemConfig = bundle.getInt("minecurstate", 0);
            ArrayList<TabsEntity> datas = bundle.getParcelableArrayList("extra_tabsentity");
            if (null != datas && !datas.isEmpty()) {
                if (!mDataResources.isEmpty())
                    mDataResources.clear();
                mDataResources.addAll(datas);
                if (!mDataResources.isEmpty()) {
                    sendMsg(curHander, 1, "");
                } else {
                    sendMsg(curHander, 0, "");
                }

            } else {
                gainDatas();
            }
        } else {
            sendMsg(curHander, 0, "");
        }
    }

    /**
     * 设置LinearLayout
     */
    private void initTop() {
        setContentView(R.layout.orderautoactivity);
        initTopBar();
        initLoading();
        linearLayoutAuto = (LinearLayout) findViewById(R.id.linearlayoutauto);
    }


    /**
     * The message is taken from the handler's pool and delivered later, so the view change happens
     * after the caller returns.
     */
    @Override
    protected void sendMsg(Handler mBaseHandler, int what, Object obj) {
        Message msg = mBaseHandler.obtainMessage(what);
        msg.obj = obj;
        mBaseHandler.sendMessage(msg);
    }

    /**
     * @param flag 判断viewpager是否显示
     */
    private void setShowViewPager(boolean flag) {
        // Showing hides the loading view and removes the old pager first, so a refresh replaces
        // the pager instead of stacking a second one; an empty list falls back to the error view.
        if (flag) {
            loadingGone();
            if (null != linearLayoutAuto) {
                linearLayoutAuto.removeAllViews();
                if (!mDataResources.isEmpty()) {
                    View childView = showView(mDataResources);
                    linearLayoutAuto.addView(childView);
                } else {
                    netWorkError();
                }
            }
        } else {
            // Hiding shows the error view and then clears the container, so no old pager stays
            // behind it.
            netWorkError();
            if (null != linearLayoutAuto)
                linearLayoutAuto.removeAllViews();
        }
    }

    //接收EventLogin事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadEventLogin(EventLogin eventLogin) {
        // Only code 257 reloads; it is the same number passed to intentToLogin on a 401 below,
        // which ties the reload to that login flow.
        if (257 == eventLogin.getMsg()) {
            gainDatas();
        }
    }

    private void initTopBar() {
        String navTitle = "我的订单";
        // The int array sets visibility per view in order: back and title get 0, which is
        // View.VISIBLE, and the right button is GONE.
        TopBar.createTopBar(this,
                new View[]{findViewById(R.id.top_bar_back),
                        findViewById(R.id.top_bar_titlemiddle),
                        findViewById(R.id.buttonRight)},
                new int[]{0,
                        0,
                        View.GONE},
                navTitle);
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        // Both the back layout and the back icon get a listener, so a tap on either closes the
        // screen.
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }


    @Override
    public void initViews() {

    }


    @Override
    public void gainDatas() {
        super.gainDatas();
        // Without a network no request is made and the error view is shown at once.
        if (CommUtils.isNetworkAvailable(this)) {
            gainTabDatas();
        } else {
            netWorkError();
        }
    }


    @Override
    public void onEvent(int what, Bundle data, Object object) {

    }


    private final class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Fast repeated taps are dropped so finish is not triggered twice.
            if (!DoubleClickListener.isFastDoubleClick()) {
                switch (view.getId()) {
                    case R.id.layoutbuttonback:
                        method_back();
                        break;
                    case R.id.top_bar_back:
                        method_back();
                        break;
                }
            }
        }

        private void method_back() {
            if (!isFinishing())
                finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("itchen---OrderAutoActivity--onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpUtil.cancelRequsets(this, true);
        // Queued handler messages are removed so no pending show or hide runs after destroy.
        curHander.removeCallbacksAndMessages(null);
        dissMissAuto();
        if (null != linearLayoutAuto)
            linearLayoutAuto.removeAllViews();
        EventBus.getDefault().unregister(this);
        LogUtils.d("itchen---OrderAutoActivity--onDestory");
    }

    @Override
    public void onClickNodata(View v) {
        super.onClickNodata(v);
        // Retry from the no-data view calls gainTabDatas directly, with the same network check as
        // gainDatas but without super.gainDatas.
        if (CommUtils.isNetworkAvailable(OrderAutoActivity.this)) {
            gainTabDatas();
        } else {
            netWorkError();
        }
    }

    /**
     * Does nothing when no dialog exists, so it can be called before creating a new dialog and
     * from every callback.
     */
    private void dissMissAuto() {
        if (progressHUDAuto != null) {
            if (progressHUDAuto.isShowing())
                progressHUDAuto.dismiss();
            progressHUDAuto.cancel();
            progressHUDAuto = null;
        }
    }

    /**
     * 获取订单的标签
     */
    public void gainTabDatas() {
        String requestUrl = Constants.getInstance().getTabList();
        // Any dialog from an earlier request is closed first, so progressHUDAuto holds at most one
        // progress dialog.
        dissMissAuto();
        progressHUDAuto = CommUtils.waitingDialog(OrderAutoActivity.this);
        // The start time lets the failure handler tell a timeout from a quick error.
        final long timeStart = System.currentTimeMillis();
        HttpUtil.sendNoParamsGet(this, requestUrl, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dissMissAuto();
                // A failure with a plain-text body only closes the dialog and shows the error
                // state.
                sendMsg(curHander, 0, "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dissMissAuto();
                sendMsg(curHander, 0, "");
                // A JSON error body is handled by status: 400 with code "-100" shows the server's
                // message as a toast, and 401 clears login data and opens login with request code
                // 257.
                if (null != errorResponse) {
                    if (statusCode == 400) {
                        SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
                        String erroeMessage = singleObjectTools.getError();
                        String code = singleObjectTools.getCode();
                        if (TextUtils.equals(code, "-100")) {
                            if (!TextUtils.isEmpty(erroeMessage))
                                CommUtils.displayToastShort(OrderAutoActivity.this, erroeMessage);
                        }
                    } else if (statusCode == 401) {
                        //token验证无效
                        CommUtils.ClearLoginOutData(OrderAutoActivity.this);
                        CommUtils.intentToLogin(OrderAutoActivity.this, 257);
                    }
                }

                // A 500 shows the error view directly, besides the message 0 already queued above.
                if (statusCode == 500) {
                    netWorkError();
                }
                final long timeEnd = System.currentTimeMillis();
                final long timeBetween = timeEnd - timeStart;
                // If getConnectTimeout returns 10000, a failure arriving 12000 after the start
                // counts as a timeout and shows the error view, while one arriving after 300 does
                // not.
                if (statusCode != 200 && timeBetween > HttpUtil.getClient().getConnectTimeout()) {
                    netWorkError();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dissMissAuto();
                if (null != response) {
                    TabsTools tabsTools = TabsTools.getTabs(response.toString());
                    if (null != tabsTools) {
                        String code = tabsTools.getCode();
                        // Only a body code of "200" is used; any other code, a null parse result
                        // or an empty data list leaves the current tabs and view as they are and
                        // sends no message.
                        if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "200")) {
                            ArrayList<TabsEntity> tabsEntities = (ArrayList<TabsEntity>) tabsTools.getData();
                            if (null != tabsEntities && !tabsEntities.isEmpty()) {
                                if (!mDataResources.isEmpty())
                                    mDataResources.clear();
                                mDataResources.addAll(tabsEntities);
                                if (!mDataResources.isEmpty()) {
                                    sendMsg(curHander, 1, "");
                                } else {
                                    sendMsg(curHander, 0, "");
                                }

                            }
                        }
                    }

                }
            }
        });

    }

    //展示viewpager的方法
    public View showView(ArrayList<TabsEntity> _dataResources) {
        // Inflated without a parent, so the root's layout attributes are not applied; the caller
        // adds the view to linearLayoutAuto.
        View mView = LayoutInflater.from(this)
                .inflate(R.layout.orderautoview, null);
        ViewPager mViewPager = (ViewPager) mView
                .findViewById(R.id.id_viewpager);
        TabPageIndicator mTabPageIndicator = (TabPageIndicator) mView
                .findViewById(R.id.id_indicator);
        OrderTabAdapter mAdapter = new OrderTabAdapter(getSupportFragmentManager(), this, this, _dataResources);
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Picks the starting tab: the first tab whose status equals orderStateFromSystemConfig,
        // else index 0. With statuses [0, 1, 2], state 2 selects index 2, while state 5 matches
        // nothing and the last pass selects index 0.
        int length = _dataResources.size();
        TabsEntity tabsEntity;
        for (int index = 0; index < length; index++) {
            tabsEntity = _dataResources.get(index);
            int stateCode = tabsEntity.getStatus();
            if (orderStateFromSystemConfig == stateCode) {
                mTabPageIndicator.setViewPager(mViewPager, index);
                break;
            } else if (index == length - 1) {
                mTabPageIndicator.setViewPager(mViewPager, 0);
            }
        }
        return mView;
    }
}
