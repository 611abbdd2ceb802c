/*
 * Shows the pickup stores near the user's location and lets the user pick one. In onStart a
 * location service is started, once location permission is held or has been granted. The first
 * usable fix stores the city and coordinates and sends the name of its first point of interest
 * through an Rx Observable to subscriberLocal. That subscriber sets the label and calls gainDatas,
 * which posts city, latitude and longitude to the store-list endpoint. A success rebuilds
 * tempDatas as store rows plus section-title rows and installs a new adapter. A tap on a store row
 * saves the choice in Session, and the header or the label opens a search screen whose result
 * reloads the list for the picked place.
 */
package com.jallenor.cn.ui.delivery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.SingleShopEvent;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.ItemClickListener;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.CityEntity;
import com.jallenor.cn.response.CityTools;
import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.response.ShopInfoBean;
import com.jallenor.cn.response.ShopInfoTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ubdmap.LocationService;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.DeliveryStoreAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.MessageDialogLocation;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * The overridden gainDatas and onClickNodata are hooks declared by FragmentClamour, which also
 * supplies the loadingGone, netWorkError, fillNullDataView and timeOutHandler helpers and
 * onEventlistener used below.
 */
public class StoreFromMentFragment extends FragmentClamour {

    /**
     * Holds only the store rows, all of type 1, from the last successful response, in server
     * order.
     */
    private ArrayList<DeliveryCommonBean> mDataResoureces = new ArrayList<>();
    /**
     * The list the adapter shows: the rows of mDataResoureces plus title rows. Positions in the
     * list click listener index this list, so it must stay the adapter's data set.
     */
    private ArrayList<DeliveryCommonBean> tempDatas = new ArrayList<>();
    /**
     * A new adapter is built on each successful load. It stays null until the first one.
     */
    private DeliveryStoreAdapter deliveryAdapter;
    /**
     * Cached so a later onCreateView returns the same view tree, and initViews and initLoading run
     * only once per fragment instance.
     */
    private View view_storefrommentfragment;
    private ListView listView;
    private TextView textViewLocal;
    private RelativeLayout layoutDingWei;
    private Session mSession;


    /**
     * Text of the three section-title rows. The success handler inserts these into tempDatas.
     */
    private String storeCurr = "当前门店";
    private String storeNear = "附近其他门店";
    private String storePointNear = "附近的自提点";

    /**
     * Title rows are built once in onCreate and reused by every load. Because they are the same
     * instances, tempDatas can hold them without keeping separate copies.
     */
    private DeliveryCommonBean deliveryCommonBeanTitleCur;
    private DeliveryCommonBean deliveryCommonBeanTitleNear;
    private DeliveryCommonBean deliveryCommonBeanTitlePoint;

    /**
     * Set by callPhone before asking for the call permission, so the grant callback for request
     * code 303 can dial the number that was tapped.
     */
    private String curNumber;
    /**
     * Read from the arguments in onCreate. When true, a store tap saves the bean and finishes the
     * activity instead of switching the home shop.
     */
    private boolean isshopcart_flag;
    /**
     * Picks the title layout. If it equals the literal "extra_isjumpfromfhomenearstore", rows are
     * split into current and nearby stores. If it is empty, one pickup-point title is added. Any
     * other non-empty value adds no titles.
     */
    private String isjumpfromfhomenearstore;

    /**==================================     BaiDu Map references    ================================ **/
    private boolean isFirstLoc = true;
    /**
     * isFirstLoc, above, lets only the first usable fix load data, and onClickNodata checks it to
     * pick retry or relocate. isFirstShow lets the failure dialog appear at most once per fragment
     * instance.
     */
    private boolean isFirstShow = true;
    /**
     * Created in method_locOption on each onStart and set back to null in onStop, so it is null
     * while the fragment is stopped.
     */
    private LocationService locationService;
    private MessageDialogLocation messageDialogLocation;
    /**
     * Waiting dialog for the first fix, made in onCreate. Every path that closes it also sets it
     * to null, so the later checks skip it.
     */
    private ProgressHUD progressHUDLocation;
    /**
     * City from the first fix. It is sent to the server, passed to the search screen and saved in
     * Session.
     */
    private String curCity;
    /**
     * Receives the first POI name from the location listener. onDestroy unsubscribes it.
     */
    private Subscriber subscriberLocal;
    /**
     * Both coordinates stay 0.0 until the first usable fix, so a load made before then sends "0.0"
     * for each.
     */
    private double latitudePass;
    private double longitudePass;
    /**
     * Filled by getCityList and handed to PoiSearchActivity as a parcelable list.
     */
    private ArrayList<CityEntity> cityentitys = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Made before any fix arrives so the listener and subscriber have a dialog to close.
        progressHUDLocation = CommUtils.waitingDialog(getActivity());

        mSession = Session.get(getActivity());
        LogUtils.d("devlog--当前门店信息-->" + mSession.getShopId());

        // The lists are already set at declaration. These guards only keep them non-null.
        if (mDataResoureces == null) {
            mDataResoureces = new ArrayList<>();
        }
        if (tempDatas == null) {
            tempDatas = new ArrayList<>();
        }

        // Type 0 marks a row as a title. StoreDeliOnItemClickListener acts only on type 1, so taps
        // on these rows do nothing.
        deliveryCommonBeanTitleCur = new DeliveryCommonBean();
        deliveryCommonBeanTitleCur.setIsJumpHomeStoreType(0);
        deliveryCommonBeanTitleCur.setViewTitle(storeCurr);

        deliveryCommonBeanTitleNear = new DeliveryCommonBean();
        deliveryCommonBeanTitleNear.setIsJumpHomeStoreType(0);
        deliveryCommonBeanTitleNear.setViewTitle(storeNear);

        deliveryCommonBeanTitlePoint = new DeliveryCommonBean();
        deliveryCommonBeanTitlePoint.setIsJumpHomeStoreType(0);
        deliveryCommonBeanTitlePoint.setViewTitle(storePointNear);


        // 获取参数 -->确定跳转页面
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to false, so a missing argument means the non-cart flow.
            isshopcart_flag = bundle.getBoolean("extra_isshopcart_flag", false);
            isjumpfromfhomenearstore = bundle.getString("extra_isjumpfromfhomenearstore");
            LogUtils.d("devlog----isjumpfromfhomenearstore-" + isjumpfromfhomenearstore);
        }

        // onNext runs on whatever thread emits. Here that is the location callback, because the
        // Observable below is subscribed with no scheduler.
        subscriberLocal = new Subscriber<String>() {
            @Override
            public void onCompleted() {
                LogUtils.d("devlog--storeFrom--onCompleted");
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String poititleMsg) {
                // An empty name changes nothing: the label keeps its placeholder, the dialog stays
                // up and no data is requested.
                if (!TextUtils.isEmpty(poititleMsg)) {
                    textViewLocal.setText(poititleMsg);
                    if (progressHUDLocation != null) {
                        if (progressHUDLocation.isShowing()) {
                            progressHUDLocation.dismiss();
                        }
                        // Set to null so onStop and the failure paths do not touch a closed
                        // dialog.
                        progressHUDLocation = null;
                    }
                    // Uses curCity, latitudePass and longitudePass, which the listener sets before
                    // it emits.
                    gainDatas();
                }
            }
        };

    }

    /**
     * Fetches the list of cities with a plain GET. Only a body with code "200" replaces
     * cityentitys. Any failure leaves the previous list in place.
     */
    private void getCityList() {
        String requestUrl = Constants.getInstance().getCityList();
        HttpUtil.sendNoParamsGet(getActivity(), requestUrl, new JsonHttpResponseHandler("utf-8") {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    // The whole JSON body is parsed again from its string form by CityTools.
                    CityTools cityTools = CityTools.getCitys(response.toString());
                    if (cityTools != null) {
                        String code = cityTools.getCode();
                        if (TextUtils.equals(code, "200")) {
                            // Cleared before adding, because onCreateView calls this again each
                            // time the view is requested and entries would otherwise pile up.
                            if (!cityentitys.isEmpty()) {
                                cityentitys.clear();
                            }

                            // The cast expects getData to return an ArrayList.
                            ArrayList<CityEntity> cityEntitys = (ArrayList<CityEntity>) cityTools
                                    .getData();
                            if (cityEntitys != null) {
                                cityentitys.addAll(cityEntitys);
                            }

                        } else if (TextUtils.equals(code, "400")) {
                        } else if (TextUtils.equals(code, "-100")) {
                        }
                    }
                }
            }

        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Location restarts on every onStart. onStop tears the service down, so each visible
        // period uses a fresh service.
        method_locOption();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is only closed and dropped while it is showing. A dialog that is not showing
        // keeps its reference.
        if (progressHUDLocation != null && progressHUDLocation.isShowing()) {
            progressHUDLocation.dismiss();
            progressHUDLocation = null;
        }
        // Unregisters the listener before stopping, then drops the service so the next
        // method_locOption builds a new one.
        if (locationService != null) {
            if (mListener != null) {
                locationService.unregisterListener(mListener);
            }
            locationService.stop();
            locationService = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d("devlog---storeFromMenet---onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops deliveries to subscriberLocal after the fragment is destroyed.
        if (subscriberLocal != null) {
            if (!subscriberLocal.isUnsubscribed()) {
                subscriberLocal.unsubscribe();
            }
        }
        LogUtils.d("devlog---storeFromMenet---ondestory");
    }


    /**
     * 定位
     */
    private final void method_locOption() {
        // The listener is registered before any start call. Without the permission, start is
        // deferred to mPermissionListener, request code 301.
        locationService = new LocationService(getActivity());
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());

        // Request code 301 here must match the case in mPermissionListener.onSucceed that starts
        // the service.
        if (AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 有权限，去放肆吧。
            if (locationService != null) {
                locationService.start();
            }
        } else {
            // 申请权限，配置任意想要申请的权限。
            AndPermission.with(this)
                    .requestCode(301)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否开启权限。
                            AndPermission.rationaleDialog(getActivity(), rationale).show();
                        }
                    })
                    .send();
        }
    }


    /**
     * ACTION_CALL dials at once and needs CALL_PHONE, so callers reach this only with that
     * permission held or just granted. The number first goes through CommUtils.getLastNumber. The
     * local curNumber hides the field of the same name.
     */
    private void doCallPhone(Activity _activity, String _number) {

        String curNumber = CommUtils.getLastNumber(_number);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + curNumber));
        _activity.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // AndPermission matches the result to its request and calls mPermissionListener with the
        // request code given when asking.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 回调方法中设置
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
    }

    /**
     * Handles grants and denials for both permissions, telling them apart by request code: 301 for
     * location and 303 for calling.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            switch (requestCode) {
                case 301: {
                    // The service can be null if onStop ran while the permission dialog was open.
                    // The grant then starts nothing until the next onStart.
                    if (locationService != null) {
                        locationService.start();
                    }
                    break;
                }
                case 303: {

                    // Dials the number saved by callPhone, using the activity current at grant
                    // time.
                    doCallPhone(getActivity(), curNumber);

                    break;
                }
            }


        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Shows a denial toast per request code. Then, if the user has refused for good, a
            // settings dialog with request code 300 is shown whatever the code.
            switch (requestCode) {
                case 301: {

                    CommUtils.displayToastShort(getActivity(), "授权定位权限失败");

                    break;
                }
                case 303: {

                    CommUtils.displayToastShort(getActivity(), "授权拨打电话权限失败");

                    break;
                }
            }

            // 权限申请失败回调。
            if (AndPermission.hasAlwaysDeniedPermission(StoreFromMentFragment.this, deniedPermissions)) {
                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                AndPermission.defaultSettingDialog(StoreFromMentFragment.this, 300)
                        .show();
            }
        }
    };

    /**
     * 实现实位回调监听
     */
    private final BDLocationListener mListener = new BDLocationListener() {
        // Runs for every fix the service reports. After the first usable fix, usable fixes change
        // nothing. After the first failure, failed fixes change nothing.
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location, a server error, a network exception or a criteria exception counts
            // as failure. Every other type goes through the first-fix path.
            if (location != null && location.getLocType() != BDLocation.TypeServerError
                    && location.getLocType() != BDLocation.TypeNetWorkException
                    && location.getLocType() != BDLocation.TypeCriteriaException) {

                // 第一步，进行连网获取数据，第二步，显示数据。
                if (isFirstLoc) {
                    // Cleared before any work so later fixes neither reload the list nor overwrite
                    // the coordinates.
                    isFirstLoc = false;

                    // These fields must be set before the subscribe below, because onNext goes
                    // straight on to gainDatas, which reads them.
                    curCity = location.getCity();
                    latitudePass = location.getLatitude();
                    longitudePass = location.getLongitude();

                    // Only the POI at index 0 is used: the loop breaks right after it. With three
                    // POIs, only the first name is emitted.
                    if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                        for (int i = 0; i < location.getPoiList().size(); i++) {
                            final Poi poi = location.getPoiList().get(i);
                            if (i == 0) {

                                // A plain Observable.create runs call synchronously on subscribe.
                                // The label update and the data request therefore happen inside
                                // this location callback.
                                Observable observable = Observable.create(new Observable.OnSubscribe<String>() {
                                    @Override
                                    public void call(Subscriber<? super String> subscriber) {
                                        // A null POI emits nothing. The dialog then stays up and
                                        // no data is requested.
                                        if (poi != null) {
                                            subscriber.onNext(poi.getName());
                                            subscriber.onCompleted();
                                        }
                                    }
                                });
                                // 获取位置之后，取第一个兴趣点名称
                                observable.subscribe(subscriberLocal);
                                break;
                            }
                        }
                    } else {

                        // A fix with no POIs closes the dialog and shows the failure text without
                        // loading stores. Because isFirstLoc is already false, onClickNodata will
                        // then load stores with these coordinates.
                        if (progressHUDLocation != null) {
                            if (progressHUDLocation.isShowing()) {
                                progressHUDLocation.dismiss();
                                progressHUDLocation.cancel();
                            }
                            progressHUDLocation = null;
                        }
                        textViewLocal.setText("获取地址失败...");
                    }

                    // The city goes to Session whether or not a POI name was found.
                    if (!TextUtils.isEmpty(curCity)) {
                        Session.get(getActivity()).setCurCity(curCity);
                    }
                }


            } else {
                // 手动弹出去定位
                if (isFirstShow) {
                    // Only the first failed fix opens the manual-location dialog. Later failures
                    // are ignored.
                    isFirstShow = false;
                    method_ToDeliveryHome();
                }
            }

            // Guards the type checks below from a null location.
            if (location == null) {
                return;
            }

            if (location.getLocType() == BDLocation.TypeGpsLocation) {

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                // 服务端网络定位失败
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                //网络不通导致定位失败
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                //无法获取有效定位依据导致定位失败
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Requests the city list on every call, even when the cached view is reused.
        getCityList();

        PreferenceManager.getInstance().saveData("pref_title_devertype_flag", 1);
        // Inflation and view setup happen only once. Later calls return the cached view.
        if (view_storefrommentfragment == null) {
            view_storefrommentfragment = inflater.inflate(R.layout.fregment_dianpuziti, container, false);
            initViews(view_storefrommentfragment);
            initLoading(view_storefrommentfragment);
        }

        Session.handlerFragment(view_storefrommentfragment);
        return view_storefrommentfragment;
    }

    /**
     * The position indexes tempDatas, which holds title rows too. Only rows of type 1, the stores,
     * react to a tap.
     */
    private final class StoreDeliOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            int type_value = tempDatas.get(position).getIsJumpHomeStoreType();

            if (type_value == 1) {

                // These Session updates happen for any store tap, before the cart and home paths
                // split.
                mSession.setLocation_logic(false);
                mSession.setDeliveryType(1);
                if (deliveryAdapter != null) {
                    // Read from the adapter, which was built over tempDatas, so it is the same
                    // entry whose type was just checked.
                    DeliveryCommonBean deliveryStoreBean = (DeliveryCommonBean) deliveryAdapter.getItem(position);
                    String parentId = deliveryStoreBean.getDeverParentID();
                    String shopid = deliveryStoreBean.getDeverID();

                    // Cart path: save the whole bean, post event 262 with the shop id, then finish
                    // the activity. Home path: store parent and shop ids with false, then refresh
                    // the home screen with type 1.
                    if (isshopcart_flag) {
                        mSession.setDeliveryCommonBean(deliveryStoreBean);
                        EventBus.getDefault().post(new SingleShopEvent(262, shopid));
                        methodShopCart();
                    } else {
                        // 设置当前配送门店信息
                        mSession.setShopid(parentId, shopid, false);
                        CommUtils.commonTitleAndRefreshHomeFragment(1, getActivity(), deliveryStoreBean);
                    }
                }
            }
        }
    }

    private void initViews(View storefrommentfragment) {
        layoutDingWei = (RelativeLayout) storefrommentfragment.findViewById(R.id.layoutdingweidianpu);
        // The header and the label both open the POI search, through ClickEvent.
        layoutDingWei.setVisibility(View.VISIBLE);
        layoutDingWei.setOnClickListener(new ClickEvent());
        listView = (ListView) storefrommentfragment.findViewById(R.id.refreshlistdianpuziti);
        CommUtils.setSelector(listView);

        textViewLocal = (TextView) storefrommentfragment.findViewById(R.id.textView);
        textViewLocal.setOnClickListener(new ClickEvent());
        // Placeholder text until a POI name or the failure text replaces it.
        textViewLocal.setText("获取地址中...");

        listView.setOnItemClickListener(new StoreDeliOnItemClickListener());
    }

    private final class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both views lead to the same search screen.
            switch (v.getId()) {
                case R.id.layoutdingweidianpu:
                    methodSearchPoi();
                    break;
                case R.id.textView:
                    methodSearchPoi();
                    break;
            }

        }
    }

    private void methodShopCart() {
        // Ends the host activity once the cart flow has saved the picked store.
        getActivity().finish();
    }

    /**
     * Passes the known cities and the current city to the search screen. curCity is null until the
     * first usable fix.
     */
    private void methodSearchPoi() {
        Intent intentToPoiSearch = new Intent();
        intentToPoiSearch.setClass(getActivity(), PoiSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("city_alreadyopend", cityentitys);
        bundle.putString("curcity", curCity);
        intentToPoiSearch.putExtras(bundle);
        // Started through the activity with code 210. By Android rules, the result reaches this
        // fragment's onActivityResult only if the activity hands it on.
        getActivity().startActivityForResult(intentToPoiSearch, 210);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only code 210 with data. An empty picked name is ignored, and the label and list
        // stay as they were.
        super.onActivityResult(requestCode, resultCode, data);
        // 从搜索界面返回
        if (requestCode == 210 && data != null) {
            Bundle bundle = data.getExtras();
            String poinName = bundle.getString("extra_title");
            String latitude = bundle.getString("extra_latitude");
            String longitude = bundle.getString("extra_longitude");
            String cityPass = bundle.getString("extra_citypass");
            if (!TextUtils.isEmpty(poinName)) {
                textViewLocal.setText(poinName);
                // 获取服务器数据
                if (CommUtils.isNetworkAvailable(getActivity())) {
                    // Loads with the picked city and coordinates but leaves latitudePass and
                    // longitudePass alone. A later gainDatas retry therefore reloads around the
                    // device fix, not the picked place.
                    getServerDatas(cityPass, latitude, longitude);
                } else {

                    netWorkError();
                }
            }
        }
    }

    @Override
    public void onClickNodata(View view) {
        // Once the first fix has been handled, a retry only reloads data. Before that, location is
        // started again from scratch.
        if (!isFirstLoc) {
            gainDatas();
            return;
        }
        // Unregister and stop before method_locOption makes a new service, so the old one does not
        // keep calling mListener.
        if (locationService != null) {
            locationService.unregisterListener(mListener);
            locationService.stop();
        }
        method_locOption();
    }

    @Override
    protected void gainDatas() {
        // 获取服务器数据
        if (CommUtils.isNetworkAvailable(getActivity())) {
            // The coordinates are sent as text. For example, latitude 31.25 becomes "31.25", and
            // the default before any fix becomes "0.0".
            getServerDatas(curCity, String.valueOf(latitudePass), String.valueOf(longitudePass));
        } else {

            netWorkError();
        }
    }

    /**
     * Posts city, latitude and longitude as JSON. Success rebuilds the lists, and failures show an
     * empty-state or network error. Any exception while building or sending the request is only
     * printed.
     */
    private void getServerDatas(String _city, String _latitude, String _longitude) {

        String requestUrl = Constants.getInstance().getShopinfoList();

        try {
            Map<String, Object> jsonObject = new HashMap<>();
            jsonObject.put("city", _city);
            jsonObject.put("latitude", _latitude);
            jsonObject.put("longitude", _longitude);

            // A waiting dialog for this request. Each response callback closes it through
            // CommUtils.checkDialog.
            final ProgressHUD progressHUD = CommUtils.waitingDialog(getActivity());
            // Start time of the request. On JSON failures, timeOutHandler gets it to choose
            // between a timeout and a network error.
            final long timeStart = System.currentTimeMillis();//请求发起的时间
            HttpUtil.sendJsonParams(getActivity(), requestUrl, jsonObject, new JsonHttpResponseHandler("utf-8") {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    // A failure with a text body always shows the network error view.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommUtils.checkDialog(getActivity(), progressHUD);
                    netWorkError();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommUtils.checkDialog(getActivity(), progressHUD);
                    // With a body and status 400, codes "-100" and "400" both show the server
                    // message with id 217 and the same fallback text. No body gives an empty
                    // message. timeOutHandler runs in every case.
                    if (errorResponse != null) {
                        if (statusCode == 400) {
                            SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
                            if (singleObjectTools != null) {
                                String errorMessage = singleObjectTools.getError();
                                String code = singleObjectTools.getCode();
                                if (TextUtils.equals(code, "-100")) {//获取不到数据
                                    // isAdded guards against showing views after the fragment has
                                    // been detached.
                                    if (isAdded()) {
                                        CommUtils.checkCurrently(StoreFromMentFragment.this,
                                                217,
                                                errorMessage,
                                                "目前暂无数据");
                                    }
                                } else if (TextUtils.equals(code, "400")) {
                                    if (isAdded()) {
                                        CommUtils.checkCurrently(StoreFromMentFragment.this,
                                                217,
                                                errorMessage,
                                                "目前暂无数据");
                                    }
                                }
                            }
                        }
                    } else {
                        if (isAdded()) {
                            CommUtils.checkCurrently(StoreFromMentFragment.this,
                                    217,
                                    "",
                                    "目前暂无数据");
                        }
                    }
                    timeOutHandler(timeStart, statusCode);//显示超时与网络错误
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    // Hides the loading view before parsing, even if the body turns out to be
                    // unusable.
                    loadingGone();
                    CommUtils.checkDialog(getActivity(), progressHUD);
                    if (response != null) {
                        ShopInfoTools shopInfoTools = ShopInfoTools.getShopInfo(response.toString());
                        if (shopInfoTools != null) {
                            String errorMessage = shopInfoTools.getError();
                            String code = shopInfoTools.getCode();
                            if (TextUtils.equals(code, "200")) {

                                // Both lists are cleared and the old adapter told, so stale rows
                                // disappear before the rebuild. A null data list leaves the screen
                                // empty.
                                if (!mDataResoureces.isEmpty()) {
                                    mDataResoureces.clear();
                                }
                                if (!tempDatas.isEmpty()) {
                                    tempDatas.clear();
                                }
                                if (deliveryAdapter != null) {
                                    deliveryAdapter.notifyDataSetChanged();
                                }

                                ArrayList<ShopInfoBean> shopInfoBeans = (ArrayList<ShopInfoBean>) shopInfoTools
                                        .getData();

                                // A null data list leaves both lists cleared.
                                if (shopInfoBeans != null) {
                                    if (!shopInfoBeans.isEmpty()) {
                                        for (ShopInfoBean shopInfoBean : shopInfoBeans) {
                                            DeliveryCommonBean deliveryCommonBean;
                                            String parentid = shopInfoBean.getParentId();
                                            String shopid = shopInfoBean.getShopInfoId();
                                            String shopName = shopInfoBean.getShopName();
                                            String flagBuilding = shopInfoBean.getFlagBuilding();
                                            String address = shopInfoBean.getAddress();
                                            // String.valueOf turns the distance into text whatever
                                            // its type.
                                            String distance = String.valueOf(shopInfoBean.getDistance());
                                            String businessHoursStart = shopInfoBean.getBusinessHoursStart();
                                            String businessHoursEnd = shopInfoBean.getBusinessHoursEnd();
                                            String businessPhone = shopInfoBean.getShopPhone();

                                            deliveryCommonBean = new DeliveryCommonBean();

                                            deliveryCommonBean.setDeverParentID(parentid);
                                            deliveryCommonBean.setDeverID(shopid);
                                            deliveryCommonBean.setDeverConsigneeName(shopName);
                                            // Fields meant for address entries are blanked,
                                            // because store rows do not use them.
                                            deliveryCommonBean.setDeverSexuality("");
                                            deliveryCommonBean.setDeverCity("");
                                            deliveryCommonBean.setDeverCityName("");
                                            deliveryCommonBean.setDeverPhoneNumber("");
                                            deliveryCommonBean.setDeverDistrict(flagBuilding);
                                            deliveryCommonBean.setDeverUnitNumber(address);

                                            // The hours become "start--end". For example, "08:00"
                                            // and "22:00" give "08:00--22:00". A null end gives
                                            // "...--null", since StringBuffer appends null as
                                            // text.
                                            StringBuffer stringBuffer = new StringBuffer();
                                            stringBuffer.append(businessHoursStart).append("--").append(businessHoursEnd);
                                            deliveryCommonBean.setDeverBussinessTime(stringBuffer.toString());

                                            deliveryCommonBean.setDeverDistance(distance);
                                            deliveryCommonBean.setDeverDetailAddress(address);
                                            deliveryCommonBean.setDeverLatitude("");
                                            deliveryCommonBean.setDeverLongitude("");
                                            deliveryCommonBean.setShopPhone(businessPhone);
                                            // Type 1 makes the row selectable in
                                            // StoreDeliOnItemClickListener.
                                            deliveryCommonBean.setIsJumpHomeStoreType(1);

                                            mDataResoureces.add(deliveryCommonBean);
                                        }

                                        // 有数据，加入分组标题
                                        tempDatas.addAll(mDataResoureces);

                                        // With the near-store flag, titles mark current and nearby
                                        // stores. Without the flag, the else branch adds a single
                                        // pickup-point title at the top.
                                        if (!TextUtils.isEmpty(isjumpfromfhomenearstore)) {
                                            if (TextUtils.equals(isjumpfromfhomenearstore,
                                                    "extra_isjumpfromfhomenearstore")) {
                                                // One store: if its id equals the session shop, it
                                                // gets the current-store title, otherwise the nearby
                                                // title. Either way the title goes first.
                                                if (mDataResoureces.size() == 1) {
                                                    DeliveryCommonBean deliveryCommonBean1 = mDataResoureces.get(0);
                                                    String shopidbean = deliveryCommonBean1.getDeverID();
                                                    if (TextUtils.equals(shopidbean, mSession.getShopId())) {
                                                        tempDatas.add(0, deliveryCommonBeanTitleCur);
                                                    } else {
                                                        tempDatas.add(0, deliveryCommonBeanTitleNear);
                                                    }
                                                } else if (mDataResoureces.size() > 1) {
                                                    // Moves the store matching the session shop to the
                                                    // top. For stores A, B, C with session shop B: [Cur,
                                                    // A, B, C], then [Cur, A, C], then [Cur, B, A, C],
                                                    // then [Cur, B, Near, A, C]. If no id matches, no
                                                    // titles are added.
                                                    for (int i = 0; i < mDataResoureces.size(); i++) {
                                                        DeliveryCommonBean deliveryCommonBean1 = mDataResoureces.get(i);
                                                        String shopidbean = deliveryCommonBean1.getDeverID();
                                                        LogUtils.d("devlog-----shopidbean==" + shopidbean);
                                                        if (TextUtils.equals(shopidbean, mSession.getShopId())) {
                                                            tempDatas.add(0, deliveryCommonBeanTitleCur);
                                                            tempDatas.remove(deliveryCommonBean1);
                                                            tempDatas.add(1, deliveryCommonBean1);
                                                            tempDatas.add(2, deliveryCommonBeanTitleNear);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // 此处添加显示自提
                                            tempDatas.add(0, deliveryCommonBeanTitlePoint);
                                        }
                                        // A new adapter over tempDatas each time. It receives
                                        // mItemClickListener so its rows can ask to place calls.
                                        deliveryAdapter = new DeliveryStoreAdapter(getActivity(), getActivity(), tempDatas, isjumpfromfhomenearstore);

                                        if (deliveryAdapter != null) {
                                            deliveryAdapter.setItemClickListener(mItemClickListener);
                                            listView.setAdapter(deliveryAdapter);
                                            deliveryAdapter.notifyDataSetChanged();
                                        }


                                    } else {
                                        // An empty data list shows the no-address text with id
                                        // 217, again only while the fragment is attached.
                                        if (isAdded()) {
                                            // 填充数据，是否有收货地址
                                            fillNullDataView(getResources().getString(R.string.noaddress), 217);
                                        }
                                    }
                                }
                            } else if (TextUtils.equals(code, "400")) {
                                // Codes "400" and "-100" in a success body are handled the same
                                // way as in the error body.
                                if (isAdded()) {
                                    CommUtils.checkCurrently(StoreFromMentFragment.this,
                                            217,
                                            errorMessage,
                                            "目前暂无数据");
                                }
                            } else if (TextUtils.equals(code, "-100")) {
                                if (isAdded()) {
                                    CommUtils.checkCurrently(StoreFromMentFragment.this,
                                            217,
                                            errorMessage,
                                            "目前暂无数据");
                                }
                            }
                        }
                    }
                }

            });
        } catch (Exception e) {
            // Exceptions from building or sending the request are printed and go no further.
            e.printStackTrace();
        }
    }

    /**
     * 接口的回调
     */
    private ItemClickListener mItemClickListener = new ItemClickListener() {

        // Saves the number first, so request code 303 can dial it after a grant. With the
        // permission already held, it dials at once through the caller's activity.
        @Override
        public void callPhone(Activity context, String _number) {
            curNumber = _number;
            if (AndPermission.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                // 有权限，去放肆吧。
                doCallPhone(context, _number);
            } else {
                // 申请权限，配置任意想要申请的权限。
                AndPermission.with(StoreFromMentFragment.this)
                        .requestCode(303)
                        .permission(Manifest.permission.CALL_PHONE)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否开启权限。
                                AndPermission.rationaleDialog(getActivity(), rationale).show();
                            }
                        })
                        .send();
            }
        }

    };

    /**
     * 不使用的数据，采用去重
     */
    public ArrayList removeDuplicateWithOrder(ArrayList list) {
        // Keeps the first occurrence of each element, by equals and hashCode, in order, rewrites
        // the list in place and returns that same list. For example, [a, b, a, c] becomes [a, b,
        // c].
        Set set = new HashSet();
        ArrayList newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        return list;
    }

    /**
     * android 删除ArrayList 重复元素的方法
     * 利用 HashSet
     */
    public ArrayList removeDeupLicate(ArrayList arlList) {
        // Removes duplicates through a HashSet, so the order of the result follows the set's
        // iteration, not the input. The returned list is the argument itself, since list is
        // reassigned to arlList.
        HashSet h = new HashSet(arlList);
        arlList.clear();
        arlList.addAll(h);
        ArrayList list = new ArrayList();
        list = arlList;

        LogUtils.d("devlog--->新数组内容-->" + list.size());
        return list;
    }

    /**
     * 位置搜索
     */
    private void method_locationPoi() {
    }

    /**
     * 定位不成功或者失败手动定位
     */
    private void method_ToDeliveryHome() {
        // The failure path: show the failure text, close the location dialog, then drop any old
        // prompt so a new one is built below.
        textViewLocal.setText("获取地址失败...");
        if (progressHUDLocation != null) {
            if (progressHUDLocation.isShowing()) {
                progressHUDLocation.dismiss();
                progressHUDLocation.cancel();
            }
            progressHUDLocation = null;
        }
        // Flag 1 also drops the reference, which lets the null check below build a new dialog. If
        // the activity is finishing, the reference is kept and no dialog is shown.
        dissMissDialogLocation(1);
        if (messageDialogLocation == null) {
            int widthLocation = CommUtils.getScreenWidth(getActivity());
            // The trailing 11 is passed through to MessageDialogLocation as given.
            messageDialogLocation = new MessageDialogLocation(getActivity(), getActivity(), "获取定位失败了,请手动获取地址吧~", 11);
            messageDialogLocation.setScreenWidth(widthLocation);
            messageDialogLocation.setCancelable(true);
            messageDialogLocation.setCanceledOnTouchOutside(true);
            messageDialogLocation.setTitle("提示");
            messageDialogLocation.setConfirm(R.string.messagedialoglocation, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the prompt and then sends event 282 through the inherited
                    // onEventlistener.
                    dissMissDialogLocation(1);
                    onEventlistener.onEvent(282, null, null);
                }
            });
            messageDialogLocation.show();
        }
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it closes the dialog if it is
     * showing, and with flag 1 it also forgets the dialog. Other flags keep the instance for
     * reuse.
     */
    private void dissMissDialogLocation(int flag) {
        if (messageDialogLocation != null) {
            if (!getActivity().isFinishing()) {
                if (messageDialogLocation.isShowing()) {
                    messageDialogLocation.dismiss();
                    messageDialogLocation.cancel();
                }
                if (flag == 1) {
                    messageDialogLocation = null;
                }
            }
        }
    }
}
