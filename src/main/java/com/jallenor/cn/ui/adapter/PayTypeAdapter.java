/*
 * Shows a list of payment options as rows with an image, a label and a radio button, and keeps a
 * single choice across them. The constructor seeds one Boolean flag per option from the
 * server-supplied type. getView draws each row from those flags, and a tap on a row rewrites the
 * flags, tells the PayTypeListener and redraws the list. The listener hears about the choice in
 * two ways: payType on a tap, and setPayTypeList whenever a checked row is bound, which includes
 * the first draw of a preselected option.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallenor.cn.response.PayTypeList;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PayTypeAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Activity activity;
	private Context context;
	private Integer payTypeFromServer;
	private ArrayList<PayTypeList> filesReplace = new ArrayList<PayTypeList>();
	private DisplayImageOptions optionsImage = null;
	PayTypeListener payTypeListener = null;
	/**
	 * Checked state for each option, in the same order as filesReplace. Rows read it instead of
	 * keeping their own state, because recycled views would otherwise carry a stale check.
	 */
	private ArrayList<Boolean> isChekeds = new ArrayList<Boolean>();

	public PayTypeAdapter(final Activity _activity, Context _context, ArrayList<PayTypeList> _filesReplace,Integer _payTypeFromServer) {
		activity = _activity;
		context = _context;
		filesReplace = _filesReplace;
		payTypeFromServer = _payTypeFromServer;
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
		optionsImage = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.icon_error_rectangle)
				.showStubImage(R.drawable.icon_error_rectangle).showImageForEmptyUri(R.drawable.icon_error_rectangle).showImageOnFail(R.drawable.icon_error_rectangle).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true).build();
		if (isChekeds == null) {
			isChekeds = new ArrayList<Boolean>();
		}
		// Every option whose type equals the server value starts checked. For types 1, 2 and 3
		// with a server value of 2, the flags become false, true, false. With no server value,
		// nothing starts checked.
		if(_payTypeFromServer!=null){			
			for (int i = 0; i < _filesReplace.size(); i++) {
				int _type = _filesReplace.get(i).getType();
				// Unboxing to int makes the comparison by value rather than by Integer identity.
				int _payTypeFromServer_temp = _payTypeFromServer;
				if(_type==_payTypeFromServer_temp){
					isChekeds.add(true);
				}else{
					isChekeds.add(false);
				}
			}	
		}else{
			for (int i = 0; i < filesReplace.size(); i++) {
				isChekeds.add(false);
			}	
		}
	}

	public void setPayTypeListener(PayTypeListener _payTypeListener) {
		payTypeListener = _payTypeListener;
	}

	@Override
	public int getCount() {
		return filesReplace == null ? 0 : filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for positions at or past the end of the list.
		return null != filesReplace && position < getCount() ? filesReplace.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.paytypeadapter, parent, false);
		}
		LinearLayout layoutView = (LinearLayout) SparseArrayViewHolder.get(convertView, R.id.layoutcontentciew);
		ImageView imageViewPay = (ImageView) SparseArrayViewHolder.get(convertView, R.id.imageviewpay);
		TextView textViewPay = (TextView) SparseArrayViewHolder.get(convertView, R.id.textviewpay);
		RadioButton radiaoButtonPay = (RadioButton) SparseArrayViewHolder.get(convertView, R.id.radiaobuttonpay);
		PayTypeList payTypeList = filesReplace.get(position);
		String image = payTypeList.getImage();
		String text = payTypeList.getText();
		if (!TextUtils.isEmpty(image)) {
			ImageLoader.getInstance().displayImage(image, imageViewPay, optionsImage);
		} 
		CommUtils.setText(textViewPay, text);
		// The check is always set from the flag, so a recycled row loses any check left over from
		// an earlier position.
		radiaoButtonPay.setChecked(isChekeds.get(position));
		if(radiaoButtonPay.isChecked()){
			if(payTypeListener!=null){
				payTypeListener.setPayTypeList(payTypeList);
			}			
		}		
		if (layoutView != null) {
			layoutView.setOnClickListener(new RadioClicker(position, payTypeList));
		}
		return convertView;
	}
	private final class RadioClicker implements View.OnClickListener {
		private int position;
		private PayTypeList payTypeList;
		
		public RadioClicker( int _position, PayTypeList _payTypeList) {
			this.position = _position;
			this.payTypeList = _payTypeList;
		}

		@Override
		public void onClick(View v) {
			// The clicked index ends true and every other index ends false, so at most one option
			// stays checked. payType fires once, for the tapped option.
			for (int i = 0; i < isChekeds.size(); i++) {
				if(i==position){
					isChekeds.set(position, true);
					if(payTypeListener!=null){
						payTypeListener.payType(payTypeList);
					}
				}else{
					isChekeds.set(i, false);
				}
			}
			// Redraws the rows so the radio buttons match the new flags. The rebind also calls
			// setPayTypeList for the newly checked row.
			notifyDataSetChanged();
		}
	}

	public interface PayTypeListener {
		public void payType(PayTypeList _payTypeList);
		public void setPayTypeList(PayTypeList _payTypeList);
	}

}
