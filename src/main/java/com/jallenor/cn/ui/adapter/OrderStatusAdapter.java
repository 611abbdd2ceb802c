/*
 * Renders an order's status history as a vertical timeline, one row per entry with its date, time,
 * state name and description. Each row stacks three images: a line above, a dot in the middle and
 * a line below. Their visibility, the dot drawable and the text colours depend on the row's
 * position, so the first row is highlighted in red and the connecting lines join each row to its
 * neighbours. clearData empties the same list object the caller passed in and then refreshes the
 * view.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.response.OrderDetailsTimeLineEntity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

/**
 * 订单状态列表界面的状态条目适配器
 * 
 */
public class OrderStatusAdapter extends BaseAdapter {
	private Activity activity;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<OrderDetailsTimeLineEntity> filesReplace;

	/**
	 * context supplies the colours and drawables that getView reads on every bind, so it must stay
	 * valid while the list is shown.
	 */
	public OrderStatusAdapter(Activity _activity, Context _context,
			ArrayList<OrderDetailsTimeLineEntity> _files) {
		activity = _activity;
		context = _context;
		filesReplace = _files;
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
	}

	@Override
	public int getCount() {
		return (filesReplace == null) ? 0 : filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		return (filesReplace != null && position < getCount()) ? filesReplace
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearData() { //刷新数据时，清空原数据信息
		// Clearing in place also empties the caller's list. notifyDataSetChanged runs even when
		// the list was already empty, so the view is redrawn either way.
		if (filesReplace != null) {
			if (!filesReplace.isEmpty()) {
				filesReplace.clear();
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHolder orderViewHolder = null;
		// A new row looks up all seven children once and stores them in its tag; a recycled row
		// reuses that holder.
		if (convertView == null) {
			orderViewHolder = new OrderViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.orderstatusadapter,
					parent, false);

			orderViewHolder.stateTimeTop = (TextView) convertView
					.findViewById(R.id.textViewTimetop);// 日期
			orderViewHolder.stateTimeBottom = (TextView) convertView
					.findViewById(R.id.textViewTimebottom);// 时间
			orderViewHolder.imageLineTop = (ImageView) convertView
					.findViewById(R.id.imagetop);
			orderViewHolder.imageLineMiddle = (ImageView) convertView
					.findViewById(R.id.imagemiddle);
			orderViewHolder.imageLineBottom = (ImageView) convertView
					.findViewById(R.id.imagebottom); //上、中、下系列用于显示小竖线和小圆点
			orderViewHolder.stateName = (TextView) convertView
					.findViewById(R.id.textViewStateName);
			orderViewHolder.stateDes = (TextView) convertView
					.findViewById(R.id.textViewStateNamedes); //以上的显示例如    待付款  已付款
			convertView.setTag(orderViewHolder);
		} else {
			orderViewHolder = (OrderViewHolder) convertView.getTag();
		}
		// The list is read without a null check here. getCount returns 0 for a null list, so the
		// list never calls getView in that case.
		OrderDetailsTimeLineEntity orderStatusBean = filesReplace.get(position);
		String stateName = orderStatusBean.getOrdersOperateStateText(); //状态文字
		String comments = orderStatusBean.getComments();  //状态描述
		String dateStr = orderStatusBean.getDateStr();
		String timeStr = orderStatusBean.getTimeStr();
		
		CommUtils.setText(orderViewHolder.stateTimeTop, dateStr); 
		CommUtils.setText(orderViewHolder.stateTimeBottom, timeStr);
		CommUtils.setText(orderViewHolder.stateName, stateName);
		CommUtils.setText(orderViewHolder.stateDes, comments);
		// Every branch below sets all four text colours, all three image visibilities and the dot
		// drawable, because a recycled row may still carry the styling of another position.
		int length = filesReplace.size();
		//对最顶端的（红色，位置0）和最末端（灰色，位置length-1）的条目分别处理
		if (length == 1) { // 1.当只有一条时,红色显示
			
			orderViewHolder.stateName.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
			orderViewHolder.stateDes.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
			orderViewHolder.stateTimeTop.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
			orderViewHolder.stateTimeBottom.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
			
			orderViewHolder.imageLineTop.setVisibility(View.VISIBLE);
			orderViewHolder.imageLineMiddle.setVisibility(View.VISIBLE);
			orderViewHolder.imageLineMiddle.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.orderred)); //当只有一条时，有上方小竖线和红色中间小圆点，无下方竖线
			orderViewHolder.imageLineBottom.setVisibility(View.INVISIBLE);
		} else if (length > 1) { // 2.当处于正常状态时
			// Example with four entries: position 0 takes this red branch with no upper line, and
			// position 3 takes the grey end branch with no lower line. Positions 1 and 2 take the
			// middle branch with both lines shown, so the lines form one continuous track.
			if (position == 0) { //2.1.0--顶端红色项
				orderViewHolder.stateName.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
				orderViewHolder.stateDes.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
				orderViewHolder.stateTimeTop.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
				orderViewHolder.stateTimeBottom.setTextColor(context.getResources().getColor(R.color.nav_font_color_selected));
				orderViewHolder.imageLineTop.setVisibility(View.INVISIBLE);
				orderViewHolder.imageLineMiddle.setVisibility(View.VISIBLE);
				orderViewHolder.imageLineMiddle.setBackgroundDrawable(context
						.getResources().getDrawable(R.drawable.orderred));
				orderViewHolder.imageLineBottom.setVisibility(View.VISIBLE);
			} else if (position == filesReplace.size() - 1) { //2.2.max--最后的灰色项
				
				orderViewHolder.stateName.setTextColor(context.getResources().getColor(R.color.black3));
				orderViewHolder.stateDes.setTextColor(context.getResources().getColor(R.color.gray13));
				orderViewHolder.stateTimeTop.setTextColor(context.getResources().getColor(R.color.gray13));
				orderViewHolder.stateTimeBottom.setTextColor(context.getResources().getColor(R.color.gray13));
				
				orderViewHolder.imageLineTop.setVisibility(View.VISIBLE);
				orderViewHolder.imageLineMiddle.setVisibility(View.VISIBLE);
				orderViewHolder.imageLineMiddle.setBackgroundDrawable(context
						.getResources().getDrawable(R.drawable.ordergray));
				orderViewHolder.imageLineBottom.setVisibility(View.INVISIBLE);
			} else {  //2.3其它的黑色相
				orderViewHolder.stateName.setTextColor(context.getResources().getColor(R.color.black3));
				orderViewHolder.stateDes.setTextColor(context.getResources().getColor(R.color.gray13));
				orderViewHolder.stateTimeTop.setTextColor(context.getResources().getColor(R.color.gray13));
				orderViewHolder.stateTimeBottom.setTextColor(context.getResources().getColor(R.color.gray13));
				orderViewHolder.imageLineTop.setVisibility(View.VISIBLE);
				orderViewHolder.imageLineMiddle.setVisibility(View.VISIBLE);
				orderViewHolder.imageLineMiddle.setBackgroundDrawable(context
						.getResources().getDrawable(R.drawable.ordergray));
				orderViewHolder.imageLineBottom.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Holds the seven child views of one timeline row so getView can restyle them without calling
	 * findViewById.
	 */
	private static class OrderViewHolder {
		TextView stateName;
		TextView stateDes;
		TextView stateTimeTop;
		TextView stateTimeBottom;
		ImageView imageLineTop;
		ImageView imageLineMiddle;
		ImageView imageLineBottom;
	}
}
