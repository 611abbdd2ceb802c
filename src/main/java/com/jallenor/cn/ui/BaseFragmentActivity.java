/*
 * Base class for fragment activities that share one loading overlay with a no-network panel and a
 * null-data panel. onCreate registers the activity with MianTaskManager through a weak reference.
 * After a subclass has set its layout, initLoading finds the overlay and its parts through
 * ViewUitls and routes the retry button to onClickNodata. loadingGone, netWorkError and
 * timeOutHandler then hide the overlay or show it with its no-network panel, and they do nothing
 * until initLoading has found the overlay.
 */
package com.jallenor.cn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.MianTaskManager;
import com.jallenor.cn.utils.ViewUitls;
import com.mimerel.chiefsteward.R;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected FrameLayout loading = null;// 进度条的布局
    private RelativeLayout layoutNoData;// 进度条中无网络的布局
    private RelativeLayout layoutNullData;// 进度条中无数据的布局
    protected TextView no_data_one;
    protected Button buttonTryAgain;
    //进度条中，无数据时的UI
    private ImageView imageViewErrorNull;
    private TextView textViewErrorNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A weak reference lets the manager hold the activity without keeping it from being
        // garbage collected.
        MianTaskManager.getInstance(this).pushOneActivity(new WeakReference<>(this));
    }

    public abstract void initViews();

    /**
     * Must run after setContentView. If the layout has no loadingfragmentall, every overlay field
     * stays null.
     */
    public void initLoading() {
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
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    //点击刷新接口
    public void onClickNodata(View v) {

    }

    //获取数据接口
    public void gainDatas() {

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
        if (loading != null) {
            ViewUitls.LoadingGone(loading);// 进度条消失
            if (layoutNoData != null && layoutNoData.getVisibility() == View.VISIBLE) {
                layoutNoData.setVisibility(View.GONE);
            }
            if (layoutNullData != null && layoutNullData.getVisibility() == View.VISIBLE) {
                layoutNullData.setVisibility(View.GONE);
            }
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
     * 网络请求有做处理，超时时，则显示该View
     *
     * @param timeStart  开始时间
     * @param statusCode 状态码
     */
    public void timeOutHandler(long timeStart, int statusCode) {
        long timeEnd = System.currentTimeMillis();
        long timeBetween = timeEnd - timeStart;
        // Both conditions are needed. A status of 200 never shows the error, and any other status
        // shows it only when the elapsed milliseconds exceed the client's connect timeout value,
        // for example 12000 elapsed against 10000.
        if (statusCode != 200 && timeBetween > HttpUtil.getClient().getConnectTimeout()) {
            netWorkError();
        }
    }

    /**
     * 重新加载点击事件
     *
     */
    public class NodataClicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Delegates to onClickNodata, which does nothing unless a subclass overrides it.
            onClickNodata(v);
        }

    }

}
