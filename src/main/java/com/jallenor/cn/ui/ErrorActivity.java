/*
 * Base class for plain activities that share a loading overlay with a no-network panel and a
 * null-data panel, and leaves initViews, onClickNodata and gainDatas to subclasses. onCreate
 * registers the activity with Session. After a subclass sets its layout, initloading finds the
 * overlay and its parts through ViewUitls and routes the retry button to onClickNodata. The other
 * methods then show the overlay with one panel or hide it: netWorkError and serverNodatas show the
 * no-network panel, fillNullDataView shows the null-data panel, and loadingGone hides them all.
 */
package com.jallenor.cn.ui;

import android.app.Activity;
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

import com.jallenor.cn.Session;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.utils.ViewUitls;
import com.mimerel.chiefsteward.R;

public abstract class ErrorActivity extends Activity {
    protected FrameLayout loading;// 进度条
    private RelativeLayout layoutNoData;// 进度条中无网络的布局
    private RelativeLayout layoutNullData;// 进度条中无数据的布局
    protected TextView no_data_one;
    protected Button buttonTryAgain;
    //进度条中，无数据时的UI
    private ImageView imageViewErrorNull;
    private TextView textViewErrorNull;

    public abstract void initViews();

    public abstract void onClickNodata(View v);

    public abstract void gainDatas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //1:putActivity
        Session.pushOneActivity(this);
    }

    /**
     * Call after setContentView. If the layout has no loadingfragmentall, every overlay field
     * stays null and the methods that check loading do nothing.
     */
    public void initloading() {
        loading = (FrameLayout) findViewById(R.id.loadingfragmentall);
        if (loading != null) {
            loading.setFocusable(false);
            loading.setPressed(false);
            // The empty listener makes the overlay consume taps, so they do not reach the views
            // beneath it.
            loading.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            layoutNoData = ViewUitls.getLayoutNoData(loading);
            no_data_one = ViewUitls.getNo_data_one(loading);
            //重新连接按钮
            buttonTryAgain = ViewUitls.getButtonTryAgain(loading);
            buttonTryAgain.setOnClickListener(new NodataClicker());
            //数据为空时View
            layoutNullData = ViewUitls.getLayoutNullData(loading);
            imageViewErrorNull = ViewUitls.getImageViewErrorNull(loading);
            textViewErrorNull = ViewUitls.getTextViewErrorNull(loading);
            // The overlay starts hidden until one of the show methods below is called.
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
        }

    }

    /**
     * These lifecycle overrides only call super and add no behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Sets obj on a message from the given handler's pool and queues it. That handler decides
     * which thread runs it and what the what code means.
     */
    protected void sendMsg(Handler mBaseHandler, int what, Object obj) {
        Message msg = mBaseHandler.obtainMessage(what);
        msg.obj = obj;
        mBaseHandler.sendMessage(msg);
    }

    /**
     * 加载完成，隐藏进度条
     */
    public void loadingGone() {
        ViewUitls.LoadingGone(loading);// 进度条消失
        if (layoutNoData != null && layoutNoData.getVisibility() == View.VISIBLE) {
            layoutNoData.setVisibility(View.GONE);
        }
        if (layoutNullData != null && layoutNullData.getVisibility() == View.VISIBLE) {
            layoutNullData.setVisibility(View.GONE);
        }
    }

    /*
     * 网络错误时显示View
     */
    public void netWorkError() {
        if (loading != null) {
            ViewUitls.LoadingVisible(loading);// 进度条显示
            // Shows only the no-network panel and hides the null-data panel, so the two never
            // appear together.
            if (layoutNoData != null && layoutNoData.getVisibility() == View.GONE) {
                layoutNoData.setVisibility(View.VISIBLE);
            }
            if (layoutNullData != null && layoutNullData.getVisibility() == View.VISIBLE) {
                layoutNullData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 解析数据为空View ,给出提示
     *
     * @param message 提示文字
     * @param imageId 图片类型标记
     */
    public void fillNullDataView(String message, int imageId) {
        // Swaps the no-network panel for the null-data panel and puts the message in its text
        // view.
        if (loading != null) {
            ViewUitls.LoadingVisible(loading);// 进度条ImageView显示
            if (layoutNoData != null && layoutNoData.getVisibility() == View.VISIBLE) {
                layoutNoData.setVisibility(View.GONE);
            }
            if (layoutNullData != null && layoutNullData.getVisibility() == View.GONE) {
                layoutNullData.setVisibility(View.VISIBLE);
            }
            if (textViewErrorNull != null) {
                textViewErrorNull.setText(message);
            }
            if (imageViewErrorNull != null) {
                // Code 217 selects noaddress_error and 223 selects connnect_error. Any other code
                // leaves the previous background in place.
                if (imageId == 217) {
                    imageViewErrorNull.setBackgroundDrawable(getResources().getDrawable(R.drawable.noaddress_error));
                } else if (imageId == 223) {
                    imageViewErrorNull.setBackgroundDrawable(getResources().getDrawable(R.drawable.connnect_error));

                }
            }
        }
    }


    /**
     * 解析数据为空时显示
     *
     * @param imageresources
     */
    public void serverNodatas(String messagetop, String messagebutton, int imageresources) {
        // Shows the no-network panel, not the null-data one, and fills in its text, top icon and
        // retry button label.
        if (loading != null) {
            ViewUitls.LoadingVisible(loading);// 进度条显示
            if (layoutNoData != null && layoutNoData.getVisibility() == View.GONE) {
                layoutNoData.setVisibility(View.VISIBLE);
            }
            if (layoutNullData != null && layoutNullData.getVisibility() == View.VISIBLE) {
                layoutNullData.setVisibility(View.GONE);
            }
            if (no_data_one != null) {
                no_data_one.setText(messagetop);
                // imageresources must name a drawable, because getDrawable throws for an unknown
                // id.
                Drawable drawableTop = getResources().getDrawable(imageresources);
                // setCompoundDrawables draws a drawable only within its bounds, so they are set to
                // its minimum size first; the icon then sits above the text.
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                no_data_one.setCompoundDrawables(null, drawableTop, null, null);
            }
            if (buttonTryAgain != null) {
                buttonTryAgain.setText(messagebutton);
            }
        }
    }

    /**
     * 网络请求有做处理，超时时，则显示该View
     *
     * @param timeStart  开始时间
     * @param statusCode 状态码
     */
    public void timeOutHandler(long timeStart, int statusCode) {
        long timeEnd = System.currentTimeMillis();
        long timeBetween = timeEnd - timeStart;
        // A status of 200 never shows the error. Any other status shows it only when the elapsed
        // milliseconds exceed the client's connect timeout value.
        if (statusCode != 200 && timeBetween > HttpUtil.getClient().getConnectTimeout()) {
            netWorkError();
        }
    }

    /**
     * 重新加载点击事件
     */
    public class NodataClicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Forwards the retry tap to the subclass's required onClickNodata.
            onClickNodata(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
