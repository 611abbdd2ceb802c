/*
 * Lists order product items, each with a checkbox and quantity controls, so the user can tick
 * items and lower each quantity from the amount ordered. The constructor clears every item's check
 * state and copies its num into originalNumber, which then caps the add button. getView rebinds
 * each row and attaches a checkbox listener that keeps mSelectItems and each item's checkState in
 * step. It also attaches two ClickNumberListener instances that edit num and call
 * notifyDataSetChanged to redraw. Callers read the ticked items through getSelectItems.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.response.MyOrderDetailProInfoEntity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GoodBackAdapter extends BaseAdapter {
	private Context mContext;
	private Activity mActivity;
	private DisplayImageOptions optionsImage;// 图片显示配置
	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor argument, so setNum calls and clearData act on the caller's list
	 * in place.
	 */
	private List<MyOrderDetailProInfoEntity> mData = new ArrayList<MyOrderDetailProInfoEntity>();
	/**
	 * Ticked items in tick order, holding the same objects that mData holds.
	 */
	private List<MyOrderDetailProInfoEntity> mSelectItems = new ArrayList<MyOrderDetailProInfoEntity>();

	/**
	 * Returns the live list, not a copy, so later ticks and unticks show up in it.
	 */
	public List<MyOrderDetailProInfoEntity> getSelectItems() {
		return mSelectItems;
	}

	public void setmSelectItems(List<MyOrderDetailProInfoEntity> mSelectItems) {
		this.mSelectItems = mSelectItems;
	}

	public GoodBackAdapter(Context _context, Activity _activity, List<MyOrderDetailProInfoEntity> _data) {
		mContext = _context;
		mActivity = _activity;
		mData = _data;
		inflater = CommUtils.getLayoutInflater(mContext);
		optionsImage = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).showStubImage(R.drawable.icon_error_square)
				.showImageOnLoading(R.drawable.icon_error_square).showImageForEmptyUri(R.drawable.icon_error_square).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.icon_error_square).cacheInMemory(true).cacheOnDisc(true).build();

		// Runs once per item at construction: any earlier check state is dropped and the current
		// num becomes the add button's upper bound, e.g. an item ordered with num 3 can then be
		// set to 1, 2 or 3.
		for (MyOrderDetailProInfoEntity orderDetailProInfoEntity : mData) {
			orderDetailProInfoEntity.setCheckState(false);
			// 为原始数量赋值
			orderDetailProInfoEntity.setOriginalNumber(orderDetailProInfoEntity.getNum());
		}

	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}


    @Override
    public MyOrderDetailProInfoEntity getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is at or past the
        // end.
        return mData != null && position < getCount() ? mData.get(position) : null;
    }

    /**
     * 清空缓存的数据
     */
    public void clearData() {
        if (mData != null && !mData.isEmpty()) {
            mData.clear();
        }
        // Notifies even when nothing was cleared, so attached views always redraw.
        notifyDataSetChanged();
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyOrderDetailProInfoEntity myOrderDetailProInfoEntity;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.goodbackadapter, parent, false);
		}
		
		// 图片资源
		ImageView imageGoods = SparseArrayViewHolder.get(convertView, R.id.imageitemgood);
		TextView titleTextView = SparseArrayViewHolder.get(convertView, R.id.tv_shopcart_item_namegood);
		ImageView imageRemoveGoods = SparseArrayViewHolder.get(convertView, R.id.iv_shopcart_item_removetoshopcartgood);
		TextView itemCountGoods = SparseArrayViewHolder.get(convertView, R.id.itemgoodcount);
		ImageView imageAddGoods = SparseArrayViewHolder.get(convertView, R.id.iv_shopcart_item_addtoshopcartgood);
		TextView itemPriceGoods = SparseArrayViewHolder.get(convertView, R.id.tv_shopcart_item_pricegood);
		CheckBox imageViewSelectItemgood = SparseArrayViewHolder.get(convertView, R.id.imageViewSelectItemgood);
		// The tag is set before setChecked below, so a listener still attached from this recycled
		// row's previous binding acts on the current item rather than the old one.
		imageViewSelectItemgood.setTag(getItem(position));
		ImageView imageViewHelpTop = SparseArrayViewHolder.get(convertView, R.id.imageviewhelptop);
		ImageView imageViewHelpBottom = SparseArrayViewHolder.get(convertView, R.id.imageviewhelpbottom);
		// The top helper image shows only on the first row and the bottom one is hidden only on
		// the last; with three items, row 0 shows both, row 1 only the bottom and row 2 neither.
		if (position == 0) {
			imageViewHelpTop.setVisibility(View.VISIBLE);
		} else {
			imageViewHelpTop.setVisibility(View.GONE);
		}
		if (position == mData.size() - 1) {
			imageViewHelpBottom.setVisibility(View.GONE);
		} else {
			imageViewHelpBottom.setVisibility(View.VISIBLE);
		}

		myOrderDetailProInfoEntity = mData.get(position);
		String imageUrl = myOrderDetailProInfoEntity.getPicture();
		String goodsName = myOrderDetailProInfoEntity.getFullName();
		String priceFull = myOrderDetailProInfoEntity.getPrice();
		int countNumber = myOrderDetailProInfoEntity.getNum();

		// 显示图片
		ImageLoader.getInstance().displayImage(imageUrl, imageGoods, optionsImage);
		// 设置名称 和 数量 价格
		CommUtils.setText(titleTextView, goodsName);

		CommUtils.setText(itemPriceGoods, priceFull);
		itemCountGoods.setText(String.valueOf(countNumber));
		// 设置选中状态
		imageViewSelectItemgood.setChecked(getItem(position).isCheckState());

		imageViewSelectItemgood.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyOrderDetailProInfoEntity curbean = (MyOrderDetailProInfoEntity) buttonView.getTag();
				// Ticking an item already listed is ignored, so mSelectItems holds no duplicates;
				// unticking always clears the flag and removes the item.
				if (isChecked) {
					if (!mSelectItems.contains(curbean)) {
						curbean.setCheckState(true);
						mSelectItems.add(curbean);
					}
				} else {
					curbean.setCheckState(false);
					mSelectItems.remove(curbean);
				}
			}
		});

		// Each bind creates fresh listeners seeded with the item's current num, because each
		// listener keeps its own copy of the count.
		imageAddGoods.setOnClickListener(new ClickNumberListener(position, myOrderDetailProInfoEntity.getNum()));// 增加数量
		imageRemoveGoods.setOnClickListener(new ClickNumberListener(position, myOrderDetailProInfoEntity.getNum()));// 减少数量

		return convertView;
	}

	/**
	 * 商品数量加减监听器 传递进来的是上一次的数据
	 */
	private class ClickNumberListener implements View.OnClickListener {
		private int position;
		/**
		 * Starts at the count shown when the row was bound and is changed by each accepted click
		 * before being written back with setNum.
		 */
		private int lastestNumber;

		public ClickNumberListener(int _index, int _curShowNumber) {
			position = _index;
			lastestNumber = _curShowNumber;
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.iv_shopcart_item_removetoshopcartgood:
				// Removing stops at 1 with a short toast; otherwise the count drops by one, e.g. 3
				// becomes 2, and the redraw rebinds the row with new listeners holding 2.
				if (lastestNumber == 1) {
					CommUtils.displayToastShort(mContext, "\u4e0d\u80fd\u518d\u51cf\u4e86");
				} else {
					lastestNumber--;
					mData.get(position).setNum(lastestNumber);// 减少并设置数据
					notifyDataSetChanged();
				}
				break;
			case R.id.iv_shopcart_item_addtoshopcartgood:
				// Adding stops with a short toast once the count equals the original ordered
				// quantity; with an original of 3, a count of 2 goes to 3 and a further click
				// shows the toast.
				if (lastestNumber == mData.get(position).getOriginalNumber()) {
					CommUtils.displayToastShort(mContext, "\u5df2\u8d85\u51fa\u8d2d\u4e70\u6570\u91cf");
				} else {
					lastestNumber++;
					mData.get(position).setNum(lastestNumber);// 增加并设置数据
					notifyDataSetChanged();
				}
				break;
			}

		}
	}

}
