/*
 * Shows a bottom-anchored popup with two linked wheels: the first lists day labels and the second
 * lists the time slots of the selected day, both built from data hard-coded in the constructor.
 * The constructor flattens that data into mProvinceDatas (day names in order) and mCitisDatasMap
 * (day name to slot array), then displays the popup at once. Both wheels report changes to
 * onChanged: moving the day wheel rebuilds the slot wheel through updateCities, and moving the
 * slot wheel records the slot through updateAreas. Confirm reports "day--slot" to
 * PopNavigationTimeListener, which must be set before either button is tapped.
 */
package com.jallenor.cn.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallenor.cn.response.ProvinceModel;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bratavik.wheelview.views.OnWheelChangedListener;
import com.bratavik.wheelview.views.WheelView;
import com.bratavik.wheelview.views.ArrayWheelAdapter;

public class PopwindowNaviTime extends PopupWindow implements
		PopupWindow.OnDismissListener, OnWheelChangedListener {

	private Context _context;
	private Activity _activity;
	private PopNavigationTimeListener _popNavigationTimeListener;
	private View _parentParm;

	/**
	 * 所有日期
	 */
	private String mProvinceDatas[];
	/**
	 * key - 日期 value - 时间段
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	/**
	 * 当前日期
	 */
	protected String mCurrentProviceName;
	/**
	 * 当前时间段
	 */
	protected String mCurrentCityName;

	/**
	 * Day wheel; its current index picks the entry in mProvinceDatas and so the key into
	 * mCitisDatasMap.
	 */
	private WheelView mViewProvince;
	/**
	 * Slot wheel; its adapter is replaced each time the day changes.
	 */
	private WheelView mViewCity;

	public PopwindowNaviTime(Context mContext, Activity mActivity,
							 View parentParm) {
		super(mContext);
		_context = mContext;
		_activity = mActivity;
		_parentParm = parentParm;

		// Day names become map keys, so they must be distinct: a repeated name would overwrite the
		// earlier slots in mCitisDatasMap while mProvinceDatas still listed it twice.
		List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
		ProvinceModel provinceModel0 = new ProvinceModel();
		provinceModel0.setName("今天");
		ArrayList<String> city0 = new ArrayList<String>();
		city0.add("闪电送,及时达");
		city0.add("14:00-15:00");
		city0.add("15:00-16:00");
		city0.add("16:00-17:00");
		city0.add("17:00-18:00");
		city0.add("18:00-19:00");
		city0.add("19:00-20:00");
		city0.add("20:00-21:00");
		city0.add("21:00-22:00");
		city0.add("22:00-23:00");
		provinceModel0.setCityList(city0);
		provinceList.add(provinceModel0);
		ProvinceModel provinceModel = new ProvinceModel();
		provinceModel.setName("明天");
		ArrayList<String> city1 = new ArrayList<String>();
		city1.add("09:00-10:00");
		city1.add("10:00-11:00");
		city1.add("11:00-12:00");
		city1.add("12:00-13:00");
		city1.add("14:00-15:00");
		city1.add("15:00-16:00");
		city1.add("16:00-17:00");
		city1.add("17:00-18:00");
		city1.add("18:00-19:00");
		city1.add("19:00-20:00");
		city1.add("20:00-21:00");
		city1.add("21:00-22:00");
		city1.add("22:00-23:00");
		provinceModel.setCityList(city1);
		provinceList.add(provinceModel);
		ProvinceModel provinceModel2 = new ProvinceModel();
		provinceModel2.setName("后天");
		ArrayList<String> city2 = new ArrayList<String>();
		city2.add("后天测试数据");
		city2.add("09:00-10:00");
		city2.add("10:00-11:00");
		city2.add("11:00-12:00");
		city2.add("12:00-13:00");
		city2.add("14:00-15:00");
		city2.add("15:00-16:00");
		city2.add("16:00-17:00");
		city2.add("17:00-18:00");
		city2.add("18:00-19:00");
		city2.add("19:00-20:00");
		city2.add("20:00-21:00");
		city2.add("21:00-22:00");
		city2.add("22:00-23:00");
		provinceModel2.setCityList(city2);
		provinceList.add(provinceModel2);

		// Copies each day's slot list into an array, keeping mProvinceDatas[i] and the map entry
		// for that name in step, e.g. mProvinceDatas[1] is 明天 and its array holds 13 slots.
		mProvinceDatas = new String[provinceList.size()];
		for (int i = 0; i < provinceList.size(); i++) {
			String strProvinceText = provinceList.get(i).getName();
			ArrayList<String> cityList = (ArrayList<String>) provinceList
					.get(i).getCityList();
			String[] cityNames = new String[cityList.size()];
			for (int j = 0; j < cityList.size(); j++) {
				cityNames[j] = cityList.get(j);
			}
			mProvinceDatas[i] = strProvinceText;
			mCitisDatasMap.put(strProvinceText, cityNames);
		}
		// Initial selection is the first day and its first slot; updateCities below recomputes
		// both from the wheel positions.
		mCurrentProviceName = provinceList.get(0).getName();
		mCurrentCityName = provinceList.get(0).getCityList().get(0);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentViewZoneMap = mInflater.inflate(
				R.layout.popwindownaviticket, null);

		TextView textViewcancel = (TextView) contentViewZoneMap
				.findViewById(R.id.textViewcancel);
		TextView textViewconfirm = (TextView) contentViewZoneMap
				.findViewById(R.id.textViewconfirm);

		mViewProvince = (WheelView) contentViewZoneMap
				.findViewById(R.id.wv_address_province);
		mViewCity = (WheelView) contentViewZoneMap
				.findViewById(R.id.wv_address_city);

		// One listener serves both wheels; onChanged tells them apart by reference.
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);

		// The day adapter has to be set before updateCities, which reads the day wheel's current
		// item.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(
				_context, mProvinceDatas));
		mViewProvince.setVisibleItems(4);
		mViewCity.setVisibleItems(5);

		updateCities();

		textViewcancel.setOnClickListener(new TextOnclickListener());
		textViewconfirm.setOnClickListener(new TextOnclickListener());

		// 设置弹出窗体的View
		this.setContentView(contentViewZoneMap);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.showAtLocation(parentParm, Gravity.BOTTOM, 0, 0);

		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// The popup is already showing, so the flags above take effect only through update().
		this.update();
		this.setOnDismissListener(this);
	}

	/**
	 * Sets the host activity window's alpha, e.g. 0.5f dims it to half and 1.0f restores it; the
	 * changed attributes take effect only when handed back through setAttributes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = _activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		_activity.getWindow().setAttributes(lp);
	}

	public void setPopNavigationListener(
			PopNavigationTimeListener popNavigationTimeListener) {
		this._popNavigationTimeListener = popNavigationTimeListener;
	}

	@Override
	public void onDismiss() {

	}

	private final class TextOnclickListener implements View.OnClickListener {

		public TextOnclickListener() {

		}

		@Override
		public void onClick(View v) {
			int markid = v.getId();
			switch (markid) {

				case R.id.textViewcancel:
					_popNavigationTimeListener.buttonCancel();
					break;

				case R.id.textViewconfirm:
					// Joins the current day and slot with "--", e.g. the second day with its first
					// slot gives 明天--09:00-10:00.
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(mCurrentProviceName);
					stringBuffer.append("--");
					stringBuffer.append(mCurrentCityName);
					_popNavigationTimeListener.buttonConfirm(stringBuffer
							.toString());
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 根据当前的日期，更新时间段WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A day name missing from the map falls back to a single empty slot so the wheel still has
		// one item.
		if (cities == null) {
			cities = new String[]{""};
		}
		ArrayWheelAdapter<String> arrayWheeladapter = new ArrayWheelAdapter<String>(
				_context, cities);
		mViewCity.setViewAdapter(arrayWheeladapter);
		// Resetting to item 0 keeps the slot index valid when the new day has fewer slots, e.g.
		// slot 12 on 明天 has no counterpart among the 10 slots of 今天.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 记录当前选中的时间段
	 */
	private void updateAreas() {
		// Looks the slot up under the current day name, so mCurrentProviceName must already name
		// the day whose slots the wheel shows, as updateCities ensures.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Day changes rebuild the slot wheel, which also refreshes the slot; slot changes only
		// refresh the slot.
		if (wheel == mViewProvince) {
			updateCities();
		} else
			if (wheel == mViewCity) {
			updateAreas();
		}
	}

	private void setTextviewSize(String itemText,
								 ArrayWheelAdapter<String> arrayWheeladapter) {

	}

	/**
	 * buttonConfirm receives the "day--slot" string built in onClick.
	 */
	public interface PopNavigationTimeListener {
		public void buttonConfirm(String reason);

		public void buttonCancel();
	}
}
