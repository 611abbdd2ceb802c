/*
 * Lets the user pick a city and search places in it by keyword with the Baidu search SDK, then
 * returns the chosen place to the caller. The city list for the picker comes from the launching
 * intent, or from an HTTP request when the intent's list is missing or empty. methodChoiceCity
 * shows a wheel overlay over that list, and the confirmed name becomes both curCity and the city
 * label. Each edit of the search box runs a silent search, while the keyboard's search action
 * shows a progress dialog or an empty-input warning. Results arrive in onGetPoiResult, which
 * rebuilds mDataResoureces for the list adapter, and tapping a row returns its name, city and
 * coordinates.
 */
package com.jallenor.cn.ui.delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.CityEntity;
import com.jallenor.cn.response.CityTools;
import com.jallenor.cn.ubdmap.PointEntity;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.adapter.PoiSearchAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.bratavik.wheelview.views.AbstractWheelTextAdapter;
import com.bratavik.wheelview.views.OnWheelChangedListener;
import com.bratavik.wheelview.views.OnWheelScrollListener;
import com.bratavik.wheelview.views.WheelView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 按城市搜索地址并返回所选位置
 */
public class PoiSearchActivity extends ErrorActivity implements
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
	/**
	 * Set from the intent and from the wheel's confirm button, and sent back with the result. The
	 * search itself reads the label's text instead.
	 */
	private String curCity;// 当前定位的城市
	private ImageView imageViewDelete;// 标题栏删除
	private EditText user_search_et;
	private ListView listViewPoi;// 显示搜索的数据结果
	private PoiSearch mPoiSearch;
	/**
	 * City text used by the latest search; onGetPoiResult compares each result's city against it.
	 */
	private String cityPoiString;
	private PoiSearchAdapter poiSearchAdapter;
	private TextView textViewCityName;
	/**
	 * Shown only for keyboard-triggered searches. It is null when no dialog is open, and both
	 * dissDialogOut and dismissProgressHUD_search reset it to null.
	 */
	private ProgressHUD progressHUD_search;
	// 如果选择城市时,第一次获取城市列表的API接口访问失败,点击选择城市时,将在获取一次
	private boolean isSecondChance = true;

	/**
	 * Warning for an empty query; dissmissDialogNull closes it before a new one is made.
	 */
	MessagDialogNew messageDialogNew;

	private LinearLayout llt_max;// 城市改变

	/**
	 * Rows of the city wheel, indexed directly by wheel position. Both the intent path and the
	 * HTTP path clear it before adding, so entries are not doubled.
	 */
	private ArrayList<CityEntity> city_already_opened = new ArrayList<CityEntity>();
	private TextView textViewconfirm;
	// 初始化联想词搜索
	private SuggestionSearch mSuggestionSearch = null;

	/**
	 * Shared by reference with poiSearchAdapter. It is mutated in place and the adapter notified,
	 * so the field must keep the same list object.
	 */
	private ArrayList<PointEntity> mDataResoureces = new ArrayList<PointEntity>();
	/**
	 * Text sizes handed to the wheel adapter; setTextviewSize uses the literals 24 and 14, which
	 * match these values.
	 */
	private int maxsize = 24;
	private int minsize = 14;
	/**
	 * Name given to strProvince when getProvinceItem finds no match.
	 */
	private String firstCity = "";
	/**
	 * Last highlighted wheel name. It changes on every wheel move, not only on confirm, and
	 * chooses the wheel's starting row the next time the picker opens.
	 */
	private String strProvince = "";

	/**
	 * Reads the extras before the views are built because initViews puts curCity into the label.
	 * The search clients are created and given this activity as listener at this point too.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poiseatchtop);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			curCity = extras.getString("curcity");
			ArrayList<CityEntity> city_alreadyopend = extras
					.getParcelableArrayList("city_alreadyopend");
			// A missing or empty list is fetched instead. isSecondChance is still true at this
			// point, so a successful reply opens the city wheel at once unless the screen has been
			// stopped first. With no extras at all, nothing is fetched until the city button is
			// tapped.
			if (city_alreadyopend == null || city_alreadyopend.isEmpty()) {
				// 获取城市列表
				this.getCityList();
			} else {
				if (!city_already_opened.isEmpty()) {
					city_already_opened.clear();
				}
				city_already_opened.addAll(city_alreadyopend);
			}
		}
		// 创建一个PoiSearch实例
		mPoiSearch = PoiSearch.newInstance();
		// 设置poi检索监听者
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// 初始化模糊搜索
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		initTopBar();
		initloading();
		initViews();
	}

	/**
	 * Fetches the city list with a GET request. Failures are toasted only while isSecondChance is
	 * true. A reply is used only when its code is "200", in which case it replaces
	 * city_already_opened and, under the same flag, opens the wheel; any other code leaves the old
	 * list as it is.
	 */
	private void getCityList() {
		String requestUrl = Constants.getInstance().getCityList();
		HttpUtil.sendNoParamsGet(this, requestUrl,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (isSecondChance) {
							CommUtils.displayToastShort(
									PoiSearchActivity.this, "城市列表获取失败~");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (isSecondChance) {
							CommUtils.displayToastShort(
									PoiSearchActivity.this, "城市列表获取失败~");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							CityTools cityTools = CityTools.getCitys(response
									.toString());
							if (cityTools != null) {
								if (!TextUtils.equals(cityTools.getCode(),
										"200")) {
									return;
								}
								if (!city_already_opened.isEmpty()) {
									city_already_opened.clear();
								}
								ArrayList<CityEntity> cityEntitys = (ArrayList<CityEntity>) cityTools
										.getData();
								if (cityEntitys != null) {
									city_already_opened.addAll(cityEntitys);
								}
								if (isSecondChance) {
									methodChoiceCity();
								}
							}
						}
					}
				});

	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		// The back layout and its icon share one handler; ClickEvent sends either id to
		// method_back.
		RelativeLayout layoutButtonback = (RelativeLayout) findViewById(R.id.layoutbuttonback);
		layoutButtonback.setOnClickListener(new ClickEvent());
		ImageView top_bar_back = (ImageView) findViewById(R.id.top_bar_back);
		top_bar_back.setOnClickListener(new ClickEvent());

	}

	/**
	 * Hides the keyboard, then shows the wheel if the list is loaded. Otherwise it re-arms
	 * isSecondChance and fetches the list, so the wheel opens when the reply arrives and failures
	 * are toasted.
	 */
	private void methodChoiceCity() {
		CommUtils.hideIM(PoiSearchActivity.this, user_search_et);
		if (city_already_opened != null && !city_already_opened.isEmpty()) {
			method_city(1);
		} else {
			isSecondChance = true;
			getCityList();
		}
	}

	/**
	 * Clearing the flag stops a late HTTP reply from toasting or opening the wheel on a stopped
	 * screen. It stays false until the city button is tapped again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isSecondChance = false;
	}

	private void method_back() {
		if (!isFinishing()) {
			this.finish();
		}

	}

	/**
	 * Only flag 1 has any effect: it shows the overlay and sets the wheel, its listeners and the
	 * cancel and confirm buttons over city_already_opened.
	 */
	private void method_city(int flag) {
		if (flag == 1) {
			llt_max.setVisibility(View.VISIBLE);
			// An alpha of 200 out of 255 leaves the overlay background partly see-through.
			llt_max.getBackground().setAlpha(200);
			// A tap on the overlay itself hides it through ClickEvent.
			llt_max.setOnClickListener(new ClickEvent());
			TextView textViewcancel = (TextView) findViewById(R.id.textViewcancel);
			textViewconfirm = (TextView) findViewById(R.id.textViewconfirm);

			final WheelView wvProvince = (WheelView) findViewById(R.id.wv_address_province);
			// A name that is not in the list gives row 0 and resets strProvince to firstCity.
			final int provinceItem = getProvinceItem(strProvince);
			final AddressTextAdapter provinceAdapter = new AddressTextAdapter(
					this, city_already_opened,
					provinceItem, maxsize, minsize);
			wvProvince.setVisibleItems(5);
			wvProvince.setViewAdapter(provinceAdapter);
			// The wheel opens on the remembered city. The index found by getProvinceItem is
			// passed to both the adapter and the wheel.
			wvProvince.setCurrentItem(provinceItem);

			wvProvince.addChangingListener(new OnWheelChangedListener() {
				// Keeps strProvince on the highlighted name while the wheel moves and enlarges
				// that row's text.
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					String currentText = (String) provinceAdapter
							.getItemText(wheel.getCurrentItem());
					strProvince = currentText;
					setTextviewSize(currentText, provinceAdapter);
				}
			});

			wvProvince.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {

				}

				// Applies the text sizes again for the item the wheel settled on once scrolling
				// stops.
				public void onScrollingFinished(WheelView wheel) {
					String currentText = (String) provinceAdapter
							.getItemText(wheel.getCurrentItem());
					setTextviewSize(currentText, provinceAdapter);
				}
			});

			// Cancel only hides the overlay. curCity and the label keep their old values, although
			// strProvince already holds the last highlighted name.
			textViewcancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llt_max.setVisibility(View.GONE);
				}
			});

			textViewconfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The wheel index maps one to one onto city_already_opened, because the
					// adapter reads the same list.
					int leftPosition = wvProvince.getCurrentItem();

					String vLeft = city_already_opened
							.get(leftPosition).getName();
					curCity = vLeft;
					// search() reads this label, so every later search uses the confirmed city.
					textViewCityName.setText(vLeft);
					
					llt_max.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Linear search by exact name. Example: for a list [A, B, C] and "B" the loop returns 1. With
	 * no match it returns 0 and sets the field strProvince, not the parameter, to firstCity.
	 */
	public int getProvinceItem(String strProvince) {
		int returnValue = 0;
		int count = 0;
		boolean noprovince = true;
		int size = city_already_opened.size();

			for (int i = 0; i < size; i++) {
				if (strProvince.equals(city_already_opened
						.get(i).getName())) {
					return count;
				}
				count++;
			}
		
		if (noprovince) {
			this.strProvince = firstCity;
			count = 0;
		}

		return returnValue;
	}

	/**
	 * Walks the views the adapter has created and sets size 24 on each whose text equals the given
	 * name and 14 on the rest. The match is by text, so two cities with the same name would both
	 * be enlarged.
	 */
	public void setTextviewSize(String curriteItemText,
			AddressTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(24);
			} else {
				textvew.setTextSize(14);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Releases both search clients created in onCreate and clears the fields.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
			mPoiSearch = null;
		}

		if (mSuggestionSearch != null) {
			mSuggestionSearch.destroy();
			mSuggestionSearch = null;
		}
	}

	@Override
	public void onClickNodata(View v) {

	}

	@Override
	public void initViews() {
		RelativeLayout layoutrightcity = (RelativeLayout) findViewById(R.id.layoutrightcity);
		layoutrightcity.setOnClickListener(new ClickEvent());
		imageViewDelete = (ImageView) findViewById(R.id.imageViewDelete);
		imageViewDelete.setVisibility(View.GONE);
		imageViewDelete.setOnClickListener(new ClickEvent());
		textViewCityName = (TextView) findViewById(R.id.textViewCityName);
		if (!TextUtils.isEmpty(curCity)) {
			textViewCityName.setText(curCity);
		}
		user_search_et = (EditText) findViewById(R.id.user_center_common_search_et);
		user_search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The search action or an Enter key hides the keyboard and runs a search with the progress
		// dialog; an empty box shows the warning dialog instead.
		user_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String curKeyWords = user_search_et.getText().toString()
							.trim();
					search(curKeyWords, true);
					return true;
				}
				return false;
			}
		});
		// Every edit searches without any progress dialog, so results follow the typing. An empty
		// box only closes an open warning.
		user_search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String curkeyword = user_search_et.getText().toString().trim();
				search(curkeyword, false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the box holds text.
				if (s.length() <= 0) {
					imageViewDelete.setVisibility(View.GONE);
				} else {
					imageViewDelete.setVisibility(View.VISIBLE);
				}

			}
		});

		listViewPoi = (ListView) findViewById(R.id.listViewpoi);
		CommUtils.setSelector(listViewPoi);
		// The adapter shares mDataResoureces, so onGetPoiResult updates the rows by mutating that
		// list.
		poiSearchAdapter = new PoiSearchAdapter(this, this, mDataResoureces);
		listViewPoi.setAdapter(poiSearchAdapter);
		listViewPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the tapped place back in the result intent. The name and curCity travel as
				// strings, and the coordinates are turned into strings with String.valueOf.
				PointEntity pointEntity = (PointEntity) poiSearchAdapter
						.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("extra_title",
						pointEntity.getPointName());
				bundle.putString("extra_citypass", curCity);
				bundle.putString("extra_latitude",
						String.valueOf(pointEntity.getPointLatitude()));
				bundle.putString("extra_longitude",
						String.valueOf(pointEntity.getPointLongitude()));
				bundle.putInt("extra_refreshstore", 224);
				Intent data = new Intent();
				data.putExtras(bundle);
				setResult(210, data);
				finish();
			}
		});

		// The overlay starts hidden until method_city shows it.
		llt_max = (LinearLayout) findViewById(R.id.llt_maxsearchtop);
		llt_max.setVisibility(View.GONE);
		llt_max.getBackground().setAlpha(200);
		llt_max.setOnClickListener(new ClickEvent());
	}

	/**
	 * One listener class for the top bar, city button, clear icon and overlay, dispatching on view
	 * id; both back ids hide the keyboard before finishing.
	 */
	private final class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.imageViewDelete:
				if (user_search_et != null) {
					user_search_et.setText("");
				}
				break;
			case R.id.layoutbuttonback:
				CommUtils.hideIM(PoiSearchActivity.this, user_search_et);
				method_back();
				break;
			case R.id.top_bar_back:
				CommUtils.hideIM(PoiSearchActivity.this, user_search_et);
				method_back();
				break;
			case R.id.layoutrightcity:
				methodChoiceCity();
				break;

			case R.id.llt_maxsearchtop:
				// The hide is posted to the UI thread's looper, so it runs after the current click
				// has been handled.
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						llt_max.setVisibility(View.GONE);
					}
				});

				break;
			}
		}
	}

	/**
	 * Dismisses the warning if it is showing and drops the reference, so search() never leaves two
	 * warnings open.
	 */
	private void dissmissDialogNull() {
		if (messageDialogNew != null) {
			if (messageDialogNew.isShowing()) {
				messageDialogNew.dismiss();
			}
			messageDialogNew = null;
		}
	}

	/**
	 * Empty keywords close any warning and, only for explicit searches, open a new one. Otherwise
	 * it searches the city in the label for page 0 with up to 30 results, closing any earlier
	 * progress dialog first so at most one is open. Results come back later in onGetPoiResult.
	 */
	private void search(String _keyWords, boolean showprogressflag) {
		if (TextUtils.isEmpty(_keyWords)) {
			dissmissDialogNull();
			if (showprogressflag) {
				String message = "输入框为空,请重新输入";
				messageDialogNew = new MessagDialogNew(this, message, 0, false,
						false);
				messageDialogNew.show();
			}
		} else {
			cityPoiString = textViewCityName.getText().toString().trim();
			PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
			poiCitySearchOption.city(cityPoiString.toString().trim());
			poiCitySearchOption.keyword(_keyWords);
			poiCitySearchOption.pageCapacity(30);
			poiCitySearchOption.pageNum(0);
			// 启动dialog
			dissDialogOut();
			if (showprogressflag) {
				progressHUD_search = CommUtils.waitingDialog(this);
			}
			mPoiSearch.searchInCity(poiCitySearchOption);
		}
	}

	// 关闭之前启动的对话框
	private void dissDialogOut() {
		if (progressHUD_search != null) {
			if (progressHUD_search.isShowing()) {
				progressHUD_search.dismiss();
			}
			progressHUD_search = null;
		}
	}

	@Override
	public void gainDatas() {

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// 获取Place详情页检索结果

	}

	/**
	 * A null or not-found result shows the error message. NO_ERROR rebuilds the list, and an
	 * ambiguous keyword shows the same error as not-found.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		// 获取POI检索结果
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			dismissProgressHUD_search();
			CommUtils.checkCurrently(this,
					217,
					"您输入的地址无法识别，请修改后重试",
					"您输入的地址无法识别，请修改后重试");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (!mDataResoureces.isEmpty()) {
				mDataResoureces.clear();
			}

			List<PoiInfo> mDatasPoiInfos = result.getAllPoi();
			for (PoiInfo poiInfo : mDatasPoiInfos) {
				PointEntity pointEntity = null;
				String curCity = poiInfo.city;
				// A POI whose city differs from the searched one stops the loop and shows the
				// error, but rows already added are still shown by the notify below. Example:
				// searching in X with results [X, X, Y] keeps two rows. A POI with no city is
				// kept.
				if (!TextUtils.isEmpty(curCity)) {
					if (TextUtils.equals(curCity, cityPoiString)) {
						loadingGone();
					} else {
						dismissProgressHUD_search();
						CommUtils.hideIM(PoiSearchActivity.this, user_search_et);
						CommUtils
								.checkCurrently(
										this,
										217,
										"您输入的地址无法识别，请修改后重试",
										"您输入的地址无法识别，请修改后重试");
						break;
					}
				}
				String cuid = poiInfo.uid;
				String poiName = poiInfo.name;
				String poiAddress = poiInfo.address;
				LatLng latLng = poiInfo.location;
				// POIs without a location are skipped, since the returned result needs latitude
				// and longitude.
				if (latLng != null) {
					double latitude = latLng.latitude;
					double longitude = latLng.longitude;
					pointEntity = new PointEntity();
					pointEntity.setPointCuid(cuid);
					pointEntity.setPointName(poiName);
					pointEntity.setPointAddress(poiAddress);
					pointEntity.setPointLatitude(latitude);
					pointEntity.setPointLongitude(longitude);
					mDataResoureces.add(pointEntity);
				}
			}
			poiSearchAdapter.notifyDataSetChanged();
			dismissProgressHUD_search();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			dismissProgressHUD_search();
			CommUtils.checkCurrently(this,
					217,
					"您输入的地址无法识别，请修改后重试",
					"您输入的地址无法识别，请修改后重试");
			return;
		}
	}

	/**
	 * 清除之前启动的对话框
	 */
	private void dismissProgressHUD_search() {
		// Unlike dissDialogOut, this also calls cancel before dismiss; both leave
		// progressHUD_search null.
		if (progressHUD_search != null) {
			if (progressHUD_search.isShowing()) {
				progressHUD_search.cancel();
				progressHUD_search.dismiss();

			}
			progressHUD_search = null;
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// 获取Place联想词
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {
		// 获取Place室内检索结果

	}

	/**
	 * 城市滚轮适配器
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		/**
		 * The activity passes city_already_opened itself, so wheel positions equal indices into
		 * that list.
		 */
		ArrayList<CityEntity> list;

		protected AddressTextAdapter(Context context,
				List<CityEntity> cityList, int currentItem, int maxsize,
				int minsize) {
			// Rows are built from item_birth_year with their text in tempValue; the base class
			// receives the starting item and both text sizes.
			super(context, R.layout.item_birth_year, 0, currentItem,
					maxsize, minsize);
			this.list = (ArrayList<CityEntity>) cityList;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Appending an empty string turns a null name into the text "null".
			return list.get(index).getName() + "";
		}
	}

}
