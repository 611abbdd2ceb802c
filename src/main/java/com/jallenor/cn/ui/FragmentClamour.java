/*
 * Abstract base fragment that runs a shared loading overlay holding two alternative panels: a
 * retry panel (layoutNoData, with a message, an icon and the retry button) and an empty-result
 * panel (layoutNullData, with an image and a text). initLoading must be called with a view that
 * contains the overlay before any show or hide method has effect, since each one checks loading
 * for null first. Each time the user-visible hint turns true, gainDatas runs, which subclasses
 * implement, and the retry button forwards to onClickNodata. loadingGone hides everything,
 * fillNullDataView shows the empty-result panel, and serverNodatas and netWorkError show the retry
 * panel.
 */
package com.jallenor.cn.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.utils.ViewUitls;
import com.mimerel.chiefsteward.R;

public abstract class FragmentClamour extends FragmentEvent implements OnRequestListenFragment {
	/**
	 * Image and text of the empty-result panel, looked up in initLoading and filled by
	 * fillNullDataView.
	 */
	private ImageView imageViewErrorNull;
	private TextView textViewErrorNull;
	/** 没有数据Or 连网超时刷新提示栏布局 */
	private RelativeLayout layoutNoData;
	/** 搜索查询结果为空,不是加载数据超时，服务端返回的数据异常 */
	private RelativeLayout layoutNullData;
	/** 没有数据的时候显示的第一个消息文本 */
	protected TextView no_data_one;
	/** 重新加载Button */
	protected Button buttonTryAgain;
	/** 初始化数据显示加载Loading */
	protected FrameLayout loading;
	/** 	标识fragment是否已显示对用户可见	 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint is read back after super stores it, so isVisible and the callback follow the
		// stored value.
		if (this.getUserVisibleHint()) {
			isVisible = true;
			// Data is requested again every time the hint turns true, not only the first time.
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		gainDatas();
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	protected void onInvisible() {}

	/**
	 * 
	 * @Title:initLoading
	 * @Description:布局loading的View初始化
	 * @param progress
	 */
	protected void initLoading(View progress) {
		// If the given view has no R.id.loadingfragmentall, loading stays null and every overlay
		// method below does nothing.
		loading = (FrameLayout) progress.findViewById(R.id.loadingfragmentall);
		if (null != loading) {
			loading.setFocusable(false);
			loading.setPressed(false);
			// 拦截点击，避免穿透到下层布局
			loading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			layoutNoData = ViewUitls.getLayoutNoData(loading);
			no_data_one = ViewUitls.getNo_data_one(loading);
			buttonTryAgain = ViewUitls.getButtonTryAgain(loading);
			// buttonTryAgain is used here without a null check, so the overlay layout must contain
			// the retry button.
			buttonTryAgain.setOnClickListener(new NodataClicker());
			layoutNullData = ViewUitls.getLayoutNullData(loading);
			imageViewErrorNull = ViewUitls.getImageViewErrorNull(loading);
			textViewErrorNull = ViewUitls.getTextViewErrorNull(loading);
			// The overlay starts hidden, and fillNullDataView, serverNodatas or netWorkError
			// reveal it later.
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Non-static inner listener that sends retry clicks to the subclass's onClickNodata.
	 */
	public class NodataClicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onClickNodata(v);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the host listener that FragmentEvent stored in onAttach, so the fragment no longer
		// refers to it after destroy.
		if (null != onEventlistener) {
			onEventlistener = null;
		}
	}

	/**
	 * 
	 * @Title:sendMsg
	 * @Description:发送消息
	 * @param mBaseHandler
	 * @param what
	 * @param obj
	 */
	protected void sendMsg(Handler mBaseHandler, int what, Object obj) {
		// obtainMessage takes a pooled Message already targeted at this handler, and it is
		// delivered on that handler's thread. The handler must not be null.
		Message msg = mBaseHandler.obtainMessage(what);
		msg.obj = obj;
		mBaseHandler.sendMessage(msg);
	}

	/**
	 * 
	 * @Title: loadingGone
	 * @Description: 初始化加载完成，并且有数据
	 */
	public void loadingGone() {
		if (null != loading) {
			ViewUitls.LoadingGone(loading);
			// Both panels are hidden along with the overlay, and each one is touched only when it
			// is currently visible.
			if (null != layoutNoData && layoutNoData.getVisibility() == View.VISIBLE) {
				layoutNoData.setVisibility(View.GONE);
			}
			if (null != layoutNullData && layoutNullData.getVisibility() == View.VISIBLE) {
				layoutNullData.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * @Title: fillNullDataView
	 * @Description: Loading从3个按钮布局切换为空数据提示布局
	 * @param message
	 * @param imageResourecesId
	 */
	public void fillNullDataView(String message, int imageResourecesId) {
		// isAdded is checked because getActivity() and resources are needed below and are
		// unavailable once the fragment is detached.
		if (null != loading && isAdded()) {
			ViewUitls.LoadingVisible(loading);
			if (null != layoutNoData && layoutNoData.getVisibility() == View.VISIBLE) {
				layoutNoData.setVisibility(View.GONE);
			}
			// The two panels are kept exclusive: this method hides the retry panel and shows the
			// empty-result panel.
			if (null != layoutNullData && layoutNullData.getVisibility() == View.GONE) {
				layoutNullData.setVisibility(View.VISIBLE);
			}
			if (null != textViewErrorNull) {
				textViewErrorNull.setText(message);
			}
			if (null != imageViewErrorNull) {
				// Only 217, 218, 219 and 223 select a drawable. Any other value leaves the image's
				// current background as it is. For example, 223 sets R.drawable.connnect_error.
				if (imageResourecesId == 217) {
					imageViewErrorNull.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.noaddress_error));
				} else if (imageResourecesId == 218) {//	无优惠券		
					imageViewErrorNull.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.nocoupon));
				} else if (imageResourecesId == 219) {//	查看历史订单无数据		
					imageViewErrorNull.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.nooreder));
				} else if (imageResourecesId == 223) {//	搜索结果为空
					imageViewErrorNull.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.connnect_error));
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 
	 * @Title: serverNodatas
	 * @Description: 服务端无数据或者返回数据异常
	 * @param messagetop
	 * @param messagebutton
	 * @param imageresources
	 */
	public void serverNodatas(String messagetop, String messagebutton, int imageresources) {
		if (null != loading && isAdded()) {
			ViewUitls.LoadingVisible(loading);
			// This is the reverse of fillNullDataView: the retry panel is shown and the
			// empty-result panel hidden.
			if (null != layoutNoData && layoutNoData.getVisibility() == View.GONE) {
				layoutNoData.setVisibility(View.VISIBLE);
			}
			if (null != layoutNullData && layoutNullData.getVisibility() == View.VISIBLE) {
				layoutNullData.setVisibility(View.GONE);
			}
			// imageresources must be a valid drawable id, because getDrawable throws
			// Resources.NotFoundException otherwise.
			handler_buttonMessage(messagetop, messagebutton, imageresources);
		}
	}

	public void netWorkError() {
		if (!isAdded()) {
			return;
		}
		// Unlike serverNodatas, this leaves the retry panel's text, icon and button label as they
		// were.
		if (null != loading) {
			ViewUitls.LoadingVisible(loading);
			if (null != layoutNoData && layoutNoData.getVisibility() == View.GONE) {
				layoutNoData.setVisibility(View.VISIBLE);
			}
			if (null != layoutNullData && layoutNullData.getVisibility() == View.VISIBLE) {
				layoutNullData.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * @Title: handler_buttonMessage
	 * @Description: 通过外界传递进来的Message
	 * @param _messagetop
	 * @param _messagebutton
	 * @param _imageresources
	 */
	private void handler_buttonMessage(String _messagetop, String _messagebutton, int _imageresources) {
		if (null != no_data_one) {
			no_data_one.setText(_messagetop);
			Drawable drawable = getResources().getDrawable(_imageresources);
			// setCompoundDrawables draws a drawable only within bounds that are already set, so
			// they are set to its minimum size. The icon goes above the text.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			no_data_one.setCompoundDrawables(null, drawable, null, null);
		}
		if (null != buttonTryAgain) {
			// Only the label changes, and clicks still go to onClickNodata through NodataClicker.
			buttonTryAgain.setText(_messagebutton);
		}
	}

	/**
	 * @Title timeOutHandler
	 * @Description 连接加载超时Handler
	 * @param timeStart
	 * @param statusCode
	 */
	public void timeOutHandler(long timeStart, int statusCode) {
		long timeEnd = System.currentTimeMillis();
		long timeBetween = timeEnd - timeStart;//单位毫秒
		// The elapsed time is compared in milliseconds to the client's connect timeout. For
		// example, a request started at 1000 that fails with status 0 at 12000 took 11000 ms, so
		// with a 10000 ms timeout the retry panel is shown. A status of 200 never triggers it.
		if (statusCode != 200 && timeBetween > (HttpUtil.getClient().getConnectTimeout())) {//连接超时
			netWorkError();
		}
	}

	/**
	 * @Title gainDatas
	 * @Description 子类Fragment用于处理数据的方法
	 */
	protected abstract void gainDatas();
}
