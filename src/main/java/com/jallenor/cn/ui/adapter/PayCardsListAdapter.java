/*
 * Lists payment cards with one radio button each and tracks the single selected card in isChekeds,
 * one Boolean per position that starts all false. Tapping a row's content layout marks only that
 * position as selected, tells the PayCardListener and redraws the list. getView restores each
 * radio state from isChekeds and calls the listener again for the checked row. Each row shows the
 * card type text with a fixed four-digit suffix, a fixed available-balance line and the card image
 * loaded through Universal Image Loader.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.jallenor.cn.utils.LogUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PayCardsListAdapter extends BaseAdapter {
	private Activity activity;
	private Context context;
	private ArrayList<PayTypeList> filesReplace = new ArrayList<PayTypeList>();// 内容资源
	private LayoutInflater mLayoutInflater;
	private Integer curPayCard;
	/**
	 * Holds one flag per card, created in the constructor. Positions added to the list later have
	 * no flag, and getView would fail on them.
	 */
	private ArrayList<Boolean> isChekeds = new ArrayList<Boolean>();// 默认选中的checkbox
	private DisplayImageOptions optionsImage = null;

	/**
	 * 功能创建：构造方法 功能描述：初始化
	 **/
	public PayCardsListAdapter(Activity _activity, Context _context,
			ArrayList<PayTypeList> _filesReplace, Integer _curPayCard) {
		this.activity = _activity;
		this.context = _context;
		this.filesReplace = _filesReplace;
		this.curPayCard = _curPayCard;
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
		if (isChekeds == null) {
			isChekeds = new ArrayList<Boolean>();
		}
		// Every card starts unselected, so no radio is checked until the user taps a row.
		for (int i = 0; i < _filesReplace.size(); i++) {
			isChekeds.add(false);
		}
		// The same placeholder covers loading, empty URIs and failures. RGB_565 uses 2 bytes per
		// pixel instead of ARGB_8888's 4, and images are cached both in memory and on disc.
		this.optionsImage = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.icon_error_rectangle)
				.showStubImage(R.drawable.icon_error_rectangle)
				.showImageForEmptyUri(R.drawable.icon_error_rectangle)
				.showImageOnFail(R.drawable.icon_error_rectangle)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	PayCardListener payCardListener;

	public void setPayCardListener(PayCardListener _payCardListener) {
		this.payCardListener = _payCardListener;
	}

	@Override
	public int getCount() {
		return filesReplace == null ? 0 : filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		return filesReplace != null && position < getCount() ? filesReplace
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.paycardslistadapter, parent, false);
		}
		LinearLayout layoutViewCard = SparseArrayViewHolder.get(convertView, R.id.layoutcontentciewcard);
		ImageView imageViewPayCard = SparseArrayViewHolder.get(convertView, R.id.imageviewpaycard);
		TextView textViewPayCard = SparseArrayViewHolder.get(convertView, R.id.textviewpaycard);
		TextView textviewpaybalancecard = SparseArrayViewHolder.get(convertView, R.id.textviewpaybalancecard);
		RadioButton radiaoButtonPayCard = SparseArrayViewHolder.get(convertView, R.id.radiaobuttonpaycard);
		PayTypeList payTypeList=filesReplace.get(position);
		//银行卡类别的名称
		String text=payTypeList.getText();
		String url=payTypeList.getImage();
		String afterFour="0102";
		StringBuffer stringBufferNumber=new StringBuffer();
		stringBufferNumber.append("(");
		stringBufferNumber.append(afterFour);
		stringBufferNumber.append(")");
		// A card text "Card" is shown as "Card(0102)".
		String lastTitle=text+stringBufferNumber.toString();
				
		LogUtils.d("devuser-支付卡-" + this.getClass().getName() + "--->"
				+ position + "-->" + text);
		CommUtils.setText(textViewPayCard, lastTitle);
		//银行卡类别的名称--余额
		String blanceValue="188.00";
		StringBuffer stringBufferValue=new StringBuffer();
		stringBufferValue.append("可用余额");
		stringBufferValue.append(blanceValue);
		stringBufferValue.append("元");
		// Always shows "可用余额188.00元", whatever the card.
		CommUtils.setText(textviewpaybalancecard, stringBufferValue.toString());
		ImageLoader.getInstance().displayImage(url, imageViewPayCard,
				optionsImage);
		radiaoButtonPayCard.setChecked(this.isChekeds.get(position));
		// The listener fires on every bind of the checked row, for example when scrolling brings
		// it back or after the redraw a tap triggers. Receivers may get the same card several
		// times.
		if(radiaoButtonPayCard.isChecked()){
			if(payCardListener!=null){
				payCardListener.payCardItem(payTypeList);
			}
		}
		if (layoutViewCard!= null) {
			// Clicks are taken on the content layout, not the radio button, so selection always
			// goes through isChekeds.
			layoutViewCard.setOnClickListener(new RadioCardClicker(position,payTypeList));
		}
		return convertView;
	}

	/**
	 * 功能创建：选中 功能描述：
	 */
	private final class RadioCardClicker implements View.OnClickListener {
		private int position;
		private PayTypeList payTypeList;

		public RadioCardClicker(int _position,PayTypeList  payTypeList) {
			position = _position;
			this.payTypeList=payTypeList;
		}

		@Override
		public void onClick(View v) {
			// Sets the tapped position to true and every other position to false, keeping at most
			// one card selected.
			for (int i = 0; i < isChekeds.size(); i++) {
				if (i == position) {
					isChekeds.set(position, true);
					if(payCardListener!=null){
						payCardListener.payCardItem(payTypeList);
					}
				} else {
					isChekeds.set(i, false);
				}
			}
			// Redraws all rows so each radio button picks up its new flag.
			PayCardsListAdapter.this.notifyDataSetChanged();
		}
	}
	public interface PayCardListener{
		public void payCardItem(PayTypeList payTypeList);
	}
}
