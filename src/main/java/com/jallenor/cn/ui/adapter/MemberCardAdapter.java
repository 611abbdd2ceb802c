/*
 * Feeds member cards to a list as two row kinds: every item but the last shows its card name over
 * a background image, and the last item is always drawn as an "add card" tile whatever its data
 * holds. getItemViewType picks the kind by position, and getViewTypeCount declares two kinds, so a
 * recycled row only comes back to the same kind. Tapping a card image toasts its name; tapping the
 * add tile opens PayCardBindActivity from the stored activity.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.response.MemberCardBean;
import com.jallenor.cn.ui.usercenter.PayCardBindActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

/**
 * 绑定会员卡用BaseAdapter，更方便每一个部件的点击事件处理
 * 
 */
public class MemberCardAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Replaced by the caller's list in the constructor. getCount treats a null list as empty.
	 */
	private ArrayList<MemberCardBean> filesReplace = new ArrayList<MemberCardBean>();

	private Activity activity;
	private static final int TYPE_A = 0;
	private static final int TYPE_B = 1;

	public MemberCardAdapter(Activity activity,Context context, ArrayList<MemberCardBean> data) {
		this.activity = activity;
		this.context = context;
		filesReplace = data;
		mLayoutInflater = CommUtils.getLayoutInflater(context);
	}

	@Override
	public int getCount() {
		return (filesReplace == null) ? 0 : filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= getCount()) ? null : filesReplace.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// 最后一项为添加卡片的入口
		return (position == filesReplace.size() - 1) ? TYPE_B : TYPE_A;
	}

	@Override
	public int getViewTypeCount() {
		return 2;// 因为有两种类型
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);// 当前类型
		LogUtils.d("itchen--getView-type--->" + type);
		switch (type) {
		case TYPE_A:
			// Only a new row is inflated. Because two view types are declared, the list hands back
			// only a card row here, never an add tile.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.membercardadapter, parent, false);
			}
			ImageView imageViewcardbacg = SparseArrayViewHolder.get(
					convertView, R.id.imageViewcardbacg);
			TextView textViewcardnumberfull = SparseArrayViewHolder.get(
					convertView, R.id.textViewcardnumberfull);
			MemberCardBean cardNumberData = filesReplace.get(position);
			cardNumberData.getImageUrl();
			// Final so the click listener below can capture it. Each bind sets a new listener,
			// which replaces the one from the row's earlier position, so the toast shows the
			// current card.
			final String cardNumber = cardNumberData.getCardName();

			textViewcardnumberfull.setText(cardNumber);
			
			
			imageViewcardbacg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					CommUtils.displayToastShort(context, cardNumber);
				}
			});
			
			break;
		case TYPE_B:
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.membercardadapteradd, parent, false);
			}
			// The tile's data entry is never read, so the last list element only reserves the add
			// position.
			FrameLayout frameLayoutCardadd1 = SparseArrayViewHolder.get(convertView, R.id.frameLayoutCardadd);
			frameLayoutCardadd1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, PayCardBindActivity.class);
					activity.startActivity(intent);
					
				}
			});
			
			break;

		default:
			break;
		}
		return convertView;
	}
}
