/*
 * Shows the splash screen for a fixed delay and asks the backend for an ad in the meantime.
 * onCreate flags a first run, sends the ad request and posts a delayed GO_HOME message. The
 * handler then opens the ad page if an ad has arrived by that time, or the home screen if not, and
 * finishes the splash. The ad request and the delay race each other, and adver, written by the
 * reply, is the only link between them.
 */
package com.jallenor.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallenor.cn.constant.ConstantApi;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.BaseServiceBean;
import com.jallenor.cn.response.Shuffling;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 启动页: marks the first run, asks the backend for the ad, then opens the ad page or the home screen.
 */
public class SplashActivity extends Activity {

    private Shuffling adver;

    /**
     * Handles only GO_HOME and reads adver at the moment the delay ends, so an ad answered after
     * SPLASH_DELAY_MILLIS is ignored and the home screen opens.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ConstantApi.GO_HOME) {
                Intent intent;
                if (adver != null) {
                    intent = new Intent(SplashActivity.this, AdvertiseMentImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("adverimageurl", adver);
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(SplashActivity.this, HomeTabActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No shop has been found yet: HomeTabActivity locates first.
        if (TextUtils.isEmpty(PreferenceManager.getInstance().getSaveStringData(ConstantApi.P_SHOPID, ""))) {
            PreferenceManager.getInstance().saveData(ConstantApi.P_ISFIRSTIN, true);
        }
        HttpUtil.sendNoParamsPost(Constants.getInstance().getAdImage(), new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The reply is parsed with its data typed as Shuffling; a code other than "200",
                // or null data, leaves adver null, which means no ad page.
                BaseServiceBean<Shuffling> bean = new Gson().fromJson(response.toString(),
                        new TypeToken<BaseServiceBean<Shuffling>>() {
                        }.getType());
                if (TextUtils.equals(bean.getCode(), "200")) {
                    adver = bean.getData();
                }
            }
        });
        // Navigation runs only on this delayed message, never from the network callback itself.
        mHandler.sendEmptyMessageDelayed(ConstantApi.GO_HOME, ConstantApi.SPLASH_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending message stops a splash that has closed early from opening another
        // screen after it is gone.
        mHandler.removeMessages(ConstantApi.GO_HOME);
        super.onDestroy();
    }
}
