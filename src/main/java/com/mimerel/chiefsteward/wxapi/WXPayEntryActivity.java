/*
 * Receives WeChat payment results and passes them to the rest of the app over EventBus. onCreate
 * builds the IWXAPI handle and hands it the launching intent, and onNewIntent does the same for an
 * intent delivered to a running instance. The SDK then calls onResp. For pay responses, onResp
 * posts an EventPay with the error code, plus the error text on failure, and finishes the
 * activity.
 */
package com.mimerel.chiefsteward.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jallenor.cn.Session;
import com.jallenor.cn.event.EventPay;
import com.jallenor.cn.utils.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate and reused by onNewIntent, so onCreate must run before any new intent is
     * handled.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.pushOneActivity(this);
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");

        // Dispatches the intent to this handler's onReq or onResp callbacks.
        api.handleIntent(getIntent(), this);

        LogUtils.d("devtag------WXPayEntryActivity-------onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("devtag------WXPayEntryActivity-------onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("devtag------WXPayEntryActivity-------onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery before it is handed to the
        // SDK.
        setIntent(intent);
        api.handleIntent(intent, this);

        LogUtils.d("devtag--onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Posts the event first, then closes the activity. The isFinishing check skips finish when the
     * activity is already closing.
     */
    private void methodOnSuccess(int _code) {
        EventBus.getDefault().post(new EventPay(_code));
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Same as methodOnSuccess, except the event also carries the SDK's error text.
     */
    private void methodOnFail(int _code, String error) {
        EventBus.getDefault().post(new EventPay(_code, error));
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5 is the WeChat pay response type
        if (resp.getType() == 5) {
            int errorCode = resp.errCode;
            // Zero means success. Any other code, with errStr as the message, takes the failure
            // path.
            if (errorCode == 0) {
                methodOnSuccess(errorCode);
                LogUtils.d("devtag--onResp--errorCode成功=" + errorCode + "-->" + resp.errStr);
            } else {
                String error = resp.errStr;
                methodOnFail(errorCode, error);
                LogUtils.d("devtag--onResp--errorCode失败=" + errorCode + "-->" + resp.errStr);
            }
        }
    }
}
