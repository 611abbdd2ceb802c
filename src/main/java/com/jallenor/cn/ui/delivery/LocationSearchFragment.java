/*
 * Runs a city-scoped place keyword search through the Baidu map SDK and lists the matches; tapping
 * a match returns its name and coordinates to the host activity. `onCreate` creates the place and
 * suggestion search clients with this fragment as their listener. `onCreateView` inflates the view
 * once and, whenever arguments exist, calls `methodpoisearch` to start a search. Results arrive in
 * `onGetPoiResult`, which refills `mDataResoureces`, the list shared with the adapter, and
 * notifies the adapter. The progress HUD shown for explicit searches is dismissed on every result
 * path and in `onDestroy`.
 */
package com.jallenor.cn.ui.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.jallenor.cn.Session;
import com.jallenor.cn.event.HideIMBus;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.ubdmap.PointEntity;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.PoiSearchAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:用户搜索功能模块
 */
public class LocationSearchFragment extends FragmentClamour implements OnGetPoiSearchResultListener,OnGetSuggestionResultListener{
	/**
	 * The root view is cached so later `onCreateView` calls reuse the same list and adapter
	 * instead of inflating again.
	 */
	View view_locationsearchfragment;
	private PoiSearch mPoiSearch;
	private ListView listViewPoi;
	private ProgressHUD progressHUD_search;
	private SuggestionSearch mSuggestionSearch;
	private String curPoiCity;
	/**
	 * This list is handed to the adapter by reference; `onGetPoiResult` changes it in place and
	 * then calls `notifyDataSetChanged`.
	 */
	private ArrayList<PointEntity> mDataResoureces=new ArrayList<PointEntity>();
	private PoiSearchAdapter poiSearchAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化，一般在初始化方法中实现
        mPoiSearch = PoiSearch.newInstance();
        if(mPoiSearch!=null){
        	mPoiSearch.setOnGetPoiSearchResultListener(this);
        }
		// 获得SuggestionSearch对象实例
        mSuggestionSearch = SuggestionSearch.newInstance();
        if(mSuggestionSearch!=null){
        	mSuggestionSearch.setOnGetSuggestionResultListener(this);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflation and list setup run only on the first view creation.
		if(view_locationsearchfragment == null){
			view_locationsearchfragment = inflater.inflate(R.layout.locationsearchfragment, container,false);
			initLoading(view_locationsearchfragment);
			initviews(view_locationsearchfragment);
		}
		Bundle bundle=getArguments();
		if(bundle!=null){
			// Arguments are read on every view creation, so recreating the view runs the search
			// again.
			methodpoisearch(bundle);
		}
		Session.handlerFragment(view_locationsearchfragment);
		return view_locationsearchfragment;
	}
	/**
	 * 发送搜索需要的城市和关键字参数
	 * @param bundle
	 */
	public void methodpoisearch(Bundle bundle){
		curPoiCity=bundle.getString("extra_select_city");
		LogUtils.d("devuser--poi检索的时候城市--->" + curPoiCity);
		String keywords=bundle.getString("keywords");
		boolean showProgressFlag=bundle.getBoolean("showprogressflag");
		PoiCitySearchOption poiCitySearchOption=new PoiCitySearchOption();
		// With no city argument, the saved "p_curcity" value is used. If that is also empty, the
		// search runs with an empty city.
		if(!TextUtils.isEmpty(curPoiCity)){
			poiCitySearchOption.city(curPoiCity);
		}else{
			curPoiCity = PreferenceManager.getInstance().getSaveStringData("p_curcity", "");
			poiCitySearchOption.city(curPoiCity);
		}
		// Empty or null keywords issue no search. This is the case for the fragment that
		// `initViews` creates without typed text.
		if(!TextUtils.isEmpty(keywords)){
			poiCitySearchOption.keyword(keywords);
			// Requests the first page, with at most 30 results.
			poiCitySearchOption.pageCapacity(30);
			poiCitySearchOption.pageNum(0);
			// Any earlier HUD is dismissed first, so at most one HUD is referenced at a time.
			dismissDialogOut();
			if (showProgressFlag) {
				progressHUD_search = CommUtils.waitingDialog(getActivity());
			}
			mPoiSearch.searchInCity(poiCitySearchOption);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
		if (mSuggestionSearch != null) {
			mSuggestionSearch.destroy();
		}
		dismissDialogOut();
	}
	private void initviews(View _view) {
		listViewPoi=(ListView) _view.findViewById(R.id.listViewpoiinlocation);
		CommUtils.setSelector(listViewPoi);
		// The adapter and click handler are installed only when the network is available;
		// `onClickNodata` retries later.
		if(CommUtils.isNetworkAvailable(getActivity())){
			method_data();
		}else{
			netWorkError();
		}
	}
	private void method_data() {
		poiSearchAdapter = new PoiSearchAdapter(getActivity(), getActivity(), mDataResoureces);
		listViewPoi.setAdapter(poiSearchAdapter);
		listViewPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Returns the name, and the latitude and longitude as strings, with result code
				// 207. The bus message 259 makes the host hide the keyboard before finishing.
				PointEntity pointEntity=(PointEntity) poiSearchAdapter.getItem(position);
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result_address",pointEntity.getPointName());
				bundle.putString("extra_latitude", String.valueOf(pointEntity.getPointLatitude()));
				bundle.putString("extra_longitude", String.valueOf(pointEntity.getPointLongitude()));
				bundle.putInt("key", 259);
				data.putExtras(bundle);
				RxBus.getInstance().post(new HideIMBus(259));
				getActivity().setResult(207, data);
				getActivity().finish();
			}
		});
	}
	@Override
	public void onClickNodata(View view) {
		// Retry path for the no-data view: it hides the loading view and installs the adapter if
		// the network is now back.
		if(CommUtils.isNetworkAvailable(getActivity())){
			loadingGone();
			method_data();
		}else{
			netWorkError();
		}
	}
	@Override
	protected void gainDatas() {
		
	}
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		
	}
	/**
	 * 地址搜索结果回调
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or a not-found result dismisses the HUD and shows the error through
		// `checkCurrently` with code 217.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			dismissDialogOut();
			CommUtils.checkCurrently(LocationSearchFragment.this, 217, "您输入的地址无法识别，请修改后重试", "您输入的地址无法识别，请修改后重试");
			return ; }
		if (result.error == SearchResult.ERRORNO.NO_ERROR){
			// Old results are cleared first, so a new search never mixes in matches from the
			// previous keywords.
			if(!mDataResoureces.isEmpty()){
				mDataResoureces.clear();
			}
			List<PoiInfo> mDatasPoiInfos=result.getAllPoi();
			for (PoiInfo poiInfo : mDatasPoiInfos) {
				if(poiInfo!=null){
					String curCity=poiInfo.city;
					if(!TextUtils.isEmpty(curCity)){
						// Each match's city is compared with `curPoiCity`, and the first mismatch
						// stops the loop while earlier matches stay listed. For example, with
						// cities A, A, B and `curPoiCity` A, two items are listed and B triggers
						// the message. Matches with an empty city are added unchecked.
						if (TextUtils.equals(curCity, curPoiCity)) {
							loadingGone();
						}else{
							dismissDialogOut();
							RxBus.getInstance().post(new HideIMBus(259));
							CommUtils.checkCurrently(LocationSearchFragment.this, 217, "您输入的地址无法识别，请修改后重试", "您输入的地址无法识别，请修改后重试");
							break;
						}
					}
					String cuid=poiInfo.uid;
					String poiName=poiInfo.name;
					String poiAddress=poiInfo.address;
					LatLng latLng=poiInfo.location;
					// Matches without a location are skipped.
					if(latLng!=null){
						double latitude=poiInfo.location.latitude;
						double longitude=poiInfo.location.longitude;
						PointEntity pointEntity=new PointEntity();
						pointEntity.setPointCuid(cuid);
						pointEntity.setPointName(poiName);
						pointEntity.setPointAddress(poiAddress);
						pointEntity.setPointLatitude(latitude);
						pointEntity.setPointLongitude(longitude);
						mDataResoureces.add(pointEntity);
					}
				}
			}
			// The adapter is null when the network was down at view creation; the list still fills
			// and is shown once `onClickNodata` installs the adapter.
			if(poiSearchAdapter!=null){
				poiSearchAdapter.notifyDataSetChanged();
			}
			dismissDialogOut();
			return ;
		}else if(result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			dismissDialogOut();
			RxBus.getInstance().post(new HideIMBus(259));
			CommUtils.checkCurrently(LocationSearchFragment.this, 217, "您输入的地址无法识别，请修改后重试", "您输入的地址无法识别，请修改后重试");
		}else{
			dismissDialogOut();
		}
	}
	private void dismissDialogOut() {
		if (progressHUD_search != null) {
			if (progressHUD_search.isShowing()) {
				progressHUD_search.dismiss();
			}
			progressHUD_search = null;
		}
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// Suggestion results are received but not used.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
	}
}
