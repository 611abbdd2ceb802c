/*
 * Binds a list of shop goods to grid cells, each showing an image, name, packing specification and
 * prices. A tap on the image opens the goods detail, and a tap on the cart icon adds the goods to
 * the cart. The constructor keeps the caller's list as the same reference, so the owner can append
 * to it and call notifyDataSetChanged, and clearData empties that shared list too. getView reuses
 * recycled cells through a tag-held view holder and rebinds every field and listener on each call.
 * After an add-to-cart call completes, the registered ShopGoodGridListener receives the product
 * id.
 */
package com.jallenor.cn.ui.shopcart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.listener.AfterListener;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ShopDetailGridAdapter extends BaseAdapter {

	private ArrayList<ShopGoodsBean> filesReplace = new ArrayList<ShopGoodsBean>();
	private LayoutInflater mLayoutInflater;
	private Context context;
	private Activity activity;
	private DisplayImageOptions optionsImage = null;
	private Session mSession;

	public ShopDetailGridAdapter(Activity _activity, Context _context,
			ArrayList<ShopGoodsBean> _filesReplace) {
		activity = _activity;
		context = _context;
		filesReplace = _filesReplace;
		mSession = Session.get(context);
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
		// Image options shared by every cell: the same error drawable stands in while loading, for
		// an empty URL and on failure. RGB_565 uses half the memory per pixel of ARGB_8888, and
		// images are cached in memory and on disc and faded in over 500 ms.
		optionsImage = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.drawable.icon_error_square)
				.showImageForEmptyUri(R.drawable.icon_error_square)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.icon_error_square).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(500)).cacheOnDisc(true)
				.build();
	}

	@Override
	public int getCount() {
		return filesReplace.size();
	}

	@Override
	public Object getItem(int position) {
		return filesReplace.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id names a slot rather than a product once the
		// list is cleared or appended to.
		return position;
	}

	public void clearData() {
		// Notifies only when something was removed, so clearing an already empty list triggers no
		// redraw.
		if (filesReplace != null && !filesReplace.isEmpty()) {
			filesReplace.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the child views of one inflated cell so that a recycled convertView skips the
	 * findViewById lookups.
	 */
	private static class GoodsGridViewHolder {
		RelativeLayout layoutIntoGrid;
		ImageView imageView, img_icon;
		ImageView imageViewAddtoCart;
		TextView textviewtitle, textViewFlag, textviewSalePrice,textviewOurPrice,
		textviewOurPriceHua;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsGridViewHolder myviewHolder;
		// A null convertView means no cell is available for reuse. A new one is inflated with
		// parent for layout params but not attached, and its holder is stored as the tag that the
		// else branch reads back.
		if (convertView == null) {
			myviewHolder = new GoodsGridViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.shopdetailgridadapter, parent, false);
			myviewHolder.layoutIntoGrid = (RelativeLayout) convertView
					.findViewById(R.id.layoutintogrid);
			myviewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageviewshuiguo);
			myviewHolder.textviewtitle = (TextView) convertView
					.findViewById(R.id.textviewtitle);
			myviewHolder.textViewFlag = (TextView) convertView
					.findViewById(R.id.textViewflag);
			myviewHolder.textviewSalePrice = (TextView) convertView
					.findViewById(R.id.textviewsaleprice);
			myviewHolder.textviewOurPrice = (TextView) convertView
					.findViewById(R.id.textviewourprice);
			myviewHolder.textviewOurPriceHua = (TextView) convertView
					.findViewById(R.id.textviewourpricehua);
			myviewHolder.imageViewAddtoCart = (ImageView) convertView
					.findViewById(R.id.imageViewAddtocart2);
			convertView.setTag(myviewHolder);
		} else {
			myviewHolder = (GoodsGridViewHolder) convertView.getTag();

		}
		// For a null entry nothing is rebound, so the cell keeps whatever it last showed.
		final ShopGoodsBean shopGoodsBean = filesReplace.get(position);
		if (null != shopGoodsBean) {
			final String productID = shopGoodsBean.getProductId();
			String productName = shopGoodsBean.getProductName();
			String imageUrl = shopGoodsBean.getLogoImg();
			String packingSpecifications = shopGoodsBean.getPackingSpecifications();
			// Captured as finals for the click listeners below, which run after getView has
			// returned.
			final int storeNumber = shopGoodsBean.getStoreNumber();
			final int isBigShopProduct = shopGoodsBean.getIsBigShopProduct();
			ImageLoader.getInstance().displayImage(imageUrl,
					myviewHolder.imageView, optionsImage);

			// Every text is set even when empty, so a recycled cell never keeps the previous
			// goods' values.
			myviewHolder.textviewtitle.setText(TextUtils.isEmpty(productName) ? ""
							: productName);
			if(!TextUtils.isEmpty(packingSpecifications)){
				myviewHolder.textviewSalePrice.setText(packingSpecifications);
			}else {
				myviewHolder.textviewSalePrice.setText("");
			}
			String marketPrice = shopGoodsBean.getMarketPrice();//市场价
			String salesPrice=shopGoodsBean.getSalesPrice();//销售价
			// Prices are compared as text. With market "12.00" and sales "9.90", both views are
			// shown. With both "9.90", the market view is hidden. If either is empty, the market
			// view is hidden and only the sales price, if any, is shown. Because the comparison is
			// textual, "10" and "10.00" count as different.
			if(!TextUtils.isEmpty(marketPrice)&&!TextUtils.isEmpty(salesPrice)) {

				if(!TextUtils.equals(marketPrice,salesPrice)){
					myviewHolder.textviewOurPriceHua.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(salesPrice)){
						CommUtils.setTextMoney(myviewHolder.textviewOurPrice,salesPrice);
					}else{
						myviewHolder.textviewOurPrice.setText("");
					}
					if(!TextUtils.isEmpty(marketPrice)){
						CommUtils.textViewYangJiao(context,
								myviewHolder.textviewOurPriceHua,marketPrice);
					}else{
						myviewHolder.textviewOurPriceHua.setText("");
					}
				} else if(TextUtils.equals(marketPrice,salesPrice)){
					myviewHolder.textviewOurPriceHua.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(salesPrice)){
						CommUtils.setTextMoney(myviewHolder.textviewOurPrice, salesPrice);
					}else{
						myviewHolder.textviewOurPrice.setText("");
					}
				}
			} else {
				myviewHolder.textviewOurPriceHua.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(salesPrice)){
					CommUtils.setTextMoney(myviewHolder.textviewOurPrice, salesPrice);
				}else{
					myviewHolder.textviewOurPrice.setText("");
				}
			}
			// Listeners are set on each bind and replace the ones from the cell's previous item,
			// so taps on a recycled cell act on the current goods.
			myviewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != shopGoodsBean) {
						CommUtils.intentToDetail(activity, shopGoodsBean,
								"extra_jumpfrom_orderdetail");
					}
				}
			});
			myviewHolder.imageViewAddtoCart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the product id, the big-shop flag, the store count and the session to
					// the add routine. Its AfterListener relays the product id to the grid
					// listener set through setShopGoodGridListener.
					CommUtils.MethodAddListener(context, productID,isBigShopProduct,storeNumber,mSession,
							new AfterListener() {

						@Override
						public void afterListener(Session mSession) {
							icallBak.callBack(productID);
						}
					});
				}
			});
		}
		return convertView;
	}

	ShopGoodGridListener icallBak = null;

	public interface ShopGoodGridListener {
		void callBack(String goodId);
	}

	public void setShopGoodGridListener(ShopGoodGridListener _icallBak) {
		icallBak = _icallBak;
	}

}
