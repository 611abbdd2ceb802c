/*
 * Binds a phone number to the current customer. The phone field is checked as non-empty,
 * well-formed and valid, and a verification code is requested with a GET whose URL ends with the
 * number. Meanwhile a 60-second countdown keeps the resend button locked. The next button posts
 * customer id, phone and code; a server code of "200" stores the phone in the Session and closes
 * the screen. The countdown, the two buttons, the two inputs and the single error dialog are
 * shared fields, and the click paths and network callbacks read and reset them.
 */
package com.jallenor.cn.ui.usercenter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号界面
 */
public class PasswordPhoneBingActivity extends ErrorActivity {
    /**
     * Holds the one error dialog on screen; showErrorDialogSingle closes any previous one before
     * creating the next, so messages replace each other instead of stacking.
     */
    private MessagDialogNew messageDialogErrorSingle;
    private Button btn_get_verify_code_again, btn_next_phonebind;
    private EditText et_phone_code;
    private EditText et_verify_code;

    /**
     * 重新获取验证码倒计时
     */
    CountDownTimer downTimer = new CountDownTimer(1000 * 60,
            1000) {
        // Runs when the 60000 ms run ends naturally, unlocking the button so another code can be
        // requested.
        @Override
        public void onFinish() {
            if (btn_get_verify_code_again != null) {
                btn_get_verify_code_again.setEnabled(true);
                btn_get_verify_code_again.setText("重新获取");
            }

        }

        // Each tick rewrites the button label with whole seconds left; integer division drops the
        // fraction, so 42300 ms remaining shows "剩余42秒".
        @Override
        public void onTick(final long millisUntilFinished) {
            if (btn_get_verify_code_again != null) {
                btn_get_verify_code_again.setText("剩余" + millisUntilFinished
                        / 1000 + "秒");
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordphonebingactivity);

        initTopBars();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so the timer does not keep changing the button after the
        // screen is gone.
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }


    private void initTopBars() {
        String navTitle;
        navTitle = "绑定手机号";
        // Shows the back button and the middle title and hides the right button; the title text is
        // the bind-phone string.
        TopBar.createTopBar(this,
                new View[]{findViewById(R.id.top_bar_back),
                        findViewById(R.id.top_bar_titlemiddle),
                        findViewById(R.id.buttonRight)},
                new int[]{View.VISIBLE,
                        View.VISIBLE,
                        View.GONE},
                navTitle);

        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.back));
        // Both the back layout and the back image go through ClickEvent to method_back, so either
        // target closes the screen.
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());

    }

    //绑定手机号
    private void method_bindPhone() {
        // Checks run in order: empty, format, then validity. The first failing check shows its
        // dialog and returns before any network request is built.
        final String phone = et_phone_code.getText().toString().trim();
        String code = et_verify_code.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showErrorDialogSingle("手机号码不能为空");
            return;
        }
        if (!CommUtils.isMobileNumber(phone)) {
            showErrorDialogSingle("电话格式不对");
            return;
        }
        if (!CommUtils.isMobileNO(phone)) {
            showErrorDialogSingle("请输入有效手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showErrorDialogSingle("请输入验证码");
            return;
        }
        // The request body carries the session's customer id with the trimmed phone and code, sent
        // as JSON to the update-customer endpoint.
        final Session session = new Session(this);
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("customerId", session.getCustomerId());
        jsonObject.put("phone", phone);
        jsonObject.put("code", code);
        // The waiting dialog is closed at the start of every callback below, whatever the outcome.
        final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
        HttpUtil.sendJsonParams(this, Constants.getInstance().updateCustomer(), jsonObject, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                CommUtils.checkDialog(PasswordPhoneBingActivity.this, progressHUD);
                CommUtils.displayToastShort(PasswordPhoneBingActivity.this, getResources().getString(R.string.networkfail));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                CommUtils.checkDialog(PasswordPhoneBingActivity.this, progressHUD);
                // Only a 400 that carries a JSON body goes to the shared 400 handler with the
                // bind-failed message; any other status, or a missing body, shows the generic
                // network toast.
                if (errorResponse != null && statusCode == 400) {
                    CommUtils.OnFailureFourHundredActivity(PasswordPhoneBingActivity.this, PasswordPhoneBingActivity.this, errorResponse, 0, 0, "绑定手机号失败");
                } else {
                    CommUtils.displayToastShort(PasswordPhoneBingActivity.this, getResources().getString(R.string.networkfail));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CommUtils.checkDialog(PasswordPhoneBingActivity.this, progressHUD);
                // A null response yields no parsed object and nothing happens. The server's error
                // text is toasted whatever the code, and only the string "200" saves the phone and
                // leaves the screen.
                SingleObjectTools singleTools = response == null ? null : SingleObjectTools.getSingleObject(response.toString());
                if (singleTools != null) {
                    CommUtils.displayToastShort(PasswordPhoneBingActivity.this, singleTools.getError());
                    if (TextUtils.equals(singleTools.getCode(), "200")) {
                        // Uses the phone value captured when the request was sent, not the field's
                        // current text.
                        session.setUserPhone(phone);
                        method_back();
                    }
                }
            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getSecurityCode() {
        // Without a network connection, the else branch shows a dialog and no request or phone
        // check runs.
        if (CommUtils.isNetworkAvailable(this)) {
            String phone = et_phone_code.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {

                this.showErrorDialogSingle("电话号码不能为空");
                return;

            }
            if (!CommUtils.isMobileNumber(phone)) {
                showErrorDialogSingle("电话格式不对");
                return;
            }
            //判断是不是手机号
            if (!CommUtils.isMobileNO(phone)) {
                showErrorDialogSingle("请输入有效手机号");
            }

            // The trimmed phone is appended straight to the base URL, so the endpoint takes the
            // number as the last part of the path or query.
            String url = Constants.getInstance().getSecurityCode() + phone;
            final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
            // Start time is kept so the JSON failure callback can tell whether the call took
            // longer than the connect timeout.
            final long timeStart = System.currentTimeMillis();
            HttpUtil.sendNoParamsGet(this, url, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommUtils.checkDialog(PasswordPhoneBingActivity.this, progressHUD);

                    //请检查网络
                    CommUtils.displayToastShort(PasswordPhoneBingActivity.this, PasswordPhoneBingActivity.this.getResources().getString(R.string.networkfail));
                    // Stops the countdown so the user can request again at once after a failed
                    // call.
                    buttonAgain();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommUtils.checkDialog(PasswordPhoneBingActivity.this, progressHUD);

                    if (errorResponse != null) {
                        // With a body, only status 400 carrying code "-100" and a non-empty
                        // message shows that message; other statuses with a body show nothing
                        // here.
                        switch (statusCode) {
                            case 200:
                                break;
                            case 400:
                                SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
                                if (singleObjectTools != null) {
                                    String errorMessage = singleObjectTools.getError();
                                    String status = singleObjectTools.getCode();
                                    if (TextUtils.equals(status, "-100")) {
                                        if (!TextUtils.isEmpty(errorMessage)) {
                                            CommUtils.displayToastShort(PasswordPhoneBingActivity.this, errorMessage);
                                        }
                                    }
                                }
                                break;
                        }
                    } else {
                        //请检查网络
                        CommUtils.displayToastShort(PasswordPhoneBingActivity.this, PasswordPhoneBingActivity.this.getResources().getString(R.string.networkfail));
                    }
                    long timeEnd = System.currentTimeMillis();
                    long timeBetween = timeEnd - timeStart;
                    // This adds a timeout toast after any message above. Example: with a 10000 ms
                    // connect timeout and failure arriving after 12000 ms, 12000 > 10000 shows the
                    // timeout string.
                    if (timeBetween > HttpUtil.getClient().getConnectTimeout()) {
                        CommUtils.displayToastShort(PasswordPhoneBingActivity.this, PasswordPhoneBingActivity.this.getResources().getString(R.string.timeoutstring));

                    }
                    // Both failure paths end by unlocking the button, so a failed request never
                    // leaves it disabled for the full minute.
                    buttonAgain();

                }

                /**
                 * 成功
                 */
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    CommUtils.checkDialog(PasswordPhoneBingActivity.this, progressHUD);

                    // On success the countdown keeps running. A code other than "200" only toasts
                    // the server's message and leaves the button locked until the timer ends.
                    if (response != null) {
                        SingleObjectTools singleTools = SingleObjectTools.getSingleObject(response.toString());
                        if (singleTools != null) {
                            String errorMessage = singleTools.getError();
                            String code = singleTools.getCode();
                            if (!TextUtils.equals(code, "200")) {
                                //失败
                                CommUtils.displayToastShort(PasswordPhoneBingActivity.this, errorMessage);
                            }
                        }
                    }
                }
            });

        } else {
            // Offline case: shown as the single error dialog rather than a toast.
            showErrorDialogSingle(this.getResources().getString(R.string.nonewwork));

        }
    }

    //请求失败之后恢复按钮
    private void buttonAgain() {
        // cancel() does not trigger onFinish, so the enabled state and label are reset here by
        // hand to match what onFinish would set.
        if (downTimer != null) {
            downTimer.cancel();
            btn_get_verify_code_again.setEnabled(true);
            btn_get_verify_code_again.setText("重新获取");

        }

    }

    //点击back
    private void method_back() {
        finish();
    }


    private void showErrorDialogSingle(String errorMessage) {

        // Clears any dialog already showing so a new error replaces it.
        dissMissDialogOut();
        messageDialogErrorSingle = new MessagDialogNew(this, errorMessage, 0, false, false);
        messageDialogErrorSingle.show();
    }

    private void dissMissDialogOut() {
        if (messageDialogErrorSingle != null) {
            if (messageDialogErrorSingle.isShowing()) {
                messageDialogErrorSingle.dismiss();
            }
            messageDialogErrorSingle = null;
        }
    }

    @Override
    public void onClickNodata(View v) {

    }

    @Override
    public void initViews() {
        // Must run before any click or tick, since the listeners, the countdown and the request
        // methods all read these fields.
        btn_get_verify_code_again = (Button) findViewById(R.id.btn_get_verify_code_again_phone);
        btn_get_verify_code_again.setOnClickListener(new ClickEvent());
        et_phone_code = (EditText) findViewById(R.id.et_verify_code_phone);
        et_verify_code = (EditText) findViewById(R.id.et_phone);


        btn_next_phonebind = (Button) findViewById(R.id.btn_next_phonebind);
        btn_next_phonebind.setOnClickListener(new ClickEvent());
    }

    @Override
    public void gainDatas() {

    }

    /**
     * 点击事件
     */

    private class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Clicks that come too quickly after the last one are dropped, which keeps a double
            // tap from sending two requests or starting the timer twice.
            if (DoubleClickListener.isFastDoubleClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.layoutbuttonback:
                    method_back();
                    break;
                case R.id.top_bar_back:
                    method_back();
                    break;

                case R.id.btn_get_verify_code_again_phone:

                    // Repeats the three phone checks before touching the timer, so invalid input
                    // never locks the button.
                    if (et_phone_code != null) {
                        String phone = et_phone_code.getText().toString().trim();

                        if (TextUtils.isEmpty(phone)) {

                            showErrorDialogSingle("手机号码不能为空");
                            return;

                        }
                        if (!CommUtils.isMobileNumber(phone)) {
                            showErrorDialogSingle("电话格式不对");
                            return;
                        }
                        //判断是不是手机号
                        if (!CommUtils.isMobileNO(phone)) {
                            showErrorDialogSingle("请输入有效手机号");
                            return;
                        }

                        // The network is checked here as well as in getSecurityCode, so when
                        // offline the timer never starts and a toast is shown instead of a dialog.
                        if (CommUtils.isNetworkAvailable(PasswordPhoneBingActivity.this)) {
                            if (downTimer != null) {

                                // The timer starts and the button is disabled before the request
                                // goes out, so it stays locked while the code is being sent; the
                                // failure callbacks unlock it through buttonAgain.
                                downTimer.start();
                                btn_get_verify_code_again.setEnabled(false);
                                getSecurityCode();

                            }
                        } else {
                            CommUtils.displayToastShort(PasswordPhoneBingActivity.this, PasswordPhoneBingActivity.this.getResources().getString(R.string.networkfail));

                        }
                    }

                    break;

                // The next button submits phone and code through method_bindPhone, which runs its
                // own checks.
                case R.id.btn_next_phonebind:
                    method_bindPhone();
                    break;

            }

        }

    }
}
