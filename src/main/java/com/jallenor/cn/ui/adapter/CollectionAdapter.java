/*
 * Binds a list of ShopGoodsBean items to collectionadatper rows, showing name, packing specs,
 * price, image and stock, plus cart add and remove controls whose count is read from the shared
 * Session. In delete mode each row also shows a CheckBox, and its state lives in isChekeds, a list
 * that runs parallel to filesReplace, so the two must stay the same length and aligned by index.
 * showDeleteButton or hideDeleteButton has to run first to fill isChekeds before selectedAll,
 * unSelectedAll, deletePartItem or any checkbox click. A checkbox click tells the DeleteListener
 * whether every item is now checked. Each change ends with notifyDataSetChanged so the list binds
 * its rows again.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.listener.AfterListener;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.ui.usercenter.MyCollectionActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {

	private Context mContext;


	private Activity mActivity;

	/**
	 * Looked up from the context once; getView reads each product's cart entry from it and hands
	 * it to the cart add and remove helpers.
	 */
	private final Session mSession;

	/**
	 * The constructor stores the caller's list reference without copying it, so removeItem and
	 * clearData change the caller's list as well.
	 */
	private ArrayList<ShopGoodsBean> filesReplace = new ArrayList<ShopGoodsBean>();
	private DisplayImageOptions optionsImage = null;

	private LayoutInflater mLayoutInflater;
    private boolean isShowDeleteButton = false;//是否显示删除按钮
	private MyCollectionActivity.DeleteListener mDeleteListener;//删除监听
	/**
	 * One flag per item, at the same index as in filesReplace; it stays empty until
	 * showDeleteButton or hideDeleteButton fills it.
	 */
	private ArrayList<Boolean> isChekeds = new ArrayList<>();

	/**
	 * Returns the live list rather than a copy, so the caller reads and can change the same flags
	 * the rows use.
	 */
	public ArrayList<Boolean> getIsChekeds() {
		return isChekeds;
	}

	public void setDeleteListener(MyCollectionActivity.DeleteListener mDeleteListener) {
		this.mDeleteListener = mDeleteListener;
	}

	public CollectionAdapter(Activity _activity, Context _context,
							 ArrayList<ShopGoodsBean> _filesReplace) {
		mActivity = _activity;
		mContext = _context;
		filesReplace = _filesReplace;
		mSession = Session.get(_context);
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
		// One square placeholder covers loading, an empty URL and a failed load; RGB_565 takes
		// half the memory of ARGB_8888, and images are cached both in memory and on disk.
		optionsImage = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.drawable.icon_error_square)
				.showImageOnLoading(R.drawable.icon_error_square)
				// 当图片的URL为空时显示的图片
				.showImageForEmptyUri(R.drawable.icon_error_square)
				// 加载失败时显示的图片
				.showImageOnFail(R.drawable.icon_error_square)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}


	public void setShowDeleteButton(boolean isShowDeleteButton) {
		this.isShowDeleteButton = isShowDeleteButton;
	}


	/**
	 * Removes every checked item, and needs isChekeds at least as long as filesReplace. Walking
	 * from the end keeps the lower indexes valid: with flags [true,false,true], index 2 is removed
	 * first, index 1 is kept, then index 0 is removed, leaving only the middle item. Each removal
	 * calls notifyDataSetChanged on its own.
	 */
	public void deletePartItem() {

		// 倒序遍历，删除后不会跳过后面的元素
		for (int i = filesReplace.size() - 1; i >= 0; i--) {
			boolean isChecked = isChekeds.get(i);
			if(isChecked){
				removeItem(i);
			}
		}
	}

	/**
	 * Removes the item and its flag at the same index so the two lists stay aligned; position must
	 * be in range for both lists, or ArrayList.remove throws.
	 */
	public void removeItem(int position) {

		if (null != filesReplace) {
			filesReplace.remove(position);
            isChekeds.remove(position);
			notifyDataSetChanged();
		}
	}


	//显示删除按钮
	public void showDeleteButton(){
	    // Resets isChekeds to one unchecked flag per current item.
	    isChekeds.clear();
	    // After the clear above, adding one false per item makes the flag count match the current
	    // item count, even if items were added or removed since the last reset.
	    if(!filesReplace.isEmpty()){
	    	for (int i = 0; i < filesReplace.size(); i++) {
				isChekeds.add(false);
				LogUtils.d("dev--_filesReplace-show-->"+filesReplace.get(i).getProductName());
			}
		}
		// Delete mode is switched on before the refresh, so getView shows the checkboxes using the
		// fresh flags.
		setShowDeleteButton(true);
		notifyDataSetChanged();

	}

	//隐藏删除按钮
	public void hideDeleteButton(){
		// Like showDeleteButton, this resets the flags to one unchecked entry per item.
		isChekeds.clear();
		if(!filesReplace.isEmpty()){
			for (int i = 0; i < filesReplace.size(); i++) {
				isChekeds.add(false);
				LogUtils.d("dev--_filesReplace-hide--->"+filesReplace.get(i).getProductName());
			}
		}
		// With delete mode off, getView hides the checkboxes, so these reset flags are used the
		// next time delete mode is shown.
		setShowDeleteButton(false);
		notifyDataSetChanged();
	}

	//全选
	public void selectedAll(){
		// set() only replaces entries that already exist, so isChekeds must already hold one flag
		// per item; the empty check just skips the loop.
		if(!filesReplace.isEmpty()){
			for (int i = 0; i < filesReplace.size(); i++) {
				isChekeds.set(i,true);
			}
		}

		notifyDataSetChanged();

	}

	//取消全选
	public void unSelectedAll(){
		if(!filesReplace.isEmpty()){
			for (int i = 0; i < filesReplace.size(); i++) {
				isChekeds.set(i,false);
			}
		}
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return filesReplace == null ? 0 : filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		// A position greater than getCount gives null; any other index goes straight to
		// ArrayList.get.
		return position > getCount() ? null : filesReplace.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids shift after removals.
		return position;
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		// Clears the shared list in place and refreshes even when it was already empty.
		if (null != filesReplace) {
			if (!filesReplace.isEmpty()) {
				filesReplace.clear();
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view state below has to be set on each call instead of
		// relying on what the row showed before.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.collectionadatper,
					parent, false);
		}

		final CheckBox imageViewSelectItem = SparseArrayViewHolder.get(
				convertView, R.id.imageViewSelectItem);

		ImageView imageviewshuiguocotion = SparseArrayViewHolder.get(
				convertView, R.id.imageviewshuiguocotion);

		TextView textviewtitle = SparseArrayViewHolder
				.get(convertView, R.id.textviewtitlecotion);

		TextView textviewSalePrice = SparseArrayViewHolder.get(
				convertView, R.id.textviewsalepricecotion);

		TextView textviewOurPrice = SparseArrayViewHolder.get(
				convertView, R.id.textviewourpricecotion);

		TextView textviewOurPriceHua = SparseArrayViewHolder.get(convertView, R.id.textviewourpricehuacotion);

		LinearLayout layoutaddcarts = SparseArrayViewHolder.get(convertView, R.id.layoutaddcartscotion);

		TextView textViewRestock = SparseArrayViewHolder.get(convertView, R.id.textViewRestockcotion);

		final ImageView image_item_remove = SparseArrayViewHolder.get(convertView, R.id.iv_shopcart_item_removecotion);

		final TextView textView_item_count = SparseArrayViewHolder.get(convertView, R.id.tv_shopcart_item_countcotion);

		ImageView iv_shopcart_item_add = SparseArrayViewHolder.get(convertView, R.id.iv_shopcart_item_addcotion);

		ShopGoodsBean categoryInfo = filesReplace.get(position);
		final String productId = categoryInfo.getProductId();
		final int isBigShopProduct = categoryInfo.getIsBigShopProduct();
		String imageUrl = categoryInfo.getLogoImg();

		String name = categoryInfo.getProductName();
		String packingSpecifications = categoryInfo
				.getPackingSpecifications();

		final int storeNumber = categoryInfo.getStoreNumber();

		// In delete mode the checkbox shows the flag at this position; if the flag list is empty
		// it is shown unchecked.
		if(isShowDeleteButton){
			imageViewSelectItem.setVisibility(View.VISIBLE);
            if(!isChekeds.isEmpty()){
				imageViewSelectItem.setChecked(isChekeds.get(position));
			}else {
				imageViewSelectItem.setChecked(false);
			}

			// A new listener replaces the recycled one on every bind, and it captures this row's
			// position.
			imageViewSelectItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles this row's flag, then scans all flags: the first false calls
					// unChooseAllItem and stops, and reaching the last index with every flag true
					// calls chooseAllItem. For example, [true,false,true] stops at index 1 with
					// unChooseAllItem, while [true,true] reaches index 1 and calls chooseAllItem.
					// mDeleteListener must have been set.
					if(isChekeds.get(position)){
						isChekeds.set(position,false);
					}else{
						isChekeds.set(position,true);
					}
                    for(int i=0;i<isChekeds.size();i++){
                        boolean isState=isChekeds.get(i);
                        //如果其中一个子项是未选中状态，则返回
                        if(!isState){
                            mDeleteListener.unChooseAllItem();
                            break;
                        }else{
							//如果都遍历到了最后一个元素
							if(i==(isChekeds.size()-1)){
								boolean isfinalState=isChekeds.get(i);
								if(isfinalState){
									mDeleteListener.chooseAllItem();
								}else{
									mDeleteListener.unChooseAllItem();
								}
							}
						}
                    }


					// Refreshes so the checkbox redraws from the updated flags.
					notifyDataSetChanged();
				}
			});


		}else{
            imageViewSelectItem.setVisibility(View.GONE);
		}


		// Null or empty text is written as an empty string, so a recycled row never keeps another
		// item's title.
		if (!TextUtils.isEmpty(name)) {
			textviewtitle.setText(name);
		} else {
			textviewtitle.setText("");
		}

		if (!TextUtils.isEmpty(packingSpecifications)) {
			textviewSalePrice.setText(packingSpecifications);
		} else {
			textviewSalePrice.setText("");
		}

		String salesPrice = categoryInfo.getSalesPrice();
		CommUtils.setTextMoney(textviewOurPrice,salesPrice);

		// The second price view is always hidden in this list.
		textviewOurPriceHua.setVisibility(View.GONE);

		// Loads the logo asynchronously with the options built in the constructor.
		ImageLoader.getInstance().displayImage(imageUrl, imageviewshuiguocotion,
				optionsImage);

		// Items with stock below 1 hide the cart controls and show the restock label. Visibility
		// changes only when it differs, and recycled rows are set correctly in both branches.
		if (storeNumber < 1) {
			if (layoutaddcarts.getVisibility() == View.VISIBLE) {
				layoutaddcarts.setVisibility(View.GONE);
			}
			if (textViewRestock.getVisibility() == View.GONE) {
				textViewRestock.setText("补货中");
				textViewRestock.setVisibility(View.VISIBLE);

			}
		} else {
			if (layoutaddcarts.getVisibility() == View.GONE) {
				layoutaddcarts.setVisibility(View.VISIBLE);
			}
			if (textViewRestock.getVisibility() == View.VISIBLE) {
				textViewRestock.setText("");
				textViewRestock.setVisibility(View.GONE);

			}
			// The add and remove handlers are bound only for in-stock rows. When the cart helper
			// finishes, the AfterListener refreshes the list so the count is read from the session
			// again.
			iv_shopcart_item_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommUtils.MethodAddListener(mContext, productId,  isBigShopProduct, storeNumber, mSession, new AfterListener() {

						@Override
						public void afterListener(Session session) {
							notifyDataSetChanged();
						}
					});
				}
			});

			image_item_remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommUtils.MethodRemoveListener(mContext, productId, mSession, new AfterListener() {

						@Override
						public void afterListener(Session session) {
							notifyDataSetChanged();
						}
					});
				}
			});

			// 根据商品的productId去Session中找，购物车中对应的quantity
			ShopGoodsEntity shopGoodsEntity = mSession.getShopCartEntity(productId);

			// If there is no cart entry or the quantity is 0, the remove button and the count are
			// hidden; a positive quantity shows both with the number. A negative quantity matches
			// neither branch and leaves the views as they were.
			if (null!=shopGoodsEntity) {

				int goodquantity = shopGoodsEntity.getNumber();
				if (goodquantity == 0) {
					textView_item_count.setText(0 + "");
					image_item_remove.setVisibility(View.GONE);
					textView_item_count.setVisibility(View.GONE);
				} else if (goodquantity > 0) {
					image_item_remove.setVisibility(View.VISIBLE);
					textView_item_count.setVisibility(View.VISIBLE);
					textView_item_count.setText(String.valueOf(goodquantity));
				}
			} else {
				textView_item_count.setText(0 + "");
				image_item_remove.setVisibility(View.GONE);
				textView_item_count.setVisibility(View.GONE);
			}
		}

		return convertView;
	}


}
