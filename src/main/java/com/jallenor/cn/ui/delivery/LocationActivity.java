/*
 * Lets the user pick an address from a Baidu map and hands the chosen name and coordinates back to
 * the host activity. Once the map has loaded and the network is up, method_data starts the
 * location client; the first fix recentres the map and runs a nearby POI search on the first POI
 * name. Lifting a finger off the map reverse-geocodes the point under the pin image. Both searches
 * refill the one shared mDataResoureces list that PoiAdapter shows, and choosing a row ends the
 * host activity with result code 207. initViews must run before method_data, because method_data
 * relies on the map, list and search objects that initViews creates.
 */
package com.jallenor.cn.ui.delivery;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.jallenor.cn.Session;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.utils.RxUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class LocationActivity extends FragmentClamour implements
        OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {

    /**
     * Set in initViews and nulled in onDestroy; onResume and onPause use it without a null check,
     * so they rely on onCreateView having run first.
     */
    MapView mMapView;
    /**
     * The root view is cached, so inflating and initViews happen once per instance even when
     * onCreateView is called again.
     */
    View view_locationFragment;
    private BaiduMap mBaiduMap;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener;
    /**
     * Only the first fix recentres the map and starts a POI search; later fixes, every 3000 ms,
     * only move the location dot.
     */
    boolean isFirstLoc = true;
    private ListView mListView;
    private ProgressHUD progressHUD_location;
    private PoiAdapter poiAdapter;
    private PoiSearch poiSearch;
    private PoiNearbySearchOption poiNearbySearchOption;
    private ImageView mIv_location;
    private GeoCoder mSearch;
    /**
     * The one list behind PoiAdapter; the adapter keeps this same reference, so every search
     * callback clears and refills it in place and then notifies the adapter, rather than swapping
     * in a new list.
     */
    private ArrayList<PoiInfo> mDataResoureces = new ArrayList<>();
    /**
     * Holds the one-shot Rx subscription made on the first fix; onDestroy unsubscribes it and
     * onResume may replace it.
     */
    private CompositeSubscription _subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view_locationFragment == null) {

            view_locationFragment = inflater.inflate(
                    R.layout.activity_location, container, false);
            this.initLoading(view_locationFragment);
            initViews(view_locationFragment);
        }

        // Runs on every onCreateView, including when the cached view is returned.
        Session.handlerFragment(view_locationFragment);

        return view_locationFragment;
    }

    /**
     * Asks for at most 10 POIs matching keyWords within 5000 m of latLng, nearest first. It then
     * sets its own result listener, replacing the one set in onMapLoaded, whose onGetPoiResult
     * does nothing.
     */
    private void method_search(String keyWords, LatLng latLng) {

        // The option object is reused across calls; every field it uses is set again below, so
        // values from an earlier search are overwritten.
        if (poiNearbySearchOption == null) {

            poiNearbySearchOption = new PoiNearbySearchOption();
        }

        poiNearbySearchOption.location(latLng);
        poiNearbySearchOption.pageCapacity(10);
        poiNearbySearchOption.radius(5000);
        poiNearbySearchOption.keyword(keyWords);
        poiNearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        poiSearch.searchNearby(poiNearbySearchOption);

        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {

                // Only a result without error goes down the list path. Any other result shows the
                // toast.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

                    // Clearing first makes the list hold just this result rather than piling pages
                    // together.
                    if (!mDataResoureces.isEmpty()) {

                        mDataResoureces.clear();
                    }

                    List<PoiInfo> mMAllPoi = result.getAllPoi();

                    // The adapter is notified and the dialog dismissed only when the result holds
                    // a POI list.
                    if (mMAllPoi != null) {

                        mDataResoureces.addAll(mMAllPoi);
                        poiAdapter.notifyDataSetChanged();
                        method_disDialog(progressHUD_location);
                    }

                }else{

                    method_disDialog(progressHUD_location);
                    Toast.makeText(getActivity(),"未找到结果",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it on every result path does
     * no harm.
     */
    private void method_disDialog(ProgressHUD progressHUD) {

        if (progressHUD != null && progressHUD.isShowing()) {

            progressHUD.dismiss();
        }

    }

    /**
     * Creates the waiting dialog once, but builds a fresh LocationClient on every call, since
     * method_data can run again from onClickNodata. Starting waits for the fine location
     * permission: it starts here if already granted, otherwise in mPermissionListener.onSucceed
     * after the request below.
     */
    private void initBaiDuLocation() {

        if (progressHUD_location == null) {

            progressHUD_location = CommUtils.waitingDialog(getActivity());
        }

        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        myListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        // Repeat interval in milliseconds: one fix about every 3 s while the client runs.
        int span = 3000;
        option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setNeedDeviceDirect(false);// 可选，默认false，设置是否需要设备方向结果
        // 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);
        // 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setIgnoreKillProcess(false);
        // 可选，默认false，设置是否收集CRASH信息，默认收集，即参数为false
        option.SetIgnoreCacheException(false);
        // 可选，默认false，设置是否需要过滤gps仿真结果，默认需要，即参数为false
        option.setEnableSimulateGps(false);
        // The location description and POI list are needed because onReceiveLocation reads
        // getPoiList to pick the first search keyword.
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);

        if (AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (mLocationClient != null) {

                // 开始定位
                mLocationClient.start();
            }

        } else {

            // Request code 304 is the value matched in both mPermissionListener callbacks; the
            // rationale dialog is shown if the system asks for an explanation.
            AndPermission.with(this)
                    .requestCode(304)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(getActivity(), rationale).show();
                        }
                    })
                    .send();

        }

        // NORMAL mode with the second argument true and a null third argument configures the layer
        // that shows the fix set by onReceiveLocation.
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfigeration(configuration);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handing the result to AndPermission is what routes it to mPermissionListener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
    }

    /**
     * Handles the 304 request only; any other code falls through both switches.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case 304: {
                    // mLocationClient is null once onDestroy has run, so a late grant does
                    // nothing.
                    if (mLocationClient != null) {

                        mLocationClient.start();
                    }
                    break;
                }
            }

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

            switch (requestCode) {
                case 304:
                    CommUtils.displayToastShort(getActivity(), "授权定位权限失败");
                    break;

            }

            // When the user has blocked the prompt for good, a dialog pointing to the settings
            // opens with code 300; no handler for 300 is shown in this class.
            if (AndPermission.hasAlwaysDeniedPermission(LocationActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), 300).show();
            }
        }
    };

    /**
     * Receives every fix from mLocationClient: each one moves the location dot, and the first also
     * drives the centring and the first search.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null) {

                return;
            }
            // Fixes can still arrive after onDestroy has nulled mMapView; dropping them avoids
            // touching a destroyed map.
            if (mMapView == null) {


                return;
            }
            // Accuracy comes from the fix radius, but direction is a fixed 100 because device
            // direction is switched off in the options.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng latLngLocation = new LatLng(location.getLatitude(), location.getLongitude());
                //获取当前城市名称
                String curCity = location.getCity();
                if (!TextUtils.isEmpty(curCity)) {

                    // The city is stored only when non-empty, so a fix without an address keeps
                    // the earlier city.
                    Session.get(getActivity()).setCurCity(curCity);

                }

                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom 18 is one level closer than the 17 set in initViews.
                builder.target(latLngLocation).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                //获取定位点poi---->

                List<Poi> poiList = location.getPoiList();

                // Of all the POIs only index 0 is used: Observable.just(1) emits 1 at once, the
                // check on it passes, and method_search runs with the first POI name and the fix
                // position. The subscription goes into _subscriptions so onDestroy can cancel it.
                if (poiList != null && !poiList.isEmpty()) {

                    for (int i = 0, size = location.getPoiList().size(); i < size; i++) {

                        Poi poi = poiList.get(i);

                        final String pointName = poi.getName();

                        if (i == 0) {

                            _subscriptions.add(Observable.just(1)
                                    .subscribe(new Action1<Integer>() {
                                        @Override
                                        public void call(Integer integer) {

                                            if (integer == 1) {

                                                LogUtils.d("devlog--poiname= " + integer + "--->in");

                                                method_search(pointName, latLngLocation);

                                            }

                                        }
                                    }));

                        }
                    }

                }
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: the listener is re-registered on each start. On the first start
        // myListener is still null until method_data runs, so this is skipped.
        if (mLocationClient != null && myListener != null) {

            mLocationClient.registerLocationListener(myListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLocationClient != null && myListener != null) {

            mLocationClient.unRegisterLocationListener(myListener);
        }
    }

    /**
     * Releases in order: Rx subscription, POI search, geocoder, location client, location layer,
     * then the map view itself. mBaiduMap is assumed set, so initViews must have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        RxUtils.unsubscribeIfNotNull(_subscriptions);

        if (poiSearch != null) {

            poiSearch.destroy();
            poiSearch = null;
        }

        if (mSearch != null) {

            mSearch.destroy();
            mSearch = null;
        }

        if (mLocationClient != null) {

            mLocationClient.stop();
            mLocationClient = null;
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);

        mMapView.onDestroy();

        mMapView = null;

    }

    @Override
    public void onResume() {
        super.onResume();

        // _subscriptions is reassigned here before any add in onReceiveLocation can use it again.
        _subscriptions = RxUtils.getNewCompositeSubIfUnsubscribed(_subscriptions);

        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Binds the views and creates the search objects. Listeners and the location client are set up
     * only in onMapLoaded, so nothing is searched before the map is ready.
     */
    public void initViews(View viewlocationfragment) {

        mMapView = (MapView) viewlocationfragment.findViewById(R.id.bmapView);
        // 获取地图控制器
        mBaiduMap = mMapView.getMap();

        mListView = (ListView) viewlocationfragment.findViewById(R.id.lv);

        // Only the zoom level is set; the map is centred later by the first fix.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus
                .Builder()
                .zoom(17f)
                .build())); // 设置缩放层级

        poiSearch = PoiSearch.newInstance();

        mSearch = GeoCoder.newInstance();
        mIv_location = (ImageView) viewlocationfragment.findViewById(R.id.iv_location);

        if (mBaiduMap != null) {

            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    // Without a network it calls netWorkError; onClickNodata later retries the
                    // same setup.
                    if (CommUtils.isNetworkAvailable(getActivity())) {

                        if (poiSearch != null) {

                            poiSearch.setOnGetPoiSearchResultListener(LocationActivity.this);
                        }

                        if (mSearch != null) {

                            mSearch.setOnGetGeoCodeResultListener(LocationActivity.this);

                        }

                        method_data();

                    } else {

                        netWorkError();

                    }
                }
            });
        }
    }

    /**
     * Starts location, binds a new adapter over the shared list, then adds row-click and map-touch
     * handling. It may run more than once, and each run replaces these objects.
     */
    private void method_data() {

        initBaiDuLocation();

        poiAdapter = new PoiAdapter(mDataResoureces);

        mListView.setAdapter(poiAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row positions index straight into mDataResoureces, because the adapter reads
                // that list directly.
                PoiInfo poiInfo = (PoiInfo) poiAdapter.getItem(position);

                // Coordinates are sent as strings, for example latitude 31.2 becomes "31.2".
                String latitude = String.valueOf(poiInfo.location.latitude);

                String longitude = String.valueOf(poiInfo.location.longitude);

                Intent data = new Intent();
                data.setClass(getActivity(), AddAddressActivity.class);
                data.putExtra("result_address", poiInfo.name);
                data.putExtra("extra_latitude", latitude);
                data.putExtra("extra_longitude", longitude);
                // Result code 207 carries the name under result_address and the coordinates under
                // extra_latitude and extra_longitude, then the host activity closes.
                getActivity().setResult(207, data);
                getActivity().finish();

            }
        });

        if (mBaiduMap != null) {

            mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent event) {

                    switch (event.getAction()) {

                        // Only finger-up triggers a lookup, so a drag or pan asks once, when the
                        // finger lifts.
                        case MotionEvent.ACTION_UP:
                            int[] locations = new int[2];

                            if (mIv_location != null) {

                                mIv_location.getLocationOnScreen(locations);
                                int[] mapLocations = new int[2];
                                mMapView.getLocationOnScreen(mapLocations);
                                // Turns the pin's screen position into its centre relative to the
                                // map view. For example, a pin at screen (500, 800), 40x60 in
                                // size, over a map at (0, 200) gives (500+20-0, 800+30-200) =
                                // (520, 630). If mIv_location is null, the point stays at (0, 0),
                                // the map's top-left corner.
                                locations[0] += mIv_location.getWidth() / 2 - mapLocations[0];
                                locations[1] += mIv_location.getHeight() / 2 - mapLocations[1];
                            }

                            // locations holds the centre of the pin image, relative to the map
                            // view.
                            int x = locations[0];
                            int y = locations[1];

                            Point point = new Point();
                            point.set(x, y);

                            Projection projection = mBaiduMap.getProjection();

                            if (projection != null) {

                                // fromScreenLocation expects map-view coordinates, which is why
                                // the map's own screen offset is subtracted above.
                                LatLng latLng = projection.fromScreenLocation(point);

                                if (mSearch != null && latLng != null) {


                                    ReverseGeoCodeOption option = new ReverseGeoCodeOption()
                                            .location(latLng);

                                    // The answer arrives in onGetReverseGeoCodeResult, which
                                    // replaces the list.
                                    mSearch.reverseGeoCode(option);

                                }

                            }

                            break;
                        default:
                            break;
                    }

                }
            });
        }

    }

    /**
     * A read-only view over the shared list: the count and items come straight from it, and an
     * item's id is its position.
     */
    private final class PoiAdapter extends BaseAdapter {

        private ArrayList<PoiInfo> mMAllPoi;

        public PoiAdapter(ArrayList<PoiInfo> mMAllPoi) {

            this.mMAllPoi = mMAllPoi;
        }

        @Override
        public int getCount() {

            return mMAllPoi.size();
        }

        @Override
        public Object getItem(int position) {

            return mMAllPoi.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder viewHolder = null;

            if (convertView == null) {

                viewHolder = new MyViewHolder();

                convertView = View.inflate(getActivity(), R.layout.item_baidumap_address, null);

                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (MyViewHolder) convertView.getTag();

            }

            // Both branches set the colour because recycled rows keep the previous colour; row 0,
            // the nearest or best match, is shown in red5.
            if (position == 0) {

                viewHolder.tv_name.setTextColor(getResources().getColor(R.color.red5));

            } else {

                viewHolder.tv_name.setTextColor(getResources().getColor(R.color.black3));

            }

            viewHolder.tv_name.setText(mMAllPoi.get(position).name);
            viewHolder.tv_address.setText(mMAllPoi.get(position).address);

            return convertView;
        }

        public class MyViewHolder {

            TextView tv_name;
            TextView tv_address;
        }
    }

    @Override
    public void gainDatas() {
    }

    /**
     * Only reports failure; no forward geocode is started in this class.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }

        // On a failed reverse geocode the current list is kept and only a toast is shown.
        ArrayList<PoiInfo> pois = (ArrayList<PoiInfo>) result.getPoiList();

        // A successful result with no POI list also leaves the current list unchanged.
        if (pois != null) {

            if (!mDataResoureces.isEmpty()) {

                mDataResoureces.clear();
            }

            mDataResoureces.addAll(pois);

            if (poiAdapter != null) {

                poiAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    /**
     * Does nothing: the results of method_search go to the anonymous listener it installs.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {

    }


    /**
     * Retries the setup after a network failure. Unlike onMapLoaded, it re-registers only the
     * geocoder listener, because method_search sets its own POI listener; method_data then builds
     * a new location client and adapter.
     */
    @Override
    public void onClickNodata(View view) {

        if (CommUtils.isNetworkAvailable(getActivity())) {

            loadingGone();

            if (mSearch != null) {

                mSearch.setOnGetGeoCodeResultListener(LocationActivity.this);
            }

            method_data();

        } else {

            netWorkError();
        }

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }
}
