/*
 * Binds ShopGoodsBean items to the same collectionadatper row layout, with name, specs, price,
 * image, stock, and cart add and remove controls backed by the Session. Here the delete-mode
 * checkbox state is stored on each bean as isChecked, 0 or 1, instead of in a parallel list.
 * Removing an item therefore carries its state with it, and selectedAll or unSelectedAll need no
 * earlier setup call. showDeleteButton and hideDeleteButton reset every bean to 0 and switch the
 * checkbox column on or off. A checkbox click flips its bean and tells the DeleteListener whether
 * all items are now checked.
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

public class CollectionAdapterTrans extends BaseAdapter {

	private Context mContext;


	private Activity mActivity;

	/**
	 * Looked up from the context; getView reads each product's cart quantity from it and passes it
	 * to the cart helpers.
	 */
	private final Session mSession;

	/**
	 * The caller's list, held by reference, so removeItem, clearData and every isChecked write
	 * change objects the caller also holds.
	 */
	private ArrayList<ShopGoodsBean> filesReplace = new ArrayList<ShopGoodsBean>();
	private DisplayImageOptions optionsImage = null;

	private LayoutInflater mLayoutInflater;
    private boolean isShowDeleteButton = false;//是否显示删除按钮
	private MyCollectionActivity.DeleteListener mDeleteListener;//删除监听

	public void setDeleteListener(MyCollectionActivity.DeleteListener mDeleteListener) {
		this.mDeleteListener = mDeleteListener;
	}

	public CollectionAdapterTrans(Activity _activity, Context _context,
								  ArrayList<ShopGoodsBean> _filesReplace) {
		mActivity = _activity;
		mContext = _context;
		filesReplace = _filesReplace;
		mSession = Session.get(_context);
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
		// One placeholder covers loading, an empty URL and a failed load; RGB_565 uses half the
		// memory of ARGB_8888, and images are cached in memory and on disk.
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
	 * The item's checked state goes with it, so nothing else has to be removed; position must be
	 * in range or ArrayList.remove throws.
	 */
	public void removeItem(int position) {

		if (null != filesReplace) {
			filesReplace.remove(position);
			notifyDataSetChanged();
		}
	}


	//显示删除按钮
	public void showDeleteButton(){
	    // Unchecks every item before delete mode is switched on, so delete mode always opens with
	    // nothing selected.
	    if(!filesReplace.isEmpty()){
	    	for (int i = 0; i < filesReplace.size(); i++) {
				filesReplace.get(i).setIsChecked(0);
				LogUtils.d("dev--_filesReplace-show-->"+filesReplace.get(i).getProductName());
			}
		}
		setShowDeleteButton(true);
		notifyDataSetChanged();

	}

	//隐藏删除按钮
	public void hideDeleteButton(){
		// Also unchecks every item, so leaving delete mode drops any selection.
		if(!filesReplace.isEmpty()){
			for (int i = 0; i < filesReplace.size(); i++) {
				filesReplace.get(i).setIsChecked(0);
					LogUtils.d("dev--_filesReplace-hide--->"+filesReplace.get(i).getProductName());
			}
		}
		setShowDeleteButton(false);
		notifyDataSetChanged();
	}

	//全选
	public void selectedAll(){
		// Writes 1 into each bean; with an empty list only the refresh runs.
		if(!filesReplace.isEmpty()){
			for (int i = 0; i < filesReplace.size(); i++) {
				filesReplace.get(i).setIsChecked(1);
			}
		}

		notifyDataSetChanged();

	}

	//取消全选
	public void unSelectedAll(){
		if(!filesReplace.isEmpty()){
			for (int i = 0; i < filesReplace.size(); i++) {
				filesReplace.get(i).setIsChecked(0);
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
		// Rows are recycled, so every view state below has to be set on each call.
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

		// In delete mode the checkbox follows the bean's isChecked; a value other than 0 or 1
		// leaves the recycled checkbox as it was.
		if(isShowDeleteButton){
			imageViewSelectItem.setVisibility(View.VISIBLE);
            if(!filesReplace.isEmpty()){
				int isChecked=filesReplace.get(position).getIsChecked();
				if(isChecked==1){
				    imageViewSelectItem.setChecked(true);
				}else if(isChecked==0){
					imageViewSelectItem.setChecked(false);
				}

			}

			// A new listener replaces the recycled one on every bind, and it captures this row's
			// position.
			imageViewSelectItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Flips 1 to 0 and 0 to 1; any other value stays as it is.
					int isChecked=filesReplace.get(position).getIsChecked();
					if(isChecked==1){
						filesReplace.get(position).setIsChecked(0);
					}else if(isChecked==0){
						filesReplace.get(position).setIsChecked(1);
					}



					// A snapshot of every item's state as booleans, used to test whether any item
					// is unchecked; an item whose value is neither 0 nor 1 adds no entry.
					ArrayList<Boolean> tempBooleans=new ArrayList<Boolean>();
					tempBooleans.clear();
					for(int i=0;i<filesReplace.size();i++){
						int currentChecked=filesReplace.get(i).getIsChecked();
						if(currentChecked==0){
							tempBooleans.add(false);
						}else if(currentChecked==1){
							tempBooleans.add(true);
						}
						LogUtils.d("dev--采集到当前的选中状态为--->"+currentChecked);
    				}
                    // A 0 calls unChooseAllItem and stops. A 1 calls chooseAllItem and stops only
                    // when the snapshot holds no false; otherwise the scan moves on to the first
                    // 0. For example, [1,0,1] reaches index 1 and calls unChooseAllItem, while
                    // [1,1] calls chooseAllItem at index 0. mDeleteListener must have been set.
                    for(int i=0;i<filesReplace.size();i++){
						int currentState =filesReplace.get(i).getIsChecked();
						LogUtils.d("dev---currentState-"+currentState);
                          if(currentState == 0){
                            mDeleteListener.unChooseAllItem();
                            break;
                        }else if(currentState == 1){
                            //如果不包含未选中的项
							if(!tempBooleans.contains(false)){
								mDeleteListener.chooseAllItem();
								break;
							}
						}
                    }


					// Refreshes so every checkbox redraws from the beans' states.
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
