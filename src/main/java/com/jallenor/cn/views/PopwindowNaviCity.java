/*
 * Shows a bottom-anchored popup with one wheel of caller-supplied strings, enlarges the text of
 * the centred entry, and reports the chosen entry or a cancel through PopNavigationListener. The
 * constructor inflates the layout, wires the wheel and button listeners, and displays the popup at
 * once. The wheel adapter, the confirm handler and the constructor's starting lookup through
 * getProvinceItem all read the same category list, so a wheel index maps straight onto it.
 * setPopNavigationListener must be called before either button is tapped, because the click
 * handler calls the listener unconditionally.
 */
package com.jallenor.cn.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimerel.chiefsteward.R;
import com.bratavik.wheelview.views.AbstractWheelTextAdapter;
import com.bratavik.wheelview.views.OnWheelChangedListener;
import com.bratavik.wheelview.views.OnWheelScrollListener;
import com.bratavik.wheelview.views.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航--选择城市
 *
 */
public class PopwindowNaviCity extends PopupWindow implements
		PopupWindow.OnDismissListener {

	private Context _context;
	private Activity _activity;
	private PopNavigationListener _popNavigationListener;
	private View _parentParm;
	/**
	 * Holds the caller's list itself, not a copy; the adapter and the confirm handler index this
	 * same list.
	 */
	private ArrayList<String> category = new ArrayList<String>();
	/**
	 * Text sizes for the centred entry and for every other entry; they are passed to the adapter
	 * and to TextView.setTextSize, which reads them in scaled pixels.
	 */
	private int maxsize = 24;
	private int minsize = 14;
	private String firstCity = "";
	/**
	 * Text of the entry last centred on the wheel; getProvinceItem replaces it with firstCity when
	 * its lookup finds no match.
	 */
	private String strProvince = "";

	public PopwindowNaviCity(Context mContext, Activity mActivity,
			View parentParm, ArrayList<String> citys, String _firstCity) {
		super(mContext);
		_context = mContext;
		_activity = mActivity;
		firstCity = _firstCity;
		_parentParm = parentParm;
		category = citys;
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentViewZoneMap = mInflater.inflate(
				R.layout.popwindownavitime, null);

		TextView textViewcancel = (TextView) contentViewZoneMap
				.findViewById(R.id.textViewcancel);
		TextView textViewconfirm = (TextView) contentViewZoneMap
				.findViewById(R.id.textViewconfirm);

		final WheelView wvProvince = (WheelView) contentViewZoneMap
				.findViewById(R.id.wv_address_province);

		// The adapter's starting item comes from getProvinceItem, which may also set strProvince
		// to firstCity as a side effect; the wheel itself is then placed on item 0 regardless.
		final AddressTextAdapter provinceAdapter = new AddressTextAdapter(
				_context, category, getProvinceItem(strProvince), maxsize,
				minsize);

		wvProvince.setVisibleItems(5);
		wvProvince.setViewAdapter(provinceAdapter);
		wvProvince.setCurrentItem(0);
		// Each change of the centred item records its text in strProvince and re-sizes the item
		// views so only the new one is large.
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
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

			// Re-applies the sizes once scrolling settles, using the item finally centred;
			// strProvince is left to the change listener.
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) provinceAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, provinceAdapter);
			}
		});

		// Both buttons get the same listener type, which tells them apart by view id in onClick.
		textViewcancel.setOnClickListener(new TextOnclickListener(wvProvince,
				category));
		textViewconfirm.setOnClickListener(new TextOnclickListener(wvProvince,
				category));

		// 设置弹出窗体的View
		this.setContentView(contentViewZoneMap);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is shown from inside the constructor, so creating an instance displays it;
		// _parentParm must already be attached to a window.
		this.showAtLocation(_parentParm, Gravity.BOTTOM, 0, 0);

		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// The popup is already showing, so the flags above take effect only through update().
		this.update();
		this.setOnDismissListener(this);
	}

	/**
	 * Linear search for the first entry equal to province: the index is counted up only past
	 * non-matching entries, so at the break it equals the match position. With ["A","B","C"], "B"
	 * returns 1, while "Z" or an empty list returns 0 and sets strProvince to firstCity. province
	 * must not be null, since equals is called on it.
	 */
	public int getProvinceItem(String province) {
		int size = category.size();
		int provinceIndex = 0;
		boolean noprovince = true;
		for (int i = 0; i < size; i++) {
			if (province.equals(category.get(i))) {
				noprovince = false;
				break;
			}
			provinceIndex++;
		}
		if (noprovince) {
			strProvince = firstCity;
			provinceIndex = 0;
		}
		return provinceIndex;
	}

	/**
	 * Walks the item views the adapter hands back and sets maxsize on each one whose text equals
	 * curriteItemText and minsize on the rest, so duplicate texts are all enlarged. Every view in
	 * that list must be a TextView for the cast to hold.
	 */
	public void setTextviewSize(String curriteItemText,
			AddressTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxsize);
			} else {
				textvew.setTextSize(minsize);
			}
		}
	}

	public void setPopNavigationListener(
			PopNavigationListener popNavigationListener) {
		this._popNavigationListener = popNavigationListener;
	}

	@Override
	public void onDismiss() {

	}

	private final class TextOnclickListener implements View.OnClickListener {

		private ArrayList<String> categoryListener;
		private WheelView wheelLeft;

		public TextOnclickListener(WheelView wheelLeft,
				ArrayList<String> categoryListener) {
			this.wheelLeft = wheelLeft;
			this.categoryListener = categoryListener;
		}

		@Override
		public void onClick(View v) {
			int markid = v.getId();
			switch (markid) {

			case R.id.textViewcancel:

				_popNavigationListener.buttonCancel();

				break;

			case R.id.textViewconfirm:

				// The wheel position indexes categoryListener, the same list the adapter shows, so
				// it picks the displayed entry; with an empty list get throws
				// IndexOutOfBoundsException.
				int leftPosition = wheelLeft.getCurrentItem();
				String vLeft = (String) categoryListener.get(leftPosition);
				_popNavigationListener.buttonConfirm(vLeft);

				break;

			default:
				break;
			}
		}
	}

	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;

		protected AddressTextAdapter(Context context, List<String> list,
				int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem,
					maxsize, minsize);
			// The cast requires an ArrayList; the category list passed in by the constructor is
			// one.
			this.list = (ArrayList<String>) list;
			// Item text is written into the view with id tempValue inside each inflated
			// item_birth_year row.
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
			// Appending an empty string turns the entry into a String, so a null entry would show
			// as "null".
			return list.get(index) + "";
		}
	}

	/**
	 * buttonConfirm receives the selected entry's text; buttonCancel carries nothing.
	 */
	public interface PopNavigationListener {
		public void buttonConfirm(String reason);

		public void buttonCancel();
	}
}
