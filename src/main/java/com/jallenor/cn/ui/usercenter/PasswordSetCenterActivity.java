/*
 * Runs a screen where the user enters a phone number, asks for a verification code, and sets a new
 * password typed twice. Tapping the code button checks the phone number, starts a 60-second
 * countdown that keeps the button disabled, and sends a GET whose URL ends in that number. If the
 * request fails, or the reply code is not 200, the countdown is cancelled and the button is
 * enabled again. The submit button checks all four fields, MD5-hashes the password and posts it
 * with the code; a 200 reply marks the session as logged in, stores the user details and opens the
 * home tab screen. Every error prompt goes through one shared dialog field.
 */
package com.jallenor.cn.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.LoginTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.EncryptUtils;
import com.jallenor.cn.utils.LimitCharLengthFilter;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 找回并操作设置新的密码
 */
public class PasswordSetCenterActivity extends ErrorActivity {


    /**
     * All view fields are bound in initViews, which onCreate calls before any click can arrive;
     * the click and request code reads them without null checks in most places.
     */
    private Button btn_next_setpassword, btn_get_verify_code_again;
    //忘记密码的电话
    private EditText et_phone_codeInput;
    //输入验证码
    private EditText et_verify_code;
    //输入新密码
    private EditText edittextPasswordInput;

    //确认密码
    private EditText edittextPasswordConfirm;
    //会话
    private Session mSession;

    /**
     * Holds the error dialog now on screen so that showErrorDialogSet can close it before opening
     * the next one; it is null when no dialog is held.
     */
    private MessagDialogNew messageDialogErrorSet;

    /**
     * Runs for 60000 ms and ticks every 1000 ms. It is started by the code-button click and
     * stopped by buttonAgain or onDestroy. Only onFinish and buttonAgain enable the button again,
     * so it stays disabled for the whole countdown unless a request fails.
     */
    CountDownTimer downTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (btn_get_verify_code_again != null) {

                // Integer division cuts off the fraction, so a millisUntilFinished of 42500 shows
                // 42 seconds and 59999 shows 59.
                btn_get_verify_code_again.setText("剩余" + millisUntilFinished / 1000 + "秒");

            }

        }

        @Override
        public void onFinish() {
            if (btn_get_verify_code_again != null) {
                btn_get_verify_code_again.setEnabled(true);
                btn_get_verify_code_again.setText("重新获取");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initTopBar and initViews, because both look up views by
        // id. mSession is read only later, inside the submit request's success callback.
        setContentView(R.layout.passwordsetcenteractivity);
        initTopBar();
        initViews();
        mSession = Session.get(this);

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from touching the button of an
        // activity that is being destroyed.
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }

    /***
     * 停止倒计时
     */
    private void buttonAgain() {
        // Called from the code request's failure paths. It stops the countdown and restores the
        // button label right away instead of waiting for onFinish.
        if (downTimer != null) {
            downTimer.cancel();
            btn_get_verify_code_again.setEnabled(true);
            btn_get_verify_code_again.setText("重新获取");
        }
    }

    /***
     * 初始化标题栏
     */
    private void initTopBar() {
        String navTitle = "设置密码";
        // The visibility array uses 0, which is View.VISIBLE, for the back image and the title,
        // and View.GONE for the right-hand button, so only back and title show.
        TopBar.createTopBar(this,
                new View[]{findViewById(R.id.top_bar_back), findViewById(R.id.top_bar_titlemiddle),
                        findViewById(R.id.buttonRight)}, new int[]{0, 0, View.GONE}, navTitle);
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        // The surrounding layout and the back image both lead to method_back, so a tap on either
        // one hides the keyboard and closes the screen.
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }


    /**
     * One listener class serves every button and picks its action from the clicked view's id. Each
     * view gets its own instance, but the class keeps no state, so the instances behave the same.
     */
    private class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            //防止快速重复点击
            if (DoubleClickListener.isFastDoubleClick()) {
                // The fast-click guard runs before the switch, so a quick second tap on any button
                // is dropped.
                return;
            }

            switch (view.getId()) {
                case R.id.layoutbuttonback:
                    method_back();

                    break;
                case R.id.top_bar_back:
                    method_back();
                    break;
                // The phone number passes three checks in turn: not empty, then isMobileNumber,
                // then isMobileNO; the first one that fails shows its dialog and stops. The timer
                // is started and the button disabled before the request goes out, so further taps
                // cannot send more code requests while the countdown runs.
                case R.id.btn_get_verify_code_again_settting:
                    if (et_phone_codeInput != null) {
                        String phone = et_phone_codeInput.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            showErrorDialogSet("手机号码不能为空");
                            return;
                        }
                        if (!CommUtils.isMobileNumber(phone)) {
                            showErrorDialogSet("电话格式不对");
                            return;
                        }
                        if (!CommUtils.isMobileNO(phone)) {
                            showErrorDialogSet("请输入有效手机号");
                            return;
                        }
                        //先判断网络状况
                        if (CommUtils.isNetworkAvailable(PasswordSetCenterActivity.this)) {

                            if (downTimer != null) {
                                downTimer.start();
                                btn_get_verify_code_again.setEnabled(false);
                                //开启获取数据的请求
                                forgotCode();
                            }

                        } else {
                            //没有网络时提示
                            CommUtils.displayToastShort(PasswordSetCenterActivity.this, getResources().getString(R.string.networkfail));
                        }
                    }

                    break;
                // The keyboard is hidden for all four fields; method_forgotPassword then checks
                // the input and sends the request.
                case R.id.btn_next_setpassword:
                    //设置新的密码

                    hideIM();

                    method_forgotPassword();

                    break;
                default:
                    break;
            }

        }

        private void method_back() {
            hideIM();
            finish();
        }
    }

    /**
     * Each field is checked on its own before the keyboard is hidden from it.
     */
    private void hideIM() {

        if (et_phone_codeInput != null) {
            CommUtils.hideIM(PasswordSetCenterActivity.this, et_phone_codeInput);
        }
        if (et_verify_code != null) {
            CommUtils.hideIM(PasswordSetCenterActivity.this, et_verify_code);
        }
        if (edittextPasswordInput != null) {
            CommUtils.hideIM(PasswordSetCenterActivity.this, edittextPasswordInput);
        }
        if (edittextPasswordConfirm != null) {
            CommUtils.hideIM(PasswordSetCenterActivity.this, edittextPasswordConfirm);
        }
    }


    /***
     * 重新获取验证码的请求
     */
    private void forgotCode() {

        // The network and phone checks from the click handler run again here. When there is no
        // network, the dialog shows instead of a toast.
        if (CommUtils.isNetworkAvailable(PasswordSetCenterActivity.this)) {

            String phone = et_phone_codeInput.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {
                showErrorDialogSet("电话号码不能为空");
                return;
            }

            if (!CommUtils.isMobileNumber(phone)) {
                showErrorDialogSet("电话格式不对");

                return;

            }
            if (!CommUtils.isMobileNO(phone)) {
                showErrorDialogSet("请输入有效手机号");
            }

            // The URL is the forgotCode base path followed by "/3/" and the trimmed phone number,
            // so a phone value P gives base + "/3/" + P.
            String requestUrl = Constants.getInstance().forgotCode() + "/3" + "/" + phone;
            // The waiting dialog opens before the request is sent. Every callback below closes it
            // with checkDialog before doing anything else.
            final ProgressHUD progressHUD = CommUtils.waitingDialog(PasswordSetCenterActivity.this);
            final long timeStart = System.currentTimeMillis();
            HttpUtil.sendNoParamsGet(PasswordSetCenterActivity.this, requestUrl, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // This is the failure whose body is plain text, not JSON. It shows the generic
                    // network-failure toast and calls buttonAgain so the user can ask for a code
                    // again.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommUtils.checkDialog(PasswordSetCenterActivity.this, progressHUD);
                    CommUtils.displayToastShort(PasswordSetCenterActivity.this, getResources().getString(R.string.networkfail));
                    //停止倒计时
                    buttonAgain();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommUtils.checkDialog(PasswordSetCenterActivity.this, progressHUD);
                    CommUtils.OnFailure(PasswordSetCenterActivity.this, PasswordSetCenterActivity.this, statusCode, errorResponse, 1, 223, "目前暂无数据");
                    CommUtils.timeOutHandler(PasswordSetCenterActivity.this, timeStart);
                    //服务器错误
                    CommUtils.OnFailFiveHundred(PasswordSetCenterActivity.this, statusCode);
                    //停止倒计时
                    buttonAgain();
                }

                // The only action after a successful request is for a non-200 code: the server's
                // error text is shown as a toast and the countdown is cancelled. On code 200 the
                // countdown keeps running and the button stays disabled until it ends.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    CommUtils.checkDialog(PasswordSetCenterActivity.this, progressHUD);
                    if (response != null) {
                        // If the reply is missing, or the parse returns null, nothing happens
                        // after the waiting dialog closes.
                        SingleObjectTools singleTools = SingleObjectTools.getSingleObject(response.toString());
                        if (singleTools != null) {
                            String errorMessage = singleTools.getError();
                            String sucessCode = singleTools.getCode();
                            if (!TextUtils.equals(sucessCode, "200")) {
                                CommUtils.displayToastShort(PasswordSetCenterActivity.this, errorMessage);
                                //停止倒计时
                                buttonAgain();
                            }
                        }
                    }

                }
            });

        } else {
            showErrorDialogSet(getResources().getString(R.string.nonewwork));
        }

    }


    /****
     * 显示dialog错误提示
     */
    private void showErrorDialogSet(String message) {

        // The previous dialog is closed first, so the field only ever refers to the dialog that is
        // showing now.
        dissMissDialogOut();
        messageDialogErrorSet = new MessagDialogNew(PasswordSetCenterActivity.this, message, 0, false, false);
        messageDialogErrorSet.show();
    }


    private void dissMissDialogOut() {
        if (messageDialogErrorSet != null) {
            if (messageDialogErrorSet.isShowing()) {
                messageDialogErrorSet.dismiss();
                messageDialogErrorSet.cancel();
            }
            // The reference is cleared even when the dialog was no longer showing, so the next
            // call never reuses an old dialog.
            messageDialogErrorSet = null;
        }
    }


    /***
     * 忘记密码
     */
    private void method_forgotPassword() {

        // The phone and code are trimmed but the passwords are not, so spaces at either end count
        // toward a password's length and toward the equality check.
        String phone = et_phone_codeInput.getText().toString().trim();


        String code = et_verify_code.getText().toString().trim();

        String edittextPsd = edittextPasswordInput.getText().toString();

        String edittextPsdConfirm = edittextPasswordConfirm.getText().toString();

        // The checks run in order: phone, code, both passwords, equality, then length. The first
        // check that fails shows its message and returns without sending anything.
        if (TextUtils.isEmpty(phone)) {
            showErrorDialogSet("手机号码不能为空");
            return;
        }
        if (!CommUtils.isMobileNumber(phone)) {
            showErrorDialogSet("电话格式不对");
            return;
        }

        if (!CommUtils.isMobileNO(phone)) {
            showErrorDialogSet("请输入有效手机号");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showErrorDialogSet("请输入验证码");
            return;
        }

        if (TextUtils.isEmpty(edittextPsd)) {
            showErrorDialogSet("请输入新密码");
            return;
        }


        if (TextUtils.isEmpty(edittextPsdConfirm)) {
            showErrorDialogSet("请再次输入您的密码");
            return;
        }
        if (!TextUtils.equals(edittextPsd, edittextPsdConfirm)) {
            showErrorDialogSet("您的密码不一致");
            return;

        }

        // Length is checked after equality, so both entries are already the same. For example
        // "abc12" is 5 characters and is rejected; "abc123" is 6 and passes.
        if (edittextPsd.length() < 6) {
            showErrorDialogSet("密码不能少于6个字符长度");
            return;
        }

        if (edittextPsdConfirm.length() < 6) {
            showErrorDialogSet("密码不能少于6个字符长度");
            return;
        }

        //开启登陆的请求
        String psdLast = EncryptUtils.encryptMD5ToString(edittextPsd);
        // The body holds only the verification code under "code" and the MD5 hash of the new
        // password under "password".
        String requestUrl = Constants.getInstance().forgotPassword();
        Map<String, String> jsonObj = new HashMap<>();
        jsonObj.put("code", code);
        jsonObj.put("password", psdLast);
        method_passwordLogic(requestUrl, jsonObj);


    }

    /***
     * 开启设置登录的请求
     *
     * @param requestUrl
     * @param jsonObj
     */
    private void method_passwordLogic(String requestUrl, Map<String, String> jsonObj) {
        // The request opens its own waiting dialog, and every callback closes it. timeStart lets
        // the JSON-failure path measure how long the request took.
        final ProgressHUD progressHUD = CommUtils.waitingDialog(PasswordSetCenterActivity.this);
        final long timeStart = System.currentTimeMillis();
        HttpUtil.sendJsonParamString(PasswordSetCenterActivity.this, requestUrl, jsonObj, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                CommUtils.checkDialog(PasswordSetCenterActivity.this, progressHUD);
                CommUtils.displayToastShort(PasswordSetCenterActivity.this, getResources().getString(R.string.networkfail));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                CommUtils.checkDialog(PasswordSetCenterActivity.this, progressHUD);
                // A 400 reply with a body that parses uses the server's error text. Any other case
                // uses the generic network-failure string; for example, a 500 reply with a JSON
                // body shows the generic toast.
                if (errorResponse != null) {
                    String errorMessage = null;
                    if (statusCode == 400) {
                        SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
                        if (singleObjectTools != null) {
                            //处理错误详细的信息提示
                            errorMessage = singleObjectTools.getError();
                        }
                    }
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getResources().getString(R.string.networkfail);
                    }
                    CommUtils.displayToastShort(PasswordSetCenterActivity.this, errorMessage);
                } else {

                    CommUtils.displayToastShort(PasswordSetCenterActivity.this, getResources().getString(R.string.networkfail));
                }
                // If the time since the request started is longer than the HTTP client's connect
                // timeout, a second timeout toast is shown after the error toast.
                long timeEnd = System.currentTimeMillis();
                long timeBetween = timeEnd - timeStart;
                if (timeBetween > HttpUtil.getClient().getConnectTimeout()) {
                    CommUtils.displayToastShort(PasswordSetCenterActivity.this, getResources().getString(R.string.timeoutstring));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                CommUtils.checkDialog(PasswordSetCenterActivity.this, progressHUD);
                //直接登录成功
                if (response != null) {
                    // Only a parsed reply with code "200" goes on. The login flag is set first;
                    // then each of user name, customer id and phone is stored only when it is not
                    // empty, so an empty field leaves the session's old value in place.
                    LoginTools loginTools = LoginTools.getLoginData(response.toString());
                    if (loginTools != null) {
                        String sucessCode = loginTools.getCode();
                        if (TextUtils.equals(sucessCode, "200")) {
                            mSession.setLogin(true);
                            CommUtils.displayToastShort(PasswordSetCenterActivity.this, "登陆成功");
                            //登陆成功后
                            LoginTools.LoginBean loginBean = loginTools.getData();
                            String userNameCurrent = loginBean.getLoginName();
                            String customerIdCurrent = loginBean.getCustomerId();
                            String userPhoneCurrent = loginBean.getPhone();
                            if (!TextUtils.isEmpty(userNameCurrent)) {
                                mSession.setUsername(userNameCurrent);
                            }
                            if (!TextUtils.isEmpty(customerIdCurrent)) {
                                mSession.setCustomerId(customerIdCurrent);
                            }

                            if (!TextUtils.isEmpty(userPhoneCurrent)) {
                                mSession.setUserPhone(userPhoneCurrent);
                            }

                            // The home tab screen is opened with the integer extra "loginkey" set
                            // to 252. This screen then finishes unless it is already finishing.
                            Intent intentToHome = new Intent();
                            intentToHome.setClass(PasswordSetCenterActivity.this, HomeTabActivity.class);
                            intentToHome.putExtra("loginkey", 252);
                            startActivity(intentToHome);
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }

                }
            }
        });

    }


    /***
     * 空白处重新请求数据的界面
     *
     * @param view
     */
    @Override
    public void onClickNodata(View view) {

    }

    /**
     * The phone field is bound to id et_verify_code_setting and the code field to
     * et_retrieve_setting. Both password fields share one filter array, which holds a
     * LimitCharLengthFilter built with 16.
     */
    @Override
    public void initViews() {

        et_phone_codeInput = (EditText) findViewById(R.id.et_verify_code_setting);
        btn_get_verify_code_again = (Button) findViewById(R.id.btn_get_verify_code_again_settting);
        btn_get_verify_code_again.setOnClickListener(new ClickEvent());
        et_verify_code = (EditText) findViewById(R.id.et_retrieve_setting);

        InputFilter[] filters = {new LimitCharLengthFilter(16, getApplicationContext())};
        edittextPasswordInput = (EditText) findViewById(R.id.edittext_passwordcur);
        edittextPasswordInput.setFilters(filters);
        edittextPasswordConfirm = (EditText) findViewById(R.id.edittextpasswordconfirm);
        edittextPasswordConfirm.setFilters(filters);
        btn_next_setpassword = (Button) findViewById(R.id.btn_next_setpassword);
        btn_next_setpassword.setOnClickListener(new ClickEvent());
    }


    /**
     * Sends a GET to the checkCode path with no waiting dialog. Each callback only calls its super
     * method, and the branch for code 200 is empty, so the reply changes nothing on screen.
     */
    @Override
    public void gainDatas() {
        //获取验证码的请求  停用等待状态
        String requestUrl = Constants.getInstance().checkCode();


        HttpUtil.sendNoParamsGet(PasswordSetCenterActivity.this, requestUrl, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
                    if (singleObjectTools != null) {

                        String code = singleObjectTools.getCode();
                        if (TextUtils.equals(code, "200")) {

                        }
                    }

                }
            }
        });
    }
}
