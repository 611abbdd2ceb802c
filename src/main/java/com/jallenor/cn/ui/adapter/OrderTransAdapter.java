/*
 * Binds one order per list row: its creation time, status text, total amount, item count, up to
 * three product thumbnails in a grid and a row of action buttons built from the order's button
 * entities. getView fills the fixed fields, then method_GridAdapter and method_AutoButton rebuild
 * the grid and the buttons from scratch, because rows are recycled. Each button gets an
 * ItemListener that saves the clicked order's number and creation time into this adapter's fields.
 * It then either acts here (payment screen, return request dialog, share) or hands the click to
 * the ButtonListener set through setButtonListener. Return buttons appear only while the order's
 * finish time is within the session's refund timeout, counted in hours.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.response.MyOrderBean;
import com.jallenor.cn.response.MyOrderBtnEntity;
import com.jallenor.cn.response.MyOrderDetailProInfoEntity;
import com.jallenor.cn.ui.order.ReturnGoodsActivity;
import com.jallenor.cn.ui.shopcart.AccountPayActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.ConstUtils;
import com.jallenor.cn.utils.TimeUtils;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.NoScrollGridView;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

public class OrderTransAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	private Session mSession;
	// 退换货按钮的类型
	private int backShop = 10;
	private ArrayList<MyOrderBean> mDataResources = new ArrayList<MyOrderBean>();
	private LayoutInflater mLayoutInflater;
	private int selectIndex;// 1表示当前选择，0表示非选择
	private String orderNumber;// 订单编号
	private String orderCreatOrderTime;// 订单生成时间

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public String getOrderCreatOrderTime() {
		return orderCreatOrderTime;
	}

	public void setOrderCreatOrderTime(String orderCreatOrderTime) {
		this.orderCreatOrderTime = orderCreatOrderTime;
	}

	/**
	 * Holds the number of the order whose button was clicked most recently, written by
	 * ItemListener; it stays null until a button is clicked.
	 */
	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	/**
	 * Keeps the caller's list object itself, so clearData empties that same list and changes made
	 * by the caller show after notifyDataSetChanged.
	 */
	public OrderTransAdapter(Context _context, Activity _activity,
			ArrayList<MyOrderBean> _dataResources) {
		this.context = _context;
		this.activity = _activity;
		this.mDataResources = _dataResources;
		mLayoutInflater = CommUtils.getLayoutInflater(_context);
		mSession = Session.get(_context);
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return mDataResources != null && !mDataResources.isEmpty() ? mDataResources
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the count return null instead of throwing.
		return mDataResources != null && position < getCount() ? mDataResources
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only notifies the list view when there was something to remove.
	 */
	public void clearData() {
		if (mDataResources != null && !mDataResources.isEmpty()) {
			this.mDataResources.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is offered, so every field below must
		// be set again on each bind.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.orderadaptertrans,
					parent, false);
		}
		// 下订单的时间
		TextView textViewTime = SparseArrayViewHolder.get(convertView, R.id.textViewTime);
		//订单状态
		TextView textViewState = SparseArrayViewHolder.get(convertView, R.id.textViewState);
		//订单中的商品
		NoScrollGridView gridViewOther = SparseArrayViewHolder.get(convertView, R.id.gridView);
		// The product grid is made inert: it takes no focus and answers no presses or clicks of
		// its own.
		CommUtils.setSelector(gridViewOther);
		gridViewOther.setFocusable(false);
		gridViewOther.setEnabled(false);
		gridViewOther.setPressed(false);
		gridViewOther.setClickable(false);
		//综合总价
		TextView textPriceTotal = SparseArrayViewHolder.get(convertView, R.id.textPriceTotal);
		//共N件商品，N表示件数
		TextView textNubmerTotal = SparseArrayViewHolder.get(convertView, R.id.textNubmerTotal);
		//自动显示按钮布局
		LinearLayout autolinebuttonlayoutOther = SparseArrayViewHolder.get(convertView, R.id.autolinebuttonlayoutother);
		final MyOrderBean myOrderBean = (MyOrderBean) mDataResources.get(position);
		if (myOrderBean != null) {
			String creatTime = myOrderBean.getCreateTime();
			CommUtils.setText(textViewTime, creatTime);
			String orderCurType = myOrderBean.getOrdersStateText();
			CommUtils.setText(textViewState, orderCurType);
			String finalAmountText = myOrderBean.getFinalAmountText();
			CommUtils.setText(textPriceTotal, finalAmountText);
			int countType = myOrderBean.getCount();
			// A count of 4, for example, produces "共4件商品".
			String countString = "共" + String.valueOf(countType) + "件商品";
			CommUtils.setText(textNubmerTotal, countString);
			method_GridAdapter(gridViewOther, myOrderBean);
			method_AutoButton(autolinebuttonlayoutOther,myOrderBean);
		}
		return convertView;
	}

	// ---------最多显示3个商品，超过时追加一个图片项-------------------
	/**
	 * @param gridView
	 * @param orderBean 为了选择接口中的订单详情里面的内容
	 */
	public void method_GridAdapter(NoScrollGridView gridView,
			MyOrderBean orderBean) {
		// Detail lists of one to three entries are shown as they are. Longer lists are cut down to
		// their first three entries plus one extra marker entry.
		ArrayList<MyOrderDetailProInfoEntity> gridViewLists = orderBean
				.getDetailList();
		// A null or empty detail list clears a recycled row's grid of its earlier adapter.
		if (gridViewLists != null && !gridViewLists.isEmpty()) {
			if (gridViewLists.size() == 1) {
				OrderGridAdapter orderGridAdapter = new OrderGridAdapter(
						activity, gridViewLists);
				gridView.setAdapter(orderGridAdapter);
				orderGridAdapter.notifyDataSetChanged();
			} else if (gridViewLists.size() == 2) {
				OrderGridAdapter orderGridAdapter = new OrderGridAdapter(
						activity, gridViewLists);
				gridView.setAdapter(orderGridAdapter);
				orderGridAdapter.notifyDataSetChanged();
			} else if (gridViewLists.size() == 3) {
				OrderGridAdapter orderGridAdapter = new OrderGridAdapter(
						activity, gridViewLists);
				gridView.setAdapter(orderGridAdapter);
				orderGridAdapter.notifyDataSetChanged();
			} else if (gridViewLists.size() > 3) {
				// 添加前3个商品到ArrayList中
				ArrayList<MyOrderDetailProInfoEntity> fileReplace = new ArrayList<MyOrderDetailProInfoEntity>();
				// Copies indices 0, 1 and 2, then stops; for 5 details the new list holds details
				// 0 to 2.
				for (int index = 0; index < gridViewLists.size(); index++) {
					fileReplace.add(gridViewLists.get(index));
					if (index == 2) {
						break;
					}
				}
				// The appended entry has only its order detail id set, to "image", so a 5-detail
				// order ends up with 4 grid entries.
				MyOrderDetailProInfoEntity myorderbean = new MyOrderDetailProInfoEntity();
				myorderbean.setOrderDetailId("image");
				fileReplace.add(myorderbean);
				OrderGridAdapter orderGridAdapter = new OrderGridAdapter(
						activity, fileReplace);
				gridView.setAdapter(orderGridAdapter);
				orderGridAdapter.notifyDataSetChanged();
			}
		} else {
			gridView.setAdapter(null);
		}
	}

	// 全局变量
	// 创建一个加载对象属性
	ButtonListener buttonListener;

	/**
	 * Rebuilds the button row for one order: it clears the old buttons, inflates one styled
	 * TextView per button entity, and adds each with an ItemListener carrying its position, order
	 * number, creation time and entity. The layout is shown when there are buttons and hidden when
	 * there are none.
	 */
	public void method_AutoButton(
			LinearLayout autolinebuttonlayout,
			MyOrderBean myOrderBean) {
		ArrayList<MyOrderBtnEntity> orderBtnEnties = myOrderBean.getBtn();
		final String curOrderNo = myOrderBean.getOrdersNo();
		final String curCreatTime = myOrderBean.getCreateTime();
		// Giving the row layout a listener that does nothing makes it clickable, so taps on the
		// layout itself are handled here and do nothing.
		autolinebuttonlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		if (autolinebuttonlayout != null) {
			// Recycled rows still hold the previous order's buttons, so they are removed before
			// new ones are added.
			autolinebuttonlayout.removeAllViews();
		}
		// 4.判断List中存在对象的个数
		int length = orderBtnEnties.size();
		if (length > 0) {
			// ----1.加载布局
			if (autolinebuttonlayout.getVisibility() == View.GONE) {
				autolinebuttonlayout.setVisibility(View.VISIBLE);
			}
			// 5.组成按钮
			for (int pos = 0; pos < length; pos++) {
				// 获取按钮内部类
				MyOrderBtnEntity orderBtnEntity = orderBtnEnties.get(pos);
				// Style 0 and style 1 get their own text colour and background. Any other style
				// keeps the inflated layout's defaults, and its text is not set.
				int styleType = orderBtnEntity.getStyle();
				String textString = orderBtnEntity.getText();
				int buttonType = orderBtnEntity.getType();
				// Each button is inflated without a parent and attached later with addView, and
				// only when it passes the checks below.
				View view = CommUtils.getLayoutInflater(context).inflate(
						R.layout.autoredbutton, null);
				final TextView textViewButton = (TextView) view
						.findViewById(R.id.textViewRedButton);
				if (styleType == 0) {
					textViewButton.setText(textString);
					textViewButton.setTextColor(context.getResources()
							.getColor(R.color.black3));
					textViewButton.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.quxiaodingdan_false));
				} else if (styleType == 1) {
					textViewButton.setText(textString);
					textViewButton.setTextColor(context.getResources()
							.getColor(R.color.red4));
					textViewButton.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.fukuan_true));
				}
				// 开始自动显示。
				if (buttonType == this.backShop) {
					// 退货按钮要判断完成时间是否超过退货时限（小时）
					String finishTime = myOrderBean.getFinishTime();
					if (!TextUtils.isEmpty(finishTime)) {
						// 获取它的时间
						long betweenTime = TimeUtils.getTimeSpanByNow(
								finishTime, ConstUtils.TimeUnit.HOUR);
						// The session's refund timeout is parsed as a float number of hours. A
						// value that is not a number throws NumberFormatException.
						String timeString = mSession.getRefund_timeout();
						Float timefloat = Float.parseFloat(timeString);
						// With a timeout of "24" and a finish time 30 hours ago, 30 >= 24, so the
						// return button is left out.
						if (betweenTime >= timefloat) {
							// 如果大于这个时间是为了给隐藏的。
							if (length == 1 && autolinebuttonlayout.getVisibility() == View.VISIBLE) {
								// The row is hidden only when the return button is the order's
								// only button. With other buttons the row stays visible and just
								// lacks this one.
								autolinebuttonlayout.setVisibility(View.GONE);
							}
						} else {
							// 如果小于这个时间是为了给展开的。
							if (autolinebuttonlayout.getVisibility() == View.GONE) {
								autolinebuttonlayout
										.setVisibility(View.VISIBLE);
							}
							textViewButton.setOnClickListener(new ItemListener(
									pos, curOrderNo, curCreatTime,orderBtnEntity));
							autolinebuttonlayout.addView(view);
						}
					} else {
						// 如果时间为空时，也要像能消失的style添加按钮。
						if (autolinebuttonlayout.getVisibility() == View.GONE) {
							autolinebuttonlayout.setVisibility(View.VISIBLE);
						}
						// An order with no finish time always gets its return button.
						textViewButton.setOnClickListener(new ItemListener(pos,
								curOrderNo, curCreatTime,orderBtnEntity));
						autolinebuttonlayout.addView(view);
					}

				} else {
					// Every button type other than the return type is always added.
					textViewButton.setOnClickListener(new ItemListener(pos,
							curOrderNo, curCreatTime,orderBtnEntity));
					autolinebuttonlayout.addView(view);
				}
			}// --5.完毕
		} else {
			// ----如果数据小于无的时候隐藏起来---
			if (autolinebuttonlayout.getVisibility() == View.VISIBLE) {
				// An empty button list hides the whole row.
				autolinebuttonlayout.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Each instance is created per button per bind and remembers that button's position, order
	 * number, creation time and entity. The entity's isLocal and type values decide what a click
	 * does.
	 */
	private final class ItemListener implements View.OnClickListener {
		private int index;
		private String curOrderNo;
		private String curOrderPayType;
		private String curCreatOrderTime;
		private MyOrderBtnEntity entity;

		public ItemListener(int _index, String _curOrderNo,
				String _curCreatOrderTime,MyOrderBtnEntity _orderBtnEntity) {
			this.index = _index;
			this.curOrderNo = _curOrderNo;
			this.entity = _orderBtnEntity;
			this.curCreatOrderTime = _curCreatOrderTime;
		}

		@Override
		public void onClick(View v) {
			// These fields are written before the double-click check, so even a rejected fast
			// second tap updates them.
			setOrderNumber(curOrderNo);
			setOrderCreatOrderTime(curCreatOrderTime);
			//当前状态不为点击事件
			if(!DoubleClickListener.isFastDoubleClick()){
			// ------有一层跳转判断
				// 有一层，进入详情可能有这个内容，所以只能通过这个判断来获取
				//0表示前台，1表示没有回调
				int isLocal=entity.getIsLocal();
				// isLocal 0 is handled inside this adapter. Type 1 opens payment, the return type
				// opens the return dialog and type 3 shares. Any other type does nothing.
				if(isLocal==0){
					// 事件的跳转收拢在这里，不能放在分布的if里面了。
					int type=entity.getType();
					/**
					 * 1表示付款
					 */
					if(type==1){
						// A logged-out user is sent to login with request code 281 instead of the
						// payment screen.
						if (mSession.isLogin()) {
							method_toPayAccount(curOrderNo);
						} else {
							CommUtils.intentToLogin(activity, 281);
						}
					}/**
					 * 10表示退换货
					 */
					else if(type==backShop){
						//显示商户给消息
						String alerttui=entity.getAlert();
						showDialogRequest(curOrderNo,curCreatOrderTime,alerttui);
					}/**
					 * 3表示分享
					 */
					else if(type==3){
						// The share text is a fixed string. buttonListener is used without a null
						// check, so setButtonListener must be called before such a button can be
						// clicked.
						buttonListener.clickButtonShare("devuser测试分享内容");
					}
					
				}
				/**
				 * 如果是1表示只要进入详情的i,这个时候会有弹框
				 */
				else if(isLocal==1){
					// 进入详情页面主要是点击事件对话框显示
					String alert=entity.getAlert();
					// isLocal 1 with an alert text asks for confirmation first. Without an alert,
					// the click goes straight to the listener.
					if (!TextUtils.isEmpty(alert)) {
						// 如果不为空，开始显示dialog,然后在下面类穿参数
						showDialogTypeButton(index, curOrderNo,entity);
					} else {
						buttonListener.clickButton(index, curOrderNo,entity);
					}
				}/**
				 * 剩余在留情况是，这部分的内容会有接口回调,主要是为了点击事件的传递
				 */
				else{
					// Any isLocal value other than 0 or 1 forwards the click directly.
					buttonListener.clickButton(index, curOrderNo,entity);
				}
				
			}
			
		}

	}

	/**
	 * Must be set before any button that reaches buttonListener is clicked, because no callers of
	 * it check for null.
	 */
	public void setButtonListener(ButtonListener _buttonListener) {
		this.buttonListener = _buttonListener;
	}

	// 点击内容的接口
	public interface ButtonListener {
		/**
		 * Receives the button's position within its order, the order number and the button entity.
		 */
		public void clickButton(int index, String curOrderNo,MyOrderBtnEntity entity);
		public void clickButtonShare(String shareContent);
	}
	// 跳转到支付
		public void method_toPayAccount(String _curOrderNo) {
			// Extra value 1 marks the jump as coming from this adapter, and the order number
			// travels with it. The activity is started through the stored context, not the
			// activity field.
			Intent intent = new Intent();
			intent.setClass(activity, AccountPayActivity.class);
			Bundle bundle = new Bundle();
			// 添加数据----1表示为，全局的，2表示单个订单支付
			bundle.putInt("extra_isjumpfromorderadapter", 1);
			bundle.putString("extra_isjumpfromorderadapterno",
					_curOrderNo);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

		// 跳转到申请退款
		public void method_toReturnOrder(String _orderNumber,
				String _creatOrderTime) {
			// Opens the return request screen with the order number and creation time as string
			// extras.
			Intent intent = new Intent();
			intent.setClass(activity, ReturnGoodsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("extra_ordernumber", _orderNumber);
			bundle.putString("extra_creattime", _creatOrderTime);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}

	
		
		/**
		 * 会考虑按钮的显示
		 * @param _index
		 * @param _curOrderNo
		 * @param _orderBtnEntity
		 */
		private final void showDialogTypeButton(final int _index,
				final String _curOrderNo,final MyOrderBtnEntity _orderBtnEntity) {
			// The dialog's message is the entity's alert text. The button set by setConfirm only
			// dismisses. The button set by setCancel dismisses and then forwards the click to
			// buttonListener.
			String errorMessage=	_orderBtnEntity.getAlert();
			final MessagDialogNew dialogNewAuto = new MessagDialogNew(
					activity, errorMessage, 3, false, false);
			dialogNewAuto.setConfirm(R.string.quxiao, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogNewAuto != null && dialogNewAuto.isShowing()) {
						dialogNewAuto.dismiss();
					}
				}
			});
			dialogNewAuto.getBtn_confirm().setBackgroundDrawable(
					activity.getResources().getDrawable(
							R.drawable.huiseanniu));
			dialogNewAuto.getBtn_confirm().setTextColor(
					activity.getResources().getColor(
							R.color.gray17));
			// Confirming here is the only path from this dialog to buttonListener.
			dialogNewAuto.setCancel(R.string.queren,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialogNewAuto != null
									&& dialogNewAuto.isShowing()) {
								dialogNewAuto.dismiss();
							}
							buttonListener.clickButton(_index,_curOrderNo,_orderBtnEntity);
						}
					});
			dialogNewAuto.getBtn_cancel().setBackgroundDrawable(
					activity.getResources().getDrawable(
							R.drawable.hongseanniu));
			dialogNewAuto.getBtn_cancel().setTextColor(
					activity.getResources().getColor(
							R.color.color_new_07));
			//如果是需要显示的，显示请下来
			dialogNewAuto.show();
		}
	
		/**
		 * 不会考虑按钮的显示
		 * @param _curOrderNo
		 * @param _creatOrderTime
		 */
		private final void showDialogRequest(
				final String _curOrderNo, final String _creatOrderTime,String alerttui) {
			// An empty or null alert falls back to the default return question.
			String errorMessage=!TextUtils.isEmpty(alerttui) ? alerttui : "您确定要申请退货?";
			final MessagDialogNew dialogNew = new MessagDialogNew(activity,
					errorMessage, 3, false,
					false);
			// Same two-button layout as showDialogTypeButton, but confirming starts the return
			// flow in this adapter instead of calling the listener.
			dialogNew.setConfirm(R.string.quxiao, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogNew != null && dialogNew.isShowing()) {
						dialogNew.dismiss();
					}

				}
			});
			dialogNew.getBtn_confirm().setBackgroundDrawable(
					activity.getResources().getDrawable(R.drawable.huiseanniu));
			dialogNew.getBtn_confirm().setTextColor(
					activity.getResources().getColor(R.color.gray17));
			dialogNew.setCancel(R.string.queren, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogNew != null && dialogNew.isShowing()) {
						dialogNew.dismiss();
					}

					// 未登录时先跳转到登录

					if (mSession.isLogin()) {
						// A logged-out user is sent to login with request code 242 instead.
						method_toReturnOrder(_curOrderNo,
								_creatOrderTime);
					} else {
						CommUtils.intentToLogin(activity, 242);
					}
				}
			});
			dialogNew.getBtn_cancel().setBackgroundDrawable(
					activity.getResources().getDrawable(R.drawable.hongseanniu));
			dialogNew.getBtn_cancel().setTextColor(
					activity.getResources().getColor(R.color.color_new_07));
			//如果是需要显示的，显示请下来
			dialogNew.show();
		}
}
