/*
 * Shows a store list that mixes two row kinds. A bean whose isJumpHomeStoreType is 0 becomes a
 * section title row, and any other bean becomes a store row with name, phone, business hours,
 * distance and address. getItemViewType picks the kind for each position. getViewTypeCount tells
 * ListView there are two kinds, so a recycled view only returns to a row of the same kind, which
 * is what lets getView cast the tag safely. Tapping a store row's phone icon passes the trimmed
 * number to the ItemClickListener given to setItemClickListener, or shows a toast when the number
 * is empty.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.listener.ItemClickListener;
import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

public class DeliveryStoreAdapter extends BaseAdapter {

	/**
	 * Row kinds returned by getItemViewType; they must stay in 0..getViewTypeCount()-1.
	 */
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_STOREINFO =1;
	Activity activity;
	Context context;

	ArrayList<DeliveryCommonBean> mDataResoureces = new ArrayList<DeliveryCommonBean>();
	private LayoutInflater mLayoutInflater;
	private String isjumpfromfhomenearstore;
	/**
	 * May be null; callPhone is then skipped, but the empty-number toast still appears.
	 */
	private ItemClickListener mItemClickListener;


	/**
	 * 页面点击事件监听
	 * 
	 * @param itemClickListener
	 */
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	public DeliveryStoreAdapter(Activity activity, Context context, ArrayList<DeliveryCommonBean> mDataResoureces,String _isjumpfromfhomenearstore) {
		this.activity = activity;
		this.context = context;
		this.mDataResoureces = mDataResoureces;
		this.isjumpfromfhomenearstore = _isjumpfromfhomenearstore;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mDataResoureces == null ? 0 : mDataResoureces.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		DeliveryCommonBean deliveryStoreBean = mDataResoureces.get(position);
		// 0 maps to a title row, and 1 or any other value falls through to a store row.
		int isJumpHomeStoreType = deliveryStoreBean.getIsJumpHomeStoreType();
        switch (isJumpHomeStoreType){
        
        case 0:
        	return TYPE_TITLE;
        case 1:
        	return TYPE_STOREINFO;
        }
		return TYPE_STOREINFO;
	}
	@Override
	public int getViewTypeCount() {
		
		// ListView keeps a separate recycle pool per type, so this count must cover both
		// constants. Otherwise a title view could arrive as convertView for a store row and fail
		// the ViewHolder cast.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return mDataResoureces == null ? null : (position < getCount() ? mDataResoureces.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		TitleViewHolder titleViewHolder=null;
		// The type chosen here drives both the switch and the store-row block below.
		int type = getItemViewType(position);
		// Only title rows are inflated and bound inside the switch; TYPE_STOREINFO does nothing
		// here and is handled by the block after it.
		switch(type){
		case TYPE_TITLE:{
			
			if (convertView == null) {
				titleViewHolder = new TitleViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.deliverystoreadaptertitle, parent, false);
				titleViewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textviewtitlestore);
				convertView.setTag(titleViewHolder);
			} else {		
				titleViewHolder = (TitleViewHolder) convertView.getTag();
			}

			DeliveryCommonBean deliveryStoreBeanTitle = mDataResoureces.get(position);

			String titleName = deliveryStoreBeanTitle.getViewTitle();
			// An empty title clears the text so a recycled title row does not keep an old heading.
			if (!TextUtils.isEmpty(titleName)) {
				titleViewHolder.textViewTitle.setText(titleName);
			} else {
				titleViewHolder.textViewTitle.setText("");
			}
		}
			break;
			
		case TYPE_STOREINFO:
			
			break;
	

		}
		
		
      
// Every non-title type, including unknown values mapped to TYPE_STOREINFO, gets the store layout.
if(type!=TYPE_TITLE){
	if (convertView == null) {
		viewHolder = new ViewHolder();
		convertView = mLayoutInflater.inflate(R.layout.deliverystoreadapter, parent, false);
		viewHolder.textViewHelp = (TextView) convertView.findViewById(R.id.textViewHelp);
		viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);

		viewHolder.imageViewInItem = (ImageView) convertView.findViewById(R.id.imageViewInItem);
		viewHolder.textViewBuinessphone = (TextView) convertView.findViewById(R.id.textViewBuinessphone);
		viewHolder.textViewBuinesstime = (TextView) convertView.findViewById(R.id.textViewBuinesstime);

		viewHolder.textViewAddress = (TextView) convertView.findViewById(R.id.textViewarres);
		viewHolder.layoutrightcontent = (RelativeLayout) convertView.findViewById(R.id.layoutrightcontent);
		viewHolder.textviewdistance = (TextView) convertView.findViewById(R.id.textviewdistance);

		convertView.setTag(viewHolder);
	} else {
		viewHolder = (ViewHolder) convertView.getTag();
	}
	if(TextUtils.equals(isjumpfromfhomenearstore, "extra_isjumpfromfhomenearstore")){
		
	}
	DeliveryCommonBean deliveryStoreBean = mDataResoureces.get(position);

	String name = deliveryStoreBean.getDeverConsigneeName();
	String businesstime = deliveryStoreBean.getDeverBussinessTime();

	String area = deliveryStoreBean.getDeverDistrict();
	String unitNumber = deliveryStoreBean.getDeverUnitNumber();
	String distances = deliveryStoreBean.getDeverDistance();
	
	 // Declared final so onClick can read it; trimming makes a number of only spaces count as
	 // empty.
	 final String businessPhone = deliveryStoreBean.getShopPhone().trim();

	CommUtils.setText(viewHolder.textViewName, name);
	CommUtils.setText(viewHolder.textViewBuinessphone, businessPhone);

	CommUtils.setText(viewHolder.textViewBuinesstime, businesstime);

     // The distance string is shown with "km" appended, so "1.5" becomes "1.5km".
     viewHolder.textviewdistance.setText(distances+"km");
	StringBuffer stringBuffer = new StringBuffer();
	
	// A null district or unit number becomes "", while the kongge separator is always kept between
	// them.
	stringBuffer.append(area == null ? "" : area).append(context.getResources().getString(R.string.kongge)).append(unitNumber == null ? "" : unitNumber);

	viewHolder.textViewAddress.setText(stringBuffer.toString());

	// Reset on each bind, so a recycled row dials the phone of its current store.
	viewHolder.imageViewInItem.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A non-empty number goes to the listener; an empty one shows a short toast instead.
			if(!TextUtils.isEmpty(businessPhone)){
				if (mItemClickListener != null) {
					mItemClickListener.callPhone(activity, businessPhone);
				}
				
			}else{
				CommUtils.displayToastShort(activity, "电话号码为空");
			}
		
		}
	});

}
		return convertView;
	}

	/**
	 * Tag-stored holder for store rows.
	 */
	public static class ViewHolder {
		TextView textViewHelp;// 帮助的标题号码
		TextView textViewName; // 联系人
		ImageView imageViewInItem;
		TextView textViewBuinessphone; // 营业电话号码
		TextView textViewBuinesstime;// 营业时间
		TextView textviewdistance;
		TextView textViewAddress;// 地址
		RelativeLayout layoutrightcontent;
	}
	/**
	 * Tag-stored holder for title rows; it is kept apart from ViewHolder by the two view types.
	 */
	public static class TitleViewHolder {
		TextView textViewTitle;
	}
}
