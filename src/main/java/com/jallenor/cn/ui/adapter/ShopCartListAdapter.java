/*
 * Shows one shopping-cart section per CartInfo, each with a title, the first shop's items in a
 * nested swipe list, a remark box, a running total and a pay button. The nested
 * ShopCartPagerTimeSpeedAdapterTwo reports quantity edits and removals back through a callback,
 * which rewrites the first shop's total and rebinds or drops sections. Pressing pay blocks
 * out-of-stock carts, stores the remark, product type and shop ID in this adapter's fields, checks
 * a saved address flag and then calls checkStart on the CheckDeliveries listener.
 * methodCheckSuccess continues from there: it checks the login flag, and method_intentToPayAccount
 * builds AccountPayActivity's extras from the stored fields plus the address ID and delivery
 * method the host set earlier.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.CartInfo;
import com.jallenor.cn.response.ShopCartItemOrFailItemList;
import com.jallenor.cn.response.ShopCartShopList;
import com.jallenor.cn.ui.shopcart.AccountPayActivity;
import com.jallenor.cn.ui.shopcart.ShopCartPagerTimeSpeedAdapterTwo;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.SwipeListView;
import com.mimerel.chiefsteward.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Rows are built entirely in getView; the other members hold checkout state that the pay button
 * and the host share.
 */
public class ShopCartListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list reference, so clearDatas and section
	 * removals also change the caller's list.
	 */
	private ArrayList<CartInfo> cartInfos = new ArrayList<CartInfo>();
	private LayoutInflater mLayoutInflater;
	/**
	 * Must be set before a pay click gets past its checks, since onClick calls checkStart on it
	 * directly.
	 */
	public CheckDeliveries checkDeliveriesListener;
	private Activity activity;
	private Context context;
	// 提交选择的收货地址ID
	private String cartInfoAddressID = "";
	private RefreshShopCartViewListener refreshShopCartViewListener;
	// 用户当前输入的备注信息
	private String remarkInfoCur;
	// 配送方式
	private int paymentDeliveries;
	/**
	 * Copied from the clicked section's CartInfo type on each pay click.
	 */
	private String cartInfoisBigShopProductType;
	/**
	 * Holds the first shop's ID of the clicked section, copied on each pay click.
	 */
	private String cartInfoisBigShopID;

	/**
	 * The activity is used for dialogs, hiding the keyboard and starting the pay screen; the
	 * context is used for toasts and the inflater.
	 */
	public ShopCartListAdapter(Activity _activity, Context _context,
			ArrayList<CartInfo> _cartInfos) {
		this.activity = _activity;
		this.context = _context;
		this.cartInfos = _cartInfos;
		this.mLayoutInflater = CommUtils.getLayoutInflater(_context);
	}

	public void setCheckDeliveries(CheckDeliveries _checkDeliveriesListener) {
		this.checkDeliveriesListener = _checkDeliveriesListener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return cartInfos == null ? 0 : cartInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the count gives null instead of throwing.
		return cartInfos == null ? null : (position < getCount() ? cartInfos
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// IDs are positions, so they shift when a section is removed.
		return position;
	}

	public String getCartInfoAddressID() {
		return cartInfoAddressID;
	}

	public void setCartInfoAddressID(String cartInfoAddressID) {
		this.cartInfoAddressID = cartInfoAddressID;
	}

	public String getCartInfoisBigShopID() {
		return cartInfoisBigShopID;
	}

	public void setCartInfoisBigShopID(String cartInfoisBigShopID) {
		this.cartInfoisBigShopID = cartInfoisBigShopID;
	}

	public String getCartInfoisBigShopProductType() {
		return cartInfoisBigShopProductType;
	}

	public void setCartInfoisBigShopProductType(
			String cartInfoisBigShopProductType) {
		this.cartInfoisBigShopProductType = cartInfoisBigShopProductType;
	}

	public RefreshShopCartViewListener getRefreshShopCartViewListener() {
		return refreshShopCartViewListener;
	}

	public String getRemarkInfoCur() {
		return remarkInfoCur;
	}

	public void setRemarkInfoCur(String remarkInfoCur) {
		this.remarkInfoCur = remarkInfoCur;
	}

	public int getPaymentDeliveries() {
		return paymentDeliveries;
	}

	public void setPaymentDeliveries(int paymentDeliveries) {
		this.paymentDeliveries = paymentDeliveries;
	}

	/**
	 * Notifies only when something was actually removed; a null or empty list is a no-op.
	 */
	public void clearDatas() {
		if (cartInfos != null && !cartInfos.isEmpty()) {
			cartInfos.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.shopping_cart_timespeed, parent, false);
		}

		TextView textviewTitleTimeSpeed = SparseArrayViewHolder.get(
				convertView, R.id.textviewtitletimespeed);
		final SwipeListView lv_shopping_cart_timespeed = SparseArrayViewHolder
				.get(convertView, R.id.lv_shopping_cart_timespeed);
		final EditText et_cart_timespeed_beizhu = SparseArrayViewHolder.get(
				convertView, R.id.et_cart_timespeed_beizhu);
		final TextView tv_cart_timespeed_price = SparseArrayViewHolder.get(
				convertView, R.id.tv_cart_timespeed_price);

		CommUtils.setSelector(lv_shopping_cart_timespeed);

		TextView btn_cart_timespeed_pay = SparseArrayViewHolder.get(
				convertView, R.id.btn_cart_timespeed_pay);
		// A recycled row may still hold the previous section's listener, so it is cleared here and
		// only re-attached when this section has items.
		btn_cart_timespeed_pay.setOnClickListener(null);

		// Not bounds-checked, unlike getItem.
		CartInfo cartInfo = cartInfos.get(position);
		final String cartInfoIsBigShopProductType = cartInfo != null ? cartInfo
				.getType() : null;
		if (cartInfo != null) {

			String title = cartInfo.getTitle();
			CommUtils.setText(textviewTitleTimeSpeed, title);
			final ArrayList<ShopCartShopList> shopCartShopLists = cartInfo
					.getShopList();
			if (shopCartShopLists != null && !shopCartShopLists.isEmpty()) {
				// Only the first shop of a section is shown and paid for; any further shops are
				// ignored.
				ShopCartShopList cartShopList = shopCartShopLists.get(0);

				final String curAutoShopID = cartShopList.getShopId();

				BigDecimal totalPriceMath = cartShopList.getTotalPrice();

				String bigPricefina = CommUtils.DecimalFormat(totalPriceMath);

				if (totalPriceMath != null) {
					CommUtils.setTextMoneyTotal(tv_cart_timespeed_price,
							bigPricefina.toString());
				} else {
					// The literal text "null" is shown when the shop has no total.
					tv_cart_timespeed_price.setText("null");
				}

				// A fresh merged list per bind, with available items first and failed items after,
				// e.g. 2 available plus 1 failed gives 3 rows in that order.
				final ArrayList<ShopCartItemOrFailItemList> itemListTemp = new ArrayList<ShopCartItemOrFailItemList>();
				final ArrayList<ShopCartItemOrFailItemList> itemList = cartShopList
						.getItemList();// 可用商品

				if (itemList != null && !itemList.isEmpty()) {
					itemListTemp.addAll(itemList);
				}
				final ArrayList<ShopCartItemOrFailItemList> failItemList = cartShopList
						.getFailItemList();
				if (failItemList != null && !failItemList.isEmpty()) {
					itemListTemp.addAll(failItemList);
				}

				if (!itemListTemp.isEmpty()) {
					// A new nested adapter is built on every bind, so any rebind of this row
					// redraws the nested list from the model lists.
					final ShopCartPagerTimeSpeedAdapterTwo timeSpeedAdapterTwo = new ShopCartPagerTimeSpeedAdapterTwo(
							activity, activity, itemListTemp,
							lv_shopping_cart_timespeed.getRightViewWidth());

					if (timeSpeedAdapterTwo != null) {
						timeSpeedAdapterTwo
								.setShopCartRefreshListener(new ShopCartPagerTimeSpeedAdapterTwo.ShopCartRefreshListener() {

									@Override
									public void refreshAdapterEdittext(
											BigDecimal textViewPrice,
											int positioninside,
											int lastestNumber) {
										// Only the price label is updated here and
										// notifyDataSetChanged is not called, so the nested list
										// is not rebuilt while a quantity is being edited.
										ShopCartShopList cartShopList = shopCartShopLists
												.get(0);
										cartShopList
												.setTotalPrice(textViewPrice);

										BigDecimal totalPriceMath = cartShopList
												.getTotalPrice();
										String bigPricefina = CommUtils
												.DecimalFormat(totalPriceMath);

										if (totalPriceMath != null) {
											CommUtils.setTextMoneyTotal(
													tv_cart_timespeed_price,
													bigPricefina.toString());
										} else {
											tv_cart_timespeed_price
													.setText("null");
										}
									}

									@Override
									public void refreshAdapterRemove(
											BigDecimal singleSalePrice) {
										// Storing the new total and notifying re-runs getView,
										// which rebuilds the nested adapter from the shop's
										// current lists.
										ShopCartShopList cartShopList = shopCartShopLists
												.get(0);
										cartShopList
												.setTotalPrice(singleSalePrice);
										notifyDataSetChanged();
									}

									@Override
									public void refreshAdapterByAdd(
											BigDecimal singleSalePrice) {
										ShopCartShopList cartShopList = shopCartShopLists
												.get(0);
										cartShopList
												.setTotalPrice(singleSalePrice);
										notifyDataSetChanged();
									}

									// Removes the first item with a matching ID from the failed
									// list and then from the available list; each loop breaks
									// right after remove, so the for-each never advances over a
									// modified list.
									@Override
									public void refreshAdapterForceRemoveOneItem(
											int index, String productID) {

										if (failItemList != null
												&& !failItemList.isEmpty()) {
											for (ShopCartItemOrFailItemList shopCartFailItem : failItemList) {
												String curProductId = shopCartFailItem
														.getItemId();
												if (TextUtils.equals(
														curProductId,
														productID)) {
													failItemList
															.remove(shopCartFailItem);
													break;
												}
											}
										}
										if (itemList != null
												&& !itemList.isEmpty()) {
											for (ShopCartItemOrFailItemList shopCartItem : itemList) {
												String curProductId = shopCartItem
														.getItemId();
												if (TextUtils.equals(
														curProductId,
														productID)) {
													itemList.remove(shopCartItem);
													break;
												}
											}
										}
										// If no sections are left at all, the host is told to
										// clear everything.
										if (cartInfos.isEmpty()) {
											refreshShopCartViewListener
													.removeAllData();
										} else {
											// itemListTemp is the list given to the nested
											// adapter; the loops above do not touch it, so this
											// test sees whatever it holds when the callback runs.
											if (itemListTemp == null
													|| itemListTemp.isEmpty()) {
												// Both model lists are empty, so the section has
												// nothing left and is dropped.
												if (itemList != null
														&& itemList.isEmpty()
														&& failItemList != null
														&& failItemList
																.isEmpty()) {
													// 没有可用的商品了
													if (itemList.isEmpty()
															&& failItemList
																	.isEmpty()) {
														// position is the value captured when this row was
														// bound.
														cartInfos
																.remove(position);
													}
													if (!cartInfos.isEmpty()) {
														refreshShopCartViewListener
																.refreshShopCartView();
														notifyDataSetChanged();
													} else {
														refreshShopCartViewListener
																.removeAllData();
														notifyDataSetChanged();
													}
												} else {
													// itemListTemp is empty but the shop still has
													// items, and the section is removed anyway.
													cartInfos
															.remove(position);

													timeSpeedAdapterTwo
															.notifyDataSetChanged();
													notifyDataSetChanged();
													if (cartInfos.isEmpty()) {
														refreshShopCartViewListener
																.removeAllData();
													}
												}
											} else {
												// Items remain, so the row is just rebound.
												notifyDataSetChanged();
											}
										}
									}

									@Override
									public void hideKeyBroad() {
										// The Handler is tied to the calling thread's looper, so
										// the keyboard is hidden after the current event finishes.
										Handler handler = new Handler();
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (et_cart_timespeed_beizhu != null) {
													CommUtils
															.hideIM(
																	activity,
																	et_cart_timespeed_beizhu);
												}
											}
										});
									}

								});
					}

					lv_shopping_cart_timespeed
							.setAdapter(timeSpeedAdapterTwo);
					// Called after setAdapter so it works on the new adapter's rows.
					CommUtils
							.setListViewHeightBasedOnChildren(lv_shopping_cart_timespeed);

					timeSpeedAdapterTwo.notifyDataSetChanged();
					// Each click listener carries this section's type, first shop ID and merged
					// item list.
					btn_cart_timespeed_pay
							.setOnClickListener(new ClickEventListener(
									et_cart_timespeed_beizhu,
									cartInfoIsBigShopProductType,
									curAutoShopID, itemListTemp));
				}
			}
		}
		return convertView;
	}

	private final class ClickEventListener implements View.OnClickListener {

		private EditText editTextView;
		private String cartInfoIsBigShopProductType;
		private String cartInfoIsBigShopID;
		private ArrayList<ShopCartItemOrFailItemList> itemListAll = new ArrayList<ShopCartItemOrFailItemList>();

		public ClickEventListener(EditText editTextView,
				String _cartInfoIsBigShopProductType,
				String _cartInfoIsBigShopID,
				ArrayList<ShopCartItemOrFailItemList> _itemListAll) {
			this.editTextView = editTextView;
			this.cartInfoIsBigShopProductType = _cartInfoIsBigShopProductType;
			this.cartInfoIsBigShopID = _cartInfoIsBigShopID;
			this.itemListAll = _itemListAll;
		}

		@Override
		public void onClick(View v) {
			// Clicks that isFastDoubleClick reports as too fast are ignored.
			if (!DoubleClickListener.isFastDoubleClick()) {// 防止多次点击
				// Only the pay button's ID is handled; any other view does nothing.
				switch (v.getId()) {
				case R.id.btn_cart_timespeed_pay:
					boolean isHasFialItem = false;
					// One item with isOutOfStock equal to 1 blocks payment, e.g. three items
					// flagged 0, 1, 0 stop at the second and show the toast.
					for (ShopCartItemOrFailItemList curItem : itemListAll) {
						if (curItem.getIsOutOfStock() == 1) {
							isHasFialItem = true;
							break;
						}
					}
					if (isHasFialItem) {
						CommUtils.displayToastLong(context, "您有缺货商品,请删除后再支付~");
						return;
					}
					// The remark is read only when the box exists; it is trimmed before being
					// stored.
					if (editTextView != null) {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								CommUtils.hideIM(activity, editTextView);
							}
						});

						String remarkinfo = editTextView.getText()
								.toString().trim();
						// A blank remark clears any earlier remarkInfoCur.
						setRemarkInfoCur(remarkinfo);
					}
					// Stored so the host can read them back through the getters when it calls
					// methodCheckSuccess.
					setCartInfoisBigShopProductType(cartInfoIsBigShopProductType);
					setCartInfoisBigShopID(cartInfoIsBigShopID);

					// When the saved flag is true, a dialog is shown and checkStart is not called.
					boolean is_not_fill_address = PreferenceManager
							.getInstance().getSaveBooleanData(
									"pref_is_not_fill_address", false);

					if (is_not_fill_address) {
						MessagDialogNew messagDialogNew = new MessagDialogNew(
								activity, "请输入您的收货地址", 0, false, false);
						messagDialogNew.show();
					} else {
						// 开始进行支付
						checkDeliveriesListener.checkStart();
					}
					break;
				}
			}
		}

	}

	/**
	 * Only checkStart is called in this adapter; the success and failure callbacks are left to the
	 * host.
	 */
	public interface CheckDeliveries {
		// 开始支付
		public void checkStart();

		// 成功
		public void checkOnSuccess();

		// 失败
		public void checkOnFail();
	}

	/**
	 * The editTextViewRmark argument is not passed on; the remark sent onward comes from
	 * remarkInfoCur, set on the last pay click.
	 */
	public void methodCheckSuccess(String editTextViewRmark,
			String _cartInfoIsBigShopProductType, String _cartInfoIsBigShopID) {// 配送判断成功，进行付款
		boolean isLogin = PreferenceManager.getInstance().getSaveBooleanData(
				"p_islogin", false);
		if (isLogin) {
			method_intentToPayAccount(editTextViewRmark,
					_cartInfoIsBigShopProductType, _cartInfoIsBigShopID,
					getCartInfoAddressID());
		} else {
			// Users who are not logged in go to the login screen, and the pay screen is not
			// opened.
			CommUtils.intentToLogin(activity, 232);
		}
	}

	// 跳转到支付页面
	public void method_intentToPayAccount(String autoRemarkinfo,
			String autoCartInfoIsBigShopProductType,
			String autoCartInfoIsBigShopID, String cartInfoAddressID) {
		boolean is_not_fill_address = PreferenceManager.getInstance()
				.getSaveBooleanData("pref_is_not_fill_address", false);

		if (is_not_fill_address) {
			MessagDialogNew messagDialogNew = new MessagDialogNew(activity,
					"请输入您的收货地址", 0, false, false);
			messagDialogNew.show();
		} else {
			// 0 is the field's value until a delivery method is set: 1 delivers, 2 is picked up.
			int paymentDeliveries = getPaymentDeliveries();
			// Extras go to AccountPayActivity only when a delivery method has been chosen;
			// otherwise a toast asks for one.
			if (paymentDeliveries != 0) {
				Intent intentToPayMentTimeSeeped = new Intent();
				intentToPayMentTimeSeeped.setClass(activity,
						AccountPayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("paymentdeliveries", paymentDeliveries);
				bundle.putString("cartinfoisbigshopproducttype",
						autoCartInfoIsBigShopProductType);
				bundle.putString("paymentcartinfoisbigshopid",
						autoCartInfoIsBigShopID);
				bundle.putString("paymentcartinfoaddressid", cartInfoAddressID);
				String remarkInformation = getRemarkInfoCur();
				// A null or empty remark is sent as "", so the paymentremark extra is always
				// present.
				if (!TextUtils.isEmpty(remarkInformation)) {
					bundle.putString("paymentremark", remarkInformation);
				} else {
					bundle.putString("paymentremark", "");
				}
				intentToPayMentTimeSeeped.putExtras(bundle);
				activity.startActivity(intentToPayMentTimeSeeped);
			} else {
				CommUtils.displayToastShort(context, "请选择配送方式");
			}

		}

	}

	public void setRefreshShopCartViewListener(
			RefreshShopCartViewListener _refreshShopCartViewListener) {
		this.refreshShopCartViewListener = _refreshShopCartViewListener;
	}

	/**
	 * refreshShopCartView and removeAllData are called from the removal callback; edittextNumber
	 * is never called in this adapter, and the removal callback uses the listener without checking
	 * it for null.
	 */
	public interface RefreshShopCartViewListener {
		public void refreshShopCartView();

		public void removeAllData();

		public void edittextNumber(int position, int positionInside,
				int lastestNumber);
	}

}
