/*
 * Shows a paged, pull-to-refresh list of orders for one order status, fetched over HTTP into
 * mDataResources and drawn by OrderTransAdapter. onCreate picks the status and registers a
 * broadcast receiver, EventBus and an RxBus subscription, each of which can call gainDatas to
 * reset paging and load the first page again. getServerDatas builds the page URL, fillDatas parses
 * the JSON and fillDatasBody appends the page and moves the orderLastNoPass cursor forward. Order
 * buttons go through method_refreshState, which sends the button's method and data and rebuilds
 * the list from the reply; onDestroy undoes what onCreate registered.
 */
package com.jallenor.cn.ui.order;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.EventPay;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.MyOrderBean;
import com.jallenor.cn.response.MyOrderBtnEntity;
import com.jallenor.cn.response.MyOrderTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.OrderTransAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class OrderFragment extends FragmentClamour {
    /**
     * Set once the view has been inflated; gainDatas does nothing until this and isVisible are
     * both true, so reload events that arrive before onCreateView do not start a request.
     */
    private boolean isViewPrepared;
    /**
     * Passed to the adapter's constructor; code here clears and appends to this same list in place
     * and then calls notifyDataSetChanged.
     */
    private ArrayList<MyOrderBean> mDataResources = new ArrayList<>();
    private PullToRefreshListView mListView;
    private OrderTransAdapter orderAdapter;
    /**
     * Paging cursor: "0" asks for the first page, and after each non-empty page it becomes the
     * order number of that page's last order. For example, a page ending with order "A100" makes
     * the next pull-up request end in "/A100/20".
     */
    private String orderLastNoPass = "0";
    private int pageSizePass = 20;
    private Session mSession;
    private View view_orderfragment;
    private ProgressHUD progressHUD;
    /**
     * Separate from progressHUD so that a button request and a list load each create and dismiss
     * only their own waiting dialog.
     */
    private ProgressHUD progressHUDRefresh;
    /**
     * Status this fragment lists; it goes into both request URLs and is compared with session
     * values in the receiver.
     */
    private int orderStatusLast;
    /**
     * Shown and closed by umShareListener while a share is in progress.
     */
    private ProgressDialog dialogListener;
    private BroadcastReceiver broadcastReceiverRefresh = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when this fragment lists the finished-order status or the all-order
            // status. The int status is turned into a string because the session returns strings;
            // for example, status 3 matches when getFinishOrder() returns "3".
            if (intent != null && TextUtils.equals(intent.getAction(), "com.orderfragment")) {
                String finishOrder = mSession.getFinishOrder();
                String allOrder = mSession.getAllOrder();
                String curstate = String.valueOf(orderStatusLast);
                if (TextUtils.equals(curstate, finishOrder) || TextUtils.equals(curstate, allOrder)) {
                    gainDatas();
                }
            }
        }
    };
    /**
     * Kept so that onDestroy can unsubscribe from RxBus.
     */
    private Subscription subscriptionRefresh;
    /**
     * Handle of the latest list request only; onDestroyView cancels it, while earlier list
     * requests and button requests are not held here.
     */
    private RequestHandle requestHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSession = Session.get(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "arg" is absent from a non-null bundle.
            int orderStatusNew = bundle.getInt("arg");
            orderStatusLast = orderStatusNew;
        } else {
            // Integer.parseInt throws NumberFormatException if the session value is not a decimal
            // integer.
            int orderStatus = Integer.parseInt(mSession.getAllOrder());
            orderStatusLast = orderStatus;
        }
        dialogListener = new ProgressDialog(this.getActivity());
        /**注册广播**/
        registerBroadCastReceiver();
        // EventBus throws if the same subscriber is registered twice, so the check guards against
        // a repeated onCreate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reloads the list when an EventPay with message 283 arrives; other messages are ignored
        // and errors are swallowed.
        subscriptionRefresh = RxBus.getInstance()
                .toObserverable(EventPay.class)
                .subscribe(new Subscriber<EventPay>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(EventPay eventpay) {
                        if (eventpay.getMessage() == 283) {
                            gainDatas();
                        }
                    }
                });
    }

    /**
     * 注册广播
     **/
    private void registerBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.orderfragment");
        // Registered on the host activity, so getActivity() must not be null here; onDestroy
        // unregisters it from the same activity.
        this.getActivity().registerReceiver(broadcastReceiverRefresh, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("dev---orderfragment-onCreateView");
        // The view is cached in a field: setup and the first fetch run only the first time, and
        // later onCreateView calls return the same view. isViewPrepared is set before gainDatas so
        // that this first call is not rejected.
        if (view_orderfragment == null) {
            view_orderfragment = inflater.inflate(R.layout.orderfragment, container, false);
            initLoading(view_orderfragment);
            initViews(view_orderfragment);
            isViewPrepared = true;
            gainDatas();
        }
        Session.handlerFragment(view_orderfragment);
        return view_orderfragment;
    }


    /**
     * 销毁提示框
     **/
    private void dissmissDialogOut() {
        // Dismisses only when showing, then cancels and clears the field so the next waitingDialog
        // call starts fresh; getServerDatas calls this before each new dialog, so at most one list
        // dialog is held.
        if (progressHUD != null) {
            if (progressHUD.isShowing()) {
                progressHUD.dismiss();
            }
            progressHUD.cancel();
            progressHUD = null;
        }
    }

    /**
     * 销毁刷新数据提示框
     **/
    private void dissmissPogressHUDRefresh() {
        if (progressHUDRefresh != null) {
            if (progressHUDRefresh.isShowing()) {
                progressHUDRefresh.dismiss();
            }
            progressHUDRefresh.cancel();
            progressHUDRefresh = null;
        }
    }

    /**
     * EventBus接收登录事件
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadEventLoginInOrder(EventLogin eventLogin) {
        // Routes the result code carried by the login event: 243 reopens the row last selected in
        // the adapter, 245 replays the saved button action, 281 and 242 act on the adapter's
        // current order number, and 257 reloads the list.
        int actionFlag = eventLogin.getMsg();
        if (actionFlag == 243) {
            if (orderAdapter != null) {
                int seletIndex = orderAdapter.getSelectIndex();
                method_intentToDetail(seletIndex);
            }
        } else if (actionFlag == 245) {
            // Relies on the entity and order number saved by the button listener before it sent
            // the user to log in.
            this.method_buttonClick(curBtnEntityInAdapter, curOrderNoInAdapter);
        } else if (actionFlag == 281) {//去付款
            if (orderAdapter != null) {
                String orderNumber = orderAdapter.getOrderNumber();
                orderAdapter.method_toPayAccount(orderNumber);
            }
        } else if (actionFlag == 242) {
            if (orderAdapter != null) {
                String orderNumber = orderAdapter.getOrderNumber();
                String orderCreatTime = orderAdapter.getOrderCreatOrderTime();
                orderAdapter.method_toReturnOrder(orderNumber, orderCreatTime);
            }
        } else if (actionFlag == 257) {
            gainDatas();
        }
    }


    @Override
    public void onDestroyView() {
        // The view itself stays cached, so only the dialogs and the in-flight list request are
        // torn down here.
        super.onDestroyView();
        dissmissDialogOut();
        dissmissPogressHUDRefresh();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        LogUtils.d("dev--orderFragment-onDestroyView-->");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity that registerBroadCastReceiver used.
        if (broadcastReceiverRefresh != null) {
            this.getActivity().unregisterReceiver(broadcastReceiverRefresh);
        }
        if (subscriptionRefresh != null && !subscriptionRefresh.isUnsubscribed()) {
            subscriptionRefresh.unsubscribe();
        }
        if (view_orderfragment != null) {
            view_orderfragment = null;
        }
        // Undoes the registrations made in onCreate, then releases the share API's resources.
        EventBus.getDefault().unregister(this);
        UMShareAPI.get(this.getActivity().getApplicationContext()).release();
    }

    /**
     * Last button tapped and its order number; they are saved before the login check so that a
     * replay after login can reuse them.
     */
    private MyOrderBtnEntity curBtnEntityInAdapter;
    private String curOrderNoInAdapter;

    /**
     * 按钮操作，根据后台返回判断如何进行操作
     **/
    private void method_buttonClick(MyOrderBtnEntity entity, String curOrdersNo) {
        // The entity also supplies a URL, but method_refreshState builds its request URL from the
        // status and order number; only the HTTP method and data map go into the request.
        String requestUrlMiddle = entity.getUrl();
        String requestMethod = entity.getHttpMethod();
        Map requestJsonObject = entity.getData();
        method_refreshState(requestUrlMiddle, requestMethod, requestJsonObject, curOrdersNo, orderStatusLast);
    }


    /**
     * 初始化刷新
     */
    private void initViews(View paymentorderfragment) {
        mListView = (PullToRefreshListView) paymentorderfragment.findViewById(R.id.refreshlistvieworderfragment);
        // BOTH turns on pull-down and pull-up; the two proxies below set the header and footer
        // labels separately.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(true);
        ILoadingLayout startLoading = mListView.getLoadingLayoutProxy(true, false);
        startLoading.setPullLabel("下拉刷新");
        startLoading.setRefreshingLabel("正在加载...");
        startLoading.setReleaseLabel("释放即可刷新");
        ILoadingLayout endLoading = mListView.getLoadingLayoutProxy(false, true);
        endLoading.setPullLabel("上拉加载更多");
        endLoading.setRefreshingLabel("正在加载...");
        endLoading.setReleaseLabel("释放即可加载");
        /**适配器**/
        orderAdapter = new OrderTransAdapter(getActivity(), getActivity(), mDataResources);
        orderAdapter.setButtonListener(new OrderTransAdapter.ButtonListener() {
            @Override
            public void clickButton(int pos, String curOrderNO, MyOrderBtnEntity entity) {
                // Saved first so the action can be replayed once login finishes.
                curBtnEntityInAdapter = entity;
                curOrderNoInAdapter = curOrderNO;
                if (mSession.isLogin()) {
                    method_buttonClick(entity, curOrderNO);
                } else {
                    // The user is not logged in, so the login screen opens with code 238 in place
                    // of the button request.
                    CommUtils.intentToLogin(getActivity(), 238);
                }

            }

            @Override
            public void clickButtonShare(String message) {
                method_share(message);
            }
        });
        mListView.setAdapter(orderAdapter);
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        }
        if (mListView != null) {
            // Called before the listener is attached, so the list does not start out in a
            // refreshing state.
            mListView.onRefreshComplete();
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    /**下拉**/
                    orderLastNoPass = "0";
                    if (orderAdapter != null) {
                        orderAdapter.clearData();
                    }
                    if (mListView != null) {
                        // Posting runs the fetch on the list's message queue after the pull
                        // callback has returned.
                        mListView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (CommUtils.isNetworkAvailable(getActivity())) {
                                    getServerDatas(orderStatusLast, orderLastNoPass, pageSizePass);
                                } else {
                                    netWorkError();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    /**上拉**/
                    if (mListView != null) {
                        // Pull-up keeps the current cursor, so the request continues after the
                        // last order already shown.
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (CommUtils.isNetworkAvailable(getActivity())) {
                                    getServerDatas(orderStatusLast, orderLastNoPass, pageSizePass);
                                } else {
                                    netWorkError();
                                }
                            }
                        });
                    }
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mSession.isLogin()) {
                        // The pull-to-refresh list adds a header row, so list positions are one
                        // ahead of adapter indexes; tapping the first order gives position 1,
                        // which becomes index 0.
                        position = position - 1;
                        method_intentToDetail(position);
                    } else {
                        // Code 243 comes back in the login event, which then reopens the row
                        // stored in the adapter.
                        CommUtils.intentToLogin(getActivity(), 243);
                    }
                }
            });
        }
    }

    /**
     * @param message 提示信息
     **/
    private void method_share(String message) {
        CommUtils.displayToastShort(getActivity(), message);
        // Observable.just(1) emits once, synchronously, on the calling thread, so the check always
        // passes and the share panel opens straight away.
        Observable.just(1)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (integer == 1) {
                            UMImage image = new UMImage(getActivity(), "http://dev.umeng.com/images/tab2_1.png");//网络图片
                            UMWeb web = new UMWeb("https://wsq.umeng.com/");
                            web.setTitle("web测试dev标题内容");//标题
                            web.setThumb(image);  //缩略图
                            web.setDescription("dev 分享的网页的描述内容,my description");//描述
                            new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,
                                    SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                                    .withText("测试分享主体内容")
                                    .setCallback(umShareListener)
                                    .open();
                        }
                    }
                });
    }

    /**
     * 分享结果回调
     **/
    private UMShareListener umShareListener = new UMShareListener() {
        // Every outcome (result, error, cancel) closes dialogListener before showing its toast; a
        // WEIXIN_FAVORITE result gets its own toast text.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialogListener);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialogListener);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                CommUtils.displayToastShort(getActivity(), "收藏成功啦");
            } else {
                CommUtils.displayToastShort(getActivity(), "分享成功啦");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialogListener);
            CommUtils.displayToastShort(getActivity(), "分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialogListener);
            CommUtils.displayToastShort(getActivity(), "分享取消了");
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("dev--OrderFragment---onActivityResult");
        // Forwards activity results to UMShareAPI so that share platforms which answer through an
        // activity result can reach umShareListener.
        UMShareAPI.get(this.getActivity().getApplicationContext()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * listview条目点击时进入详情
     **/
    public void method_intentToDetail(int posindex) {
        // The index is stored in the adapter so that login event 243 can reopen the same row
        // later; if getItem returns null, nothing opens.
        if (orderAdapter != null) {
            orderAdapter.setSelectIndex(posindex);
            MyOrderBean myOrderBean = (MyOrderBean) orderAdapter.getItem(posindex);
            if (myOrderBean != null) {
                String orderDetailNo = myOrderBean.getOrdersNo();
                Intent intent = new Intent();
                intent.setClass(getActivity(), OrderStatusActivity.class);
                Bundle bundle = new Bundle();
                // OrderStatusActivity receives the order number under "extra_orderid".
                bundle.putString("extra_orderid", orderDetailNo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }


    @Override
    public void onClickNodata(View view) {
        // Tapping the no-data view retries the first-page load.
        gainDatas();
    }

    @Override
    protected void gainDatas() {
        // Online, this clears the adapter and the list (notifying only if the list had items),
        // resets the cursor to "0" and requests the first page; offline, it shows the network
        // error view.
        if (isViewPrepared && isVisible) {
            if (CommUtils.isNetworkAvailable(getActivity())) {
                if (orderAdapter != null) {
                    orderAdapter.clearData();
                }
                if (!mDataResources.isEmpty()) {
                    mDataResources.clear();
                    if (orderAdapter != null) {
                        orderAdapter.notifyDataSetChanged();
                    }
                }
                orderLastNoPass = "0";
                getServerDatas(orderStatusLast, orderLastNoPass, pageSizePass);
            } else {
                netWorkError();
            }
        }
    }


    /**
     * 向后台拉取数据
     **/
    private void getServerDatas(int _orderStatus, String orderLastNoPass, int _pageSizePass) {
        // URL is base + status + "/" + cursor + "/" + page size; for example status 1, cursor "0"
        // and size 20 give base + "1/0/20". The cursor parameter hides the field of the same name.
        String requestUrl = Constants.getInstance().getOrderList() + _orderStatus + "/" + orderLastNoPass + "/" + _pageSizePass;
        dissmissDialogOut();
        progressHUD = CommUtils.waitingDialog(getActivity());
        // Start time passed to timeOutHandler when the request fails with a JSON body.
        final long timeStart = System.currentTimeMillis();
        requestHandle = HttpUtil.sendNoParamsGet(getActivity(), requestUrl, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dissmissDialogOut();
                netWorkError();
                if (orderAdapter != null) {
                    orderAdapter.notifyDataSetChanged();
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dissmissDialogOut();
                if (errorResponse != null) {
                    CommUtils.OnFailureFragment(getActivity(), OrderFragment.this, statusCode, errorResponse, 1, 219, "目前暂无数据");
                } else {
                    if (isAdded()) {
                        CommUtils.checkCurrently(OrderFragment.this, 219, "", "目前暂无数据");
                    }
                }
                timeOutHandler(timeStart, statusCode);
                CommUtils.OnFailFiveHundredFragment(OrderFragment.this, statusCode);
                if (orderAdapter != null) {
                    orderAdapter.notifyDataSetChanged();
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Hides the loading view and the dialog before parsing, so both are gone even if
                // parsing fails.
                loadingGone();
                dissmissDialogOut();
                fillDatas(response);
            }
        });
    }

    /**
     * 或刷新数据
     **/
    private void method_refreshState(String _requestUrl, String _requestMethod, Map _requestJsonObject, String _curOrderNo, int _orderStatus) {
        // URL is refresh base + status + "/" + order number, and the button's HTTP method and data
        // map are sent with it.
        String requestUrl = Constants.getInstance().getOrderListRefresh() + _orderStatus + "/" + _curOrderNo;
        dissmissPogressHUDRefresh();
        progressHUDRefresh = CommUtils.waitingDialog(getActivity());
        final long timeStart = System.currentTimeMillis();
        // The handle is not kept, so onDestroyView does not cancel this request.
        HttpUtil.sendNOParamsAuto(getActivity(), requestUrl, _requestMethod, _requestJsonObject, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dissmissPogressHUDRefresh();
                // Shows the toast only while the fragment is attached; no error view is shown
                // here, unlike a failed list load.
                if (isAdded()) {
                    CommUtils.displayToastShort(getActivity(), "网络连接失败，请稍后重试");
                }
                if (orderAdapter != null) {
                    orderAdapter.notifyDataSetChanged();
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dissmissPogressHUDRefresh();
                if (errorResponse != null) {
                    CommUtils.OnFailureFragment(getActivity(), OrderFragment.this, statusCode, errorResponse, 0, 0, "");
                }
                CommUtils.timeOutHandler(getActivity(), timeStart);
                if (orderAdapter != null) {
                    orderAdapter.notifyDataSetChanged();
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                loadingGone();
                CommUtils.checkDialog(getActivity(), progressHUDRefresh);
                // Clearing first means the reply's orders become the whole list, because
                // fillDatasBody appends.
                if (mDataResources != null && !mDataResources.isEmpty()) {
                    mDataResources.clear();
                }
                fillDatas(response);
            }
        });
    }

    /**
     * 将从后台拉取到的数据填充到listview填充数据主体
     **/
    private void fillDatasBody(MyOrderTools orderTools) {
        // Only code "200" is handled; any other code returns without changing the list or calling
        // onRefreshComplete.
        if (TextUtils.equals(orderTools.getCode(), "200")) {
            ArrayList<MyOrderBean> orderBeans = (ArrayList<MyOrderBean>) orderTools.getData();
            if (orderBeans != null) {
                if (!orderBeans.isEmpty()) {
                    // Moves the cursor to the last order of this page before appending.
                    orderLastNoPass = orderBeans.get(orderBeans.size() - 1).getOrdersNo();
                    mDataResources.addAll(orderBeans);
                    if (orderAdapter != null) {
                        orderAdapter.notifyDataSetChanged();
                    }
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                } else {
                    // An empty page with the cursor still "0" means a first page with no orders;
                    // otherwise it is the end of the list, which shows a toast and shows the empty
                    // view only if nothing has been loaded.
                    if (TextUtils.equals(orderLastNoPass, "0")) {
                        if (isAdded()) {
                            fillNullDataView("您还没有相关订单哦~", 219);
                        }
                    } else {
                        CommUtils.displayToastShort(getActivity(), "没有更多数据~");
                        if (mDataResources.isEmpty()) {
                            if (isAdded()) {
                                fillNullDataView("您还没有相关订单哦~", 219);
                            }
                        }
                    }
                    if (orderAdapter != null) {
                        orderAdapter.notifyDataSetChanged();
                    }
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                }
            } else {
                // Missing data with code "200" also shows the empty view.
                if (isAdded()) {
                    fillNullDataView("您还没有相关订单哦~", 219);
                }
            }
        }
    }

    /**
     * 将从后台拉取到的数据填充到listview
     **/
    private void fillDatas(final JSONObject response) {
        if (response != null) {
            // With no scheduler given, parsing and delivery run synchronously on the thread of the
            // HTTP callback.
            Observable.create(new Observable.OnSubscribe<MyOrderTools>() {
                        @Override
                        public void call(Subscriber<? super MyOrderTools> observer) {
                            try {
                                if (!observer.isUnsubscribed()) {
                                    MyOrderTools orderTools = MyOrderTools.getOrderTools(response.toString());
                                    observer.onNext(orderTools);
                                    observer.onCompleted();
                                }
                            } catch (Exception e) {
                                observer.onError(e);
                            }
                        }
                    }
            ).subscribe(new Subscriber<MyOrderTools>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // A parse failure is only logged, so the list and the pull indicator stay as
                    // they were.
                    LogUtils.e(throwable.getMessage());
                }

                @Override
                public void onNext(MyOrderTools orderTools) {
                    if (orderTools != null) {
                        fillDatasBody(orderTools);
                    }
                }
            });

        } else {
            // A null response shows the no-data view if the fragment is still attached.
            if (isAdded()) {
                CommUtils.checkCurrently(OrderFragment.this, 219, "", "目前暂无数据");
            }
        }
    }


}
