/*
 * Lists saved delivery addresses, each row showing the consignee name, the phone number and an
 * address joined from district and unit number. Tapping a row's right-hand area opens
 * AddAddressActivity with an edit flag and that row's bean. The call is startActivityForResult on
 * the hosting activity with request code 222, so the result returns to that activity.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.ui.delivery.AddAddressActivity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

public class DeliveryHomeAdapter extends BaseAdapter {

	Activity activity;
	Context context;

	/**
	 * The constructor replaces this with the caller's list, which must be non-null because
	 * getCount reads its size directly.
	 */
	ArrayList<DeliveryCommonBean> mDataResoureces = new ArrayList<DeliveryCommonBean>();
	private LayoutInflater mLayoutInflater;

	public DeliveryHomeAdapter(Activity _activity, Context _context, ArrayList<DeliveryCommonBean> _mDataResoureces) {
		this.activity = _activity;
		this.context = _context;
		this.mDataResoureces = _mDataResoureces;
		// The inflater comes from CommUtils.getLayoutInflater rather than from getSystemService.
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
	}

	@Override
	public int getCount() {
		return mDataResoureces.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mDataResoureces.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.deliveryadapter, parent, false);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			viewHolder.textViewPhoneNumber = (TextView) convertView.findViewById(R.id.textViewPhoneNumber);
			viewHolder.textViewAddress = (TextView) convertView.findViewById(R.id.textViewAddress);
			viewHolder.layoutrightcontent = (RelativeLayout) convertView.findViewById(R.id.layoutrightcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture this row's bean.
		final DeliveryCommonBean deliveryBean = mDataResoureces.get(position);

		String name = deliveryBean.getDeverConsigneeName();
		String phone = deliveryBean.getDeverPhoneNumber();
	
		String area = deliveryBean.getDeverDistrict();
		String unitNumber = deliveryBean.getDeverUnitNumber();
	

		CommUtils.setText(viewHolder.textViewName, name);
		CommUtils.setText(viewHolder.textViewPhoneNumber, phone);

		StringBuffer stringBuffer = new StringBuffer();
		if (!TextUtils.isEmpty(area)) {
			stringBuffer.append(area);
		} else {
			stringBuffer.append("");
		}
		// The kongge string resource is always placed between district and unit number, so an
		// empty district gives an address that starts with the separator.
		stringBuffer.append(context.getResources().getString(R.string.kongge));
		if (!TextUtils.isEmpty(unitNumber)) {
			stringBuffer.append(unitNumber);
		} else {
			stringBuffer.append("");
		}
		viewHolder.textViewAddress.setText(stringBuffer.toString());

		// The listener is replaced on every bind, so a recycled row opens the bean of its current
		// position.
		viewHolder.layoutrightcontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, AddAddressActivity.class);
				Bundle bundle = new Bundle();
				// Passes the edit flag 1 and the parcelable address under these keys to
				// AddAddressActivity.
				bundle.putInt("result__editoradd_address", 1);
				bundle.putParcelable("resulttitle_string", deliveryBean);
				intent.putExtras(bundle);
				// Request code 222 lets the activity's onActivityResult recognize the return from
				// editing.
				activity.startActivityForResult(intent, 222);
			}
		});

		return convertView;
	}

	/**
	 * Tag-stored holder for the three text fields and the clickable right-hand layout.
	 */
	public static class ViewHolder {
		TextView textViewName; 
		TextView textViewPhoneNumber;
		TextView textViewAddress; 
		RelativeLayout layoutrightcontent;

	}

}
