/*
 * Lets the user create, edit or delete a delivery address made of a contact name, a gender, a
 * mobile number, a city, a map-picked district with coordinates, and a detail line. onCreate reads
 * titleFlag from the launching intent, where 0 means add and 1 means edit. In edit mode it
 * prefills the form from a DeliveryCommonBean. It also starts an asynchronous fetch of the city
 * list, which later feeds the wheel picker inside the llt_max overlay. The wheel picker and the
 * location screen (request code 207) write into the shared fields cityIdPass, latitudePass and
 * longitudePass, which save later sends. Save validates the form, then sends a new address through
 * sendJsonParams or a changed one through sendJsonParamsPut; a 200 reply to save or delete
 * finishes the screen with result code 222.
 */
package com.jallenor.cn.ui.delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.CityEntity;
import com.jallenor.cn.response.CityTools;
import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.bratavik.wheelview.views.AbstractWheelTextAdapter;
import com.bratavik.wheelview.views.OnWheelChangedListener;
import com.bratavik.wheelview.views.OnWheelScrollListener;
import com.bratavik.wheelview.views.WheelView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Overrides initViews, gainDatas and onClickNodata from ErrorActivity; gainDatas only checks the
 * network, and onClickNodata is empty.
 */
public class AddAddressActivity extends ErrorActivity {
	private CheckBox checkboxtagMan;
	private CheckBox checkboxtagWoMan;
	private Session mSession;

	/**
	 * Server id of the address being edited. It stays null in add mode; in edit mode it is sent as
	 * customerAcceptAddressId or appended to the delete URL.
	 */
	private String addressID;
	private EditText et_add_address_name;// 联系人
	private EditText et_add_address_phone;// 电话
	private TextView et_add_address_city;// 城市
	private EditText et_add_address_district;// 地址
	private EditText et_add_address_address;// 详细地址
	/**
	 * 0 for adding and 1 for editing. It picks the title, whether delete is shown, which request
	 * save sends, and whether the city list reply fills in the city name. Any other value leaves
	 * the title blank and makes save do nothing after validation.
	 */
	private int titleFlag = 0;
	/**
	 * Overlay that holds the city wheel. It stays hidden until method_city(1) shows it, and
	 * cancel, confirm or a tap on the overlay hides it again.
	 */
	private LinearLayout llt_max;
	/* 是否可再次请求 */
	private boolean isSecondChance = false;
	/**
	 * Cities from the latest successful list reply. The wheel adapter holds this same list object,
	 * and the confirm handler indexes it by wheel position.
	 */
	private ArrayList<CityEntity> cityentitys = new ArrayList<CityEntity>();
	/**
	 * City id sent as the city field. It is set from the edited address or by confirming a wheel
	 * entry; in edit mode it is also used to look up the city name when the list arrives.
	 */
	private String cityIdPass = "";
	// 点击选择地图定位纬度
	private String latitudePass = "";
	// 点击选择地图定位经度
	private String longitudePass = "";

	// 弹窗父布局
	private LinearLayout layoutpopparent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSession = Session.get(this);
		/* 获取城市列表数据 */
		getCityList();
		// Window features must be requested before setContentView, so the title bar is removed
		// here and not after the layout is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_add_address);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// titleFlag must be read before initTopBar and initViews, because both branch on it.
			titleFlag = bundle.getInt("result__editoradd_address", 0);
		}
		// 标题栏
		initTopBar();
		initViews();
		if (bundle != null) {
			// Edit mode passes the stored address as a parcelable. Its city id goes into
			// cityIdPass, so an unchanged city is sent back as it was.
			DeliveryCommonBean deliveryHomeBean = (DeliveryCommonBean) bundle
					.getParcelable("resulttitle_string");

			if (deliveryHomeBean != null) {
				String name = deliveryHomeBean.getDeverConsigneeName();
				String sexgender = deliveryHomeBean.getDeverSexuality();
				String phoneNumber = deliveryHomeBean.getDeverPhoneNumber();
				String areaName = deliveryHomeBean.getDeverDistrict();
				String unitName = deliveryHomeBean.getDeverUnitNumber();
				String addreid = deliveryHomeBean.getDeverID();
				String city = deliveryHomeBean.getDeverCity();
				String cityName = deliveryHomeBean.getDeverCityName();
				addressID = addreid;
				cityIdPass = city;
				// Gender codes: "0" checks the man box and "1" the woman box, the same codes save
				// sends back. Any other value leaves both boxes unchecked, so save will ask for a
				// gender.
				if (TextUtils.equals(sexgender, "0")) {
					checkTrue(checkboxtagMan);
					checkFalse(checkboxtagWoMan);
				} else if (TextUtils.equals(sexgender, "1")) {
					checkTrue(checkboxtagWoMan);
					checkFalse(checkboxtagMan);
				}
				// Null and empty values both end up as empty text.
				et_add_address_name.setText(TextUtils.isEmpty(name) ? ""
						: name);
				et_add_address_phone
						.setText(TextUtils.isEmpty(phoneNumber) ? ""
								: phoneNumber);
				et_add_address_district
						.setText(TextUtils.isEmpty(areaName) ? "" : areaName);
				et_add_address_address
						.setText(TextUtils.isEmpty(unitName) ? "" : unitName);
				String cityCurName = et_add_address_city.getText().toString()
						.trim();
				// Fills the city only while the view is still empty, so a name the city list reply
				// has already placed there for cityIdPass is kept.
				if (TextUtils.isEmpty(cityCurName)) {
					if (!TextUtils.isEmpty(cityName)) {
						et_add_address_city.setText(cityName);
					} else {
						et_add_address_city.setText("");
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reset so that a city list reply arriving after the screen stops neither shows a failure
		// toast nor opens the picker.
		isSecondChance = false;
	}

	private void getCityList() {
		// Fetches all cities with a parameterless GET. It runs once from onCreate, and again from
		// methodChoiceCity when the list is still empty; only that second kind of call sets
		// isSecondChance.
		String requestUrl = Constants.getInstance().getCityList();
		HttpUtil.sendNoParamsGet(this, requestUrl,
				new JsonHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Failures of the onCreate fetch stay silent; the toast appears only when
						// the user has asked for the picker.
						if (isSecondChance) {
							CommUtils.displayToastShort(AddAddressActivity.this, "城市列表获取失败~");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (isSecondChance) {
							CommUtils.displayToastShort(AddAddressActivity.this, "城市列表获取失败~");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						CityTools cityTools = CityTools.getCitys(response
								.toString());
						// A null parse result, or any code other than "200", leaves the previous
						// list in place.
						if ((null != cityTools) && TextUtils.equals(cityTools.getCode(), "200")) {
							// Replaces the list rather than appending to it, so repeated fetches
							// do not duplicate cities in the wheel. When isSecondChance is set,
							// the picker then opens on its own.
							if (!cityentitys.isEmpty()) {
								cityentitys.clear();
							}
							ArrayList<CityEntity> cityEntitys = (ArrayList<CityEntity>) cityTools.getData();
							cityentitys.addAll(cityEntitys);
							if (isSecondChance && !cityentitys.isEmpty()) {
								methodChoiceCity();
							}
							// In edit mode, shows the name of the first city whose id equals
							// cityIdPass. Nothing changes when no id matches.
							if (titleFlag == 1) {
								for (CityEntity cityEntity : cityEntitys) {
									String cityid = cityEntity.getCityId();
									String cityname = cityEntity.getName();
									if (TextUtils.equals(cityIdPass, cityid)) {
										et_add_address_city
												.setText(TextUtils
														.isEmpty(cityname) ? ""
														: cityname);
										break;
									}
								}
							}
						}
					}
				});
	}

	private void initTopBar() {
		String navTitle = "";
		// 0 gives the add title, 1 the modify title, and any other value an empty title.
		if (titleFlag == 0) {
			navTitle = "添加地址";
		} else if (titleFlag == 1) {
			navTitle = "修改地址";
		}
		TopBar
				.createTopBar(
						this,
						new View[] { findViewById(R.id.top_bar_back),
								findViewById(R.id.top_bar_titlemiddle),
								findViewById(R.id.buttonRight) }, new int[] { 0, 0, 0 },
						navTitle);
		
		ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		// 保存按钮
		TextView textViewSearch = (TextView) findViewById(R.id.buttonRight);
		textViewSearch.setText("保存");
		textViewSearch.setTextColor(getResources().getColor(R.color.white));
		// Save, the back arrow and the back area all share ClickEvent, which dispatches on view
		// id.
		textViewSearch.setOnClickListener(new ClickEvent());
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
	}

	private void methodChoiceCity() {
		// 隐藏键盘
		CommUtils.hideIM(this, et_add_address_name);
		CommUtils.hideIM(this, et_add_address_phone);
		CommUtils.hideIM(this, et_add_address_district);
		CommUtils.hideIM(this, et_add_address_address);
		// With cities loaded, the wheel opens at once. Otherwise the list is fetched again with
		// isSecondChance set, so the success handler opens the wheel itself.
		if ((null != cityentitys) && (!cityentitys.isEmpty())) {
			method_city(1);
		} else {
			isSecondChance = true;
			getCityList();
		}
	}

	/** 单添加地址报错PK */
	private MessagDialogNew messageDialogErrorSingle;

	/**
	 * Each call builds a new dialog and overwrites the field. Every validation message and every
	 * server error message goes through here.
	 */
	private void showErrorDialogSingle(String errorMessage) {
		messageDialogErrorSingle = new MessagDialogNew(this, errorMessage, 0,
				false, false);
		messageDialogErrorSingle.show();
	}

	/**
	 * Only flag 1 does anything. It shows the overlay and rebinds the wheel and its cancel and
	 * confirm buttons to the current cityentitys. The adapter receives the index of strProvince
	 * from getProvinceItem, while the wheel itself starts at item 0.
	 */
	private void method_city(int flag) {
		if (flag == 1) {
			llt_max.setVisibility(View.VISIBLE);
			// An alpha of 200 out of 255 leaves the overlay background partly see-through.
			llt_max.getBackground().setAlpha(200);
			llt_max.setOnClickListener(new ClickEvent());
			final TextView textViewcancel = (TextView) findViewById(R.id.textViewcancel);
			final TextView textViewconfirm = (TextView) findViewById(R.id.textViewconfirm);
			// 市的添加
			final WheelView wvProvince = (WheelView) findViewById(R.id.wv_address_province);
			// 滚轮字体
			final AddressTextAdapter provinceAdapter = new AddressTextAdapter(this, cityentitys, getProvinceItem(strProvince), maxsize, minsize);
			wvProvince.setVisibleItems(5);
			wvProvince.setViewAdapter(provinceAdapter);
			wvProvince.setCurrentItem(0);
			// Records the selected name in strProvince, so the next opening passes its index to
			// the adapter, and enlarges the selected row.
			wvProvince.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					String currentText = (String) provinceAdapter
							.getItemText(wheel.getCurrentItem());
					strProvince = currentText;
					setTextviewSize(currentText, provinceAdapter);
				}
			});
			// Sizes the rows again once a scroll settles.
			wvProvince.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
				}

				public void onScrollingFinished(WheelView wheel) {
					String currentText = (String) provinceAdapter
							.getItemText(wheel.getCurrentItem());
					setTextviewSize(currentText, provinceAdapter);
				}
			});
			textViewcancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llt_max.setVisibility(View.GONE);
				}
			});
			textViewconfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The wheel position indexes cityentitys directly. For cities [A, B, C] with
					// the wheel on 2, C's name is shown and C's id becomes cityIdPass.
					int leftPosition = wvProvince.getCurrentItem();
					String vLeft = cityentitys.get(leftPosition).getName();
					String cityID = cityentitys.get(leftPosition).getCityId();
					cityIdPass = cityID;
					et_add_address_city.setText(vLeft);
					llt_max.setVisibility(View.GONE);
				}
			});
		}
	}
	/**
	 * Text sizes handed to the adapter; setTextviewSize uses the same values, 24 and 14, as
	 * literals.
	 */
	private int maxsize = 24;
	private int minsize = 14;

	/**
	 * 获取省市区list当前item
	 */
	private String firstCity = "";
	/**
	 * Name of the city last scrolled to; it starts empty.
	 */
	private String strProvince = "";

	/**
	 * Returns the index of the first city whose name equals province, counting one miss per
	 * element until the match. With names [A, B, C] and "B", the loop stops at index 1. With no
	 * match the count would reach the list size, so it falls back to 0 and resets strProvince to
	 * firstCity. province must not be null, because equals is called on it.
	 */
	public int getProvinceItem(String province) {
		int size = cityentitys.size();
		boolean noprovince = true;
		int provinceIndex = 0;
		for (int i = 0; i < size; i++) {
			if (province.equals(cityentitys.get(i).getName())) {
				noprovince = false;
				break;
			} else {
				provinceIndex++;
			}
		}
		if (noprovince) {
			strProvince = firstCity;
			provinceIndex = 0;
		}
		return provinceIndex;
	}

	/**
	 * 选择城市
	 * 
	 * @param curriteItemText
	 * @param adapter
	 *            解决填充数据不足一屏幕状态 设置大小
	 */
	public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
		// Walks the views the adapter returns from getTestViews. It sets size 24 on every row
		// whose text equals the given name and 14 on all others, so rows with duplicate names are
		// all enlarged.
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

	/**
	 * 填充数据
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		/**
		 * Holds the same list object as cityentitys, since the cast copies nothing, so the adapter
		 * sees any later clear and addAll.
		 */
		ArrayList<CityEntity> list;

		protected AddressTextAdapter(Context context, List<CityEntity> ll,
				int currentItem, int maxsize, int minsize) {
			// Rows come from item_birth_year; setItemTextResource tells the base class which child
			// view receives each name.
			super(context, R.layout.item_birth_year, 0, currentItem,
					maxsize, minsize);
			this.list = (ArrayList<CityEntity>) ll;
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
			// Concatenating with "" turns a null name into the text "null" instead of throwing.
			return "" + list.get(index).getName();
		}
	}

	@Override
	public void initViews() {
		layoutpopparent = (LinearLayout) findViewById(R.id.layoutpopparent);
		// 地址重新选择界面
		LinearLayout ll_add_address_district = (LinearLayout) findViewById(R.id.ll_add_address_district);
		ll_add_address_district.setOnClickListener(new ClickEvent());
		/*** 监听 */
		InputFilter[] emoFilters = { emojiFilter };
		// 联系人
		et_add_address_name = (EditText) findViewById(R.id.et_add_address_name);
		// The name field goes through emojiFilter, which rejects any inserted text that contains a
		// character from its emoji ranges.
		et_add_address_name.setFilters(emoFilters);
		checkboxtagMan = (CheckBox) findViewById(R.id.checkboxtagMan);
		checkboxtagWoMan = (CheckBox) findViewById(R.id.checkboxtagWoMan);
		checkboxtagMan.setOnCheckedChangeListener(new CheckedChangeListener());
		checkboxtagWoMan
				.setOnCheckedChangeListener(new CheckedChangeListener());

		et_add_address_phone = (EditText) findViewById(R.id.et_add_address_phone);
		// 城市选择弹窗
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_add_address_city);
		et_add_address_city = (TextView) findViewById(R.id.et_add_address_city);
		et_add_address_city.clearFocus();
		// TYPE_NULL keeps the soft keyboard from opening. City and district are therefore filled
		// only through the picker and the location screen that their click handlers open.
		et_add_address_city.setInputType(EditorInfo.TYPE_NULL);// 设置输入类型为空——此法可行
		et_add_address_city.setOnClickListener(new ClickEvent());

		et_add_address_district = (EditText) findViewById(R.id.et_add_address_district);
		et_add_address_district.clearFocus();
		et_add_address_district.setInputType(EditorInfo.TYPE_NULL);// 设置输入类型为空——此法可行
		et_add_address_district.setOnClickListener(new ClickEvent());
		et_add_address_address = (EditText) findViewById(R.id.et_add_address_address);
		// 删除
		TextView textViewDeleteAddress = (TextView) findViewById(R.id.textViewDeleteAddress);
		textViewDeleteAddress.setVisibility(View.GONE);
		// Delete is offered only when editing an existing address, and its click handler is
		// attached only in that case.
		if (titleFlag == 0) {
			textViewDeleteAddress.setVisibility(View.GONE);
		} else if (titleFlag == 1) {
			textViewDeleteAddress.setVisibility(View.VISIBLE);
			textViewDeleteAddress.setOnClickListener(new ClickEvent());
		}
		llt_max = (LinearLayout) findViewById(R.id.llt_max);
		llt_max.setVisibility(View.GONE);
		// The overlay starts hidden, with the same partly see-through background used when it
		// opens.
		llt_max.getBackground().setAlpha(200);
	}

	// 性别单选
	private final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Keeps the two boxes mutually exclusive: checking one unchecks the other. Unchecking
			// is allowed, so both boxes can end up empty. Unchecking the other box fires this
			// listener again with isChecked false, which only calls setChecked(false) on a box
			// that is already unchecked; that fires nothing, so the calls do not loop.
			int mark = buttonView.getId();
			switch (mark) {
			case R.id.checkboxtagMan:
				if (isChecked) {
					checkTrue(checkboxtagMan);
					checkFalse(checkboxtagWoMan);
				} else {
					checkFalse(checkboxtagMan);
				}
				break;
			case R.id.checkboxtagWoMan:
				if (isChecked) {
					checkTrue(checkboxtagWoMan);
					checkFalse(checkboxtagMan);
				} else {
					checkFalse(checkboxtagWoMan);
				}
				break;
			default:
				break;
			}
		}
	}

	private void checkTrue(CheckBox checkBox) {
		checkBox.setChecked(true);
	}

	private void checkFalse(CheckBox checkBox) {
		checkBox.setChecked(false);
	}

	@Override
	public void gainDatas() {
		if (CommUtils.isNetworkAvailable(AddAddressActivity.this)) {
		}
	}

	@Override
	public void onClickNodata(View v) {

	}

	/**
	 * One handler for every clickable view on the screen, dispatching on view id. Fast repeat taps
	 * are dropped first, so a double tap does not send save or delete twice.
	 */
	public final class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (DoubleClickListener.isFastDoubleClick()) {
				return;
			}
			switch (view.getId()) {
			case R.id.top_bar_back:
			case R.id.layoutbuttonback:
				method_back();
				break;
			case R.id.buttonRight:
				String consignee = et_add_address_name.getText().toString()
						.trim();
				String phone = et_add_address_phone.getText().toString().trim();
				String cityNam = et_add_address_city.getText().toString()
						.trim();
				String landmarks = et_add_address_district.getText().toString()
						.trim();
				String districtdetail = et_add_address_address.getText().toString()
						.trim();
				// Checks run in this order and stop at the first failure, which shows a dialog:
				// name, phone through two CommUtils checks, gender, phone empty, city, district,
				// detail.
				if (TextUtils.isEmpty(consignee)) {
					showErrorDialogSingle("联系人不能为空");
					return;
				}
				if (!CommUtils.isMobileNumber(phone)) {
					showErrorDialogSingle("电话格式不对");
					return;
				}
				if (!CommUtils.isMobileNO(phone)) {
					showErrorDialogSingle("请输入有效手机号");
					return;
				}
				boolean checkMan = checkboxtagMan.isChecked();
				boolean checkWoMan = checkboxtagWoMan.isChecked();
				if ((!checkMan) && (!checkWoMan)){
					showErrorDialogSingle("请选择性别");
					return;
				}
				if (TextUtils.isEmpty(phone)) {
					showErrorDialogSingle("电话不能为空");
					return;
				}
				if (TextUtils.isEmpty(cityNam)) {
					showErrorDialogSingle("城市不能为空");
					return;
				}
				if (TextUtils.isEmpty(landmarks)) {
					showErrorDialogSingle("地区不能为空");
					return;
				}
				if (TextUtils.isEmpty(districtdetail)) {
					showErrorDialogSingle("详细地址不能为空");
					return;
				}
				// A logged-out user is sent to login with request code 235 instead, and the form
				// stays as filled.
				if (titleFlag == 0) {
					if (mSession.isLogin()) {
						method_acceptAddress();
					} else {
						methodHandlerLoginOut();
					}
				} else if (titleFlag == 1) {
					if (mSession.isLogin()) {
						method_modifytAddress(addressID);
					} else {
						methodHandlerLoginOut();
					}
				}
				break;
			case R.id.et_add_address_city:
				methodChoiceCity();
				break;
			case R.id.et_add_address_district:
				// 选择定位
				String textCityContent = et_add_address_city.getText()
						.toString().trim();
				// The location screen needs a city first. The city is passed only when it differs
				// from the session's current city, and the reply comes back under request code
				// 207.
				if (TextUtils.isEmpty(textCityContent)) {
					showErrorDialogSingle("请选择所在城市");
				} else {
					Intent intentChoosePoi = new Intent();
					intentChoosePoi.setClass(AddAddressActivity.this,
							LocationFragmentActivity.class);
					if (!TextUtils.equals(textCityContent, mSession.getCurCity())) {
						Bundle bundle = new Bundle();
						bundle.putString("extra_select_city",
								textCityContent);
						intentChoosePoi.putExtras(bundle);
					}
					startActivityForResult(intentChoosePoi, 207);
				}
				break;
			case R.id.textViewDeleteAddress:
				// The button set through setConfirm, labelled detercancel, only closes the dialog.
				// The one set through setCancel, labelled determine, closes it and then deletes,
				// or sends a logged-out user to login with request code 236.
				final String message = "确定删除该地址吗?";
				MessagDialogNew messagDialogNew = new MessagDialogNew(
						AddAddressActivity.this, message, 2, false, false);
				final MessagDialogNew messagDialogNew2 = messagDialogNew;
				messagDialogNew.setConfirm(R.string.detercancel,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (messagDialogNew2.isShowing()) {
									messagDialogNew2.dismiss();
									messagDialogNew2.cancel();
								}
							}
						});
				messagDialogNew.getBtn_confirm().setBackgroundDrawable(getResources().getDrawable(R.drawable.huiseanniu));
				messagDialogNew.getBtn_confirm().setTextColor(getResources().getColor(R.color.gray17));
				messagDialogNew.setCancel(R.string.determine,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (messagDialogNew2.isShowing()) {
									messagDialogNew2.dismiss();
									messagDialogNew2.cancel();
								}
								if (mSession.isLogin()) {
									method_deleteAddress(addressID);
								} else {
									CommUtils.intentToLogin(
											AddAddressActivity.this,
											236);
								}
							}
						});
				messagDialogNew.getBtn_cancel().setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.hongseanniu));
				messagDialogNew.getBtn_cancel()
						.setTextColor(
								getResources().getColor(R.color.color_new_07));
				messagDialogNew.show();
				break;
			// A tap on the overlay itself closes it without changing the city.
			case R.id.llt_max:
				llt_max.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
        /**
         * Hides the keyboard for all five fields, then finishes with no result set.
         */
        private void method_back(){
            // 隐藏键盘
            CommUtils.hideIM(AddAddressActivity.this, et_add_address_name);
            CommUtils.hideIM(AddAddressActivity.this, et_add_address_phone);
            CommUtils.hideIM(AddAddressActivity.this, et_add_address_city);
            CommUtils.hideIM(AddAddressActivity.this, et_add_address_district);
            CommUtils.hideIM(AddAddressActivity.this, et_add_address_address);
            finish();
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the location screen's reply (207) is read. It fills the district text and stores
		// the coordinates that save sends as latitude and longitude. A null intent changes
		// nothing.
		if (data != null) {
			if (requestCode == 207) {
				String address = data.getStringExtra("result_address");
				String latitude = data.getStringExtra("extra_latitude");
				String longitude = data.getStringExtra("extra_longitude");
				et_add_address_district.setText(address);
				latitudePass = latitude;
				longitudePass = longitude;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the whole form to the same endpoint used for adding, with the address id added as
	 * customerAcceptAddressId. The city goes as the id in cityIdPass, not the shown name, and
	 * flagContractor carries the district text. Latitude and longitude stay empty strings unless a
	 * location was picked on this screen.
	 */
	private void method_modifytAddress(String _addressID) {
		String customerId = mSession.getCustomerId();
		String requestUrl = Constants.getInstance().getAcceptAddress();
		final String cityNam = et_add_address_city.getText().toString().trim();
		String consignee = et_add_address_name.getText().toString().trim();
		String mobilePhone = et_add_address_phone.getText().toString().trim();
		String addressLandmarks = et_add_address_district.getText().toString().trim();
		String addressDetail = et_add_address_address.getText().toString().trim();
		// Same gender codes as in onCreate. The value stays empty only if neither box is checked,
		// which validation has already rejected.
		String sexPass = "";
		if (checkboxtagMan.isChecked()) {
			sexPass = "0";
		} else if (checkboxtagWoMan.isChecked()) {
			sexPass = "1";
		}
		Map<String, Object> jsonObject = new HashMap<String, Object>();
		jsonObject.put("customerAcceptAddressId", _addressID);
		jsonObject.put("customerId", customerId);
		jsonObject.put("city", cityIdPass);
		jsonObject.put("consignee", consignee);
		jsonObject.put("address", addressDetail);
		jsonObject.put("mobilePhone", mobilePhone);
		jsonObject.put("sex", sexPass);
		jsonObject.put("flagContractor", addressLandmarks);
		jsonObject.put("longitude", longitudePass);
		jsonObject.put("latitude", latitudePass);
		// Every callback below closes this waiting dialog through checkDialog.
		final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendJsonParamsPut(this, requestUrl, jsonObject,
				new JsonHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						CommUtils.checkDialog(AddAddressActivity.this, progressHUD);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						CommUtils.checkDialog(AddAddressActivity.this, progressHUD);
						if (errorResponse != null) {
							CommUtils.OnFailure(AddAddressActivity.this,
									AddAddressActivity.this, statusCode,
									errorResponse, 0, 0, "");
						}
						// Shows the timeout message when the failure arrived later after sending
						// than the client's connect timeout. For example, with a 10000 ms timeout
						// a failure after 12000 ms shows it and one after 3000 ms does not.
						final long timeEnd = System.currentTimeMillis();
						final long timeBetween = timeEnd - timeStart;
						if (timeBetween > HttpUtil.getClient()
								.getConnectTimeout()) {
							CommUtils.displayToastShort(AddAddressActivity.this, AddAddressActivity.this
									.getResources().getString(R.string.timeoutstring));
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						CommUtils.checkDialog(AddAddressActivity.this, progressHUD);
						SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
						String code = singleObjectTools.getCode();
						final String error = singleObjectTools.getError();
						// Only code 200 closes the screen. Codes 400 and -100 show the server's
						// error; any other code leaves the form open with no message.
						if (TextUtils.equals(code, "200")) {
							method_refreshAddressList();
						} else if (TextUtils.equals(code, "400")) {
							showErrorDialogSingle(error);
						} else if (TextUtils.equals(code, "-100")) {
							showErrorDialogSingle(error);
						}
					}
				});
	}

	/**
	 * Builds the same fields as the edit request, minus the address id. Any exception while
	 * building the map or starting the request is only printed, and no message is shown.
	 */
	private void method_acceptAddress() {
		String customerID = mSession.getCustomerId();
		String requestUrl = Constants.getInstance().getAcceptAddress();
		String consignee = et_add_address_name.getText().toString().trim();
		String mobilePhone = et_add_address_phone.getText().toString().trim();
		String addressLandmarks = et_add_address_district.getText().toString().trim();
		String addressDetail = et_add_address_address.getText().toString().trim();
		String sexPass = "";
		if (checkboxtagMan.isChecked()) {
			sexPass = "0";
		} else if (checkboxtagWoMan.isChecked()) {
			sexPass = "1";
		}
		Map<String, Object> jsonObject = new HashMap<String, Object>();
		try {
			jsonObject.put("customerId", customerID);
			jsonObject.put("city", cityIdPass);
			jsonObject.put("consignee", consignee);
			jsonObject.put("address", addressDetail);
			jsonObject.put("mobilePhone", mobilePhone);
			jsonObject.put("sex", sexPass);
			jsonObject.put("flagContractor", addressLandmarks);
			jsonObject.put("longitude", longitudePass);
			jsonObject.put("latitude", latitudePass);
			final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
			final long timeStart = System.currentTimeMillis();
			HttpUtil.sendJsonParams(this, requestUrl, jsonObject,
					new JsonHttpResponseHandler("utf-8") {
						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							CommUtils.checkDialog(AddAddressActivity.this, progressHUD);

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							CommUtils.checkDialog(AddAddressActivity.this, progressHUD);
							if (errorResponse != null) {

								// Error bodies here go to OnFailureFourHundredActivity, while edit
								// and delete pass theirs with the status code to OnFailure.
								CommUtils
										.OnFailureFourHundredActivity(
												AddAddressActivity.this,
												AddAddressActivity.this,
												errorResponse, 0, 0,
												"");

							}
							final long timeEnd = System.currentTimeMillis();
							final long timeBetween = timeEnd - timeStart;
							if (timeBetween > HttpUtil.getClient()
									.getConnectTimeout()) {
								CommUtils.displayToastShort(AddAddressActivity.this, AddAddressActivity.this
										.getResources().getString(R.string.timeoutstring));
							}
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							CommUtils.checkDialog(AddAddressActivity.this, progressHUD);

							SingleObjectTools singleObjectTools = SingleObjectTools
									.getSingleObject(response.toString());
							String code = singleObjectTools.getCode();
							// Reply codes match the edit request: 200 finishes with result 222,
							// and 400 or -100 shows the server's error.
							if (TextUtils.equals(code, "200")) {
								String data = singleObjectTools.getData();
								method_refreshAddressList();
							} else if (TextUtils.equals(code,
									"400")) {
								// 错误===400(参数错误的)
								showErrorDialogSingle(singleObjectTools.getError());
							} else if (TextUtils.equals(code,
									"-100")) {
								showErrorDialogSingle(singleObjectTools.getError());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 235 marks a login started from save.
	 */
	private void methodHandlerLoginOut() {
		CommUtils.intentToLogin(AddAddressActivity.this, 235);
	}

	/**
	 * Finishes with result code 222, which is also put in the extra under the same key that
	 * carried titleFlag in.
	 */
	private void method_refreshAddressList() {
		Intent intent = new Intent();
		intent.putExtra("result__editoradd_address", 222);
		this.setResult(222, intent);
		finish();
	}

	private void method_deleteAddress(final String _addressId) {
		// The id is appended to the delete base URL as it is, with no separator added.
		String requestUrl = Constants.getInstance().deleteAcceptAddress()
				+ _addressId;
		final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsDelete(this, requestUrl,
				new JsonHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						CommUtils.checkDialog(AddAddressActivity.this, progressHUD);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						CommUtils.checkDialog(AddAddressActivity.this, progressHUD);
						if (errorResponse != null) {
							CommUtils.OnFailure(AddAddressActivity.this, AddAddressActivity.this, statusCode,
									errorResponse, 0, 0, "");

						}
						final long timeEnd = System.currentTimeMillis();
						final long timeBetween = timeEnd - timeStart;
						if (timeBetween > HttpUtil.getClient().getConnectTimeout()) {
							CommUtils.displayToastShort(AddAddressActivity.this, AddAddressActivity.this
									.getResources().getString(R.string.timeoutstring));
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						CommUtils.checkDialog(AddAddressActivity.this, progressHUD);
						SingleObjectTools objectTools = SingleObjectTools.getSingleObject(response.toString());
						String code = objectTools.getCode();
						final String error = objectTools.getError();
						// Only code 200 acts, finishing with result 222; other codes leave the
						// screen open.
						if (TextUtils.equals(code, "200")) {
							method_refreshAddressList();
						} else if (TextUtils.equals(code, "400")) {
						} else if (TextUtils.equals(code, "-100")) {
						}
					}
				});
	}

	// 表情屏蔽
	private InputFilter emojiFilter = new InputFilter() {
		// Matches surrogate pairs from U+1F000 to U+1F7FF and single characters from U+2600 to
		// U+27FF.
		Pattern emoji = Pattern
				.compile(
						"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Scans the whole source rather than only start to end. On any match it returns "", so
			// the whole insertion is dropped; returning null keeps the insertion unchanged.
			// Pasting a name followed by one emoji therefore inserts nothing.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
}
