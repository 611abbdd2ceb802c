/*
 * Backs a grid of tag labels, one TextView per GridTagsBean, where the single position stored by
 * setSelectIndex is drawn with the pressed color and background and every other position with the
 * normal pair.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallenor.cn.response.GridTagsBean;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

public class GridViewTagsAdapter extends BaseAdapter {
	private Activity mActivity;
	private Context mContext;
	private ArrayList<GridTagsBean> mDataResources = new ArrayList<GridTagsBean>();
	/**
	 * Position of the highlighted tag; the initial -1 matches no position, so nothing is
	 * highlighted until setSelectIndex is called.
	 */
	private int selectIndex = -1;

	public GridViewTagsAdapter(Activity activity, Context context,
			ArrayList<GridTagsBean> list) {
		this.mActivity = activity;
		this.mContext = context;
		this.mDataResources = list;
	}

	/**
	 * Only stores the index; the grid shows the change once it redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	@Override
	public int getCount() {
		return mDataResources.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataWrapper dataWrapper = null;
		TextView textViewTop;
		// A new cell is inflated once and its TextView cached in the tag, so a recycled cell skips
		// findViewById.
		if (convertView == null) {
			convertView = CommUtils.getLayoutInflater(mContext).inflate(
					R.layout.gridviewtagsadapter, null);
			textViewTop = (TextView) convertView
					.findViewById(R.id.textViewTagName);
			dataWrapper = new DataWrapper(textViewTop);
			convertView.setTag(dataWrapper);
		} else {
			DataWrapper dw = (DataWrapper) convertView.getTag();
			textViewTop = dw.textViewTagName;
		}

		// Both branches set the color and the background, so a recycled cell that was highlighted
		// is reset when it shows another position.
		if (selectIndex == position) {
			textViewTop.setTextColor(mActivity.getResources().getColor(
					R.color.color_new_07));
			textViewTop.setBackground(mActivity.getResources().getDrawable(
					R.drawable.timeinfotagbtpress));
		} else {
			textViewTop.setTextColor(mActivity.getResources().getColor(
					R.color.gray14));
			textViewTop.setBackground(mActivity.getResources().getDrawable(
					R.drawable.timeinfotagbtnomal));
		}

		GridTagsBean gridFourBean = mDataResources.get(position);
		final String nameTop = gridFourBean.getTagName();
		textViewTop.setText(nameTop);
		return convertView;
	}

	public class DataWrapper {
		private TextView textViewTagName;

		public DataWrapper(TextView textViewTop) {
			this.textViewTagName = textViewTop;
		}
	}
}
