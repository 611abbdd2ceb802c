/*
 * Turns a list of map points into rows that show each point's name and address. getView reuses a
 * recycled row when it is given one, reading its child views from the PoiViewHolder stored in the
 * row's tag instead of looking them up again.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.ubdmap.PointEntity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

public class PoiSearchAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Activity activity;
	private Context context;
	private ArrayList<PointEntity> filesReplace = new ArrayList<PointEntity>();

	public PoiSearchAdapter(final Activity _activity, Context _context, ArrayList<PointEntity> _filesReplace) {
		activity = _activity;
		context = _context;
		filesReplace = _filesReplace;
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return filesReplace == null ? 0 : filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		return filesReplace.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PoiViewHolder viewHolder = null;
		// Only a freshly inflated row does the findViewById lookups. Its holder is attached with
		// setTag, so later reuse of this view skips those lookups.
		if (convertView == null) {
			viewHolder = new PoiViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.poisearchadapter, parent, false);
			viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			viewHolder.textViewAddress = (TextView) convertView.findViewById(R.id.textViewAddress);
			viewHolder.imageViewLineBottom = (ImageView) convertView.findViewById(R.id.imageViewLineBottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PoiViewHolder) convertView.getTag();
		}
		PointEntity pointEntity = filesReplace.get(position);
		String pointName = pointEntity.getPointName();
		String pointAddress = pointEntity.getPointAddress();
		pointEntity.getPointLatitude();
		pointEntity.getPointLongitude();
		// A null or empty name or address is set to an empty string instead of being skipped, so a
		// reused row never keeps the previous point's text.
		if (!TextUtils.isEmpty(pointName)) {
			viewHolder.textViewTitle.setText( pointName);
		}else{
			viewHolder.textViewTitle.setText( "");
		}
		if (!TextUtils.isEmpty(pointAddress)) {
			viewHolder.textViewAddress.setText(pointAddress);
		}else{
			viewHolder.textViewAddress.setText("");
		}
		return convertView;
	}

	/**
	 * Holds a row's child views so getView can fill them without searching the layout each time.
	 */
	public static class PoiViewHolder {
		public TextView textViewTitle;
		public TextView textViewAddress;		
		public ImageView imageViewLineBottom;
	}

}
