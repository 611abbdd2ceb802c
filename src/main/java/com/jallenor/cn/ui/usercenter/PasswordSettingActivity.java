/*
 * Lets a user who arrives with a phone code set a new password, then logs them in when the server
 * accepts it. onCreate reads "phonecode" from the intent extras, builds the top bar and inputs,
 * and sends a GET whose reply gainDatas stores in checkCode. The submit tap goes through
 * ClickEvent to method_forgotPassword, which checks both inputs locally and shows the first
 * problem in one reusable dialog. Only valid input reaches method_passwordLogic, which posts the
 * phone code and the converted password. On a "200" reply it marks the Session logged in, copies
 * the user fields into it and opens HomeTabActivity.
 */
package com.jallenor.cn.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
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
 * 设置密码
 */
public class PasswordSettingActivity extends ErrorActivity {
    /**
     * Both inputs are assigned in initViews and read on submit; the back handler null-checks them
     * before hiding the keyboard.
     */
    private EditText edittextPassword;
    private EditText edittextPasswordConfirm;
    private Button btn_next_setpassword;
    private Session mSession;
    /**
     * Stays "" when the intent has no extras. If getString returns null, method_forgotPassword
     * still returns before any request, because TextUtils.isEmpty treats null and "" alike.
     */
    private String phoneCode = "";
    /**
     * Written only from gainDatas' success callback when the reply code is "200"; otherwise it
     * keeps "".
     */
    private String checkCode = "";

    /**
     * Holds at most one error dialog, because showErrorDialogSet closes the previous one before it
     * creates the next.
     */
    private MessagDialogNew messageDialogErrorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras, so the guard leaves phoneCode
        // at "".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phoneCode = bundle.getString("phonecode");
        }
        // Must run before initTopBar and initViews, which look up views in this layout.
        setContentView(R.layout.passwordsettingactivity);
        initTopBar();
        initViews();
        // Must be set before a submit can succeed, since the success callback writes the login
        // state and user fields into mSession.
        mSession = Session.get(this);
        gainDatas();
    }

    /**
     * 初始化topBar
     */
    private void initTopBar() {
        String navTitle = "设置密码";
        // TopBar
        TopBar.createTopBar(
                this,
                new View[]{findViewById(R.id.top_bar_back),
                        findViewById(R.id.top_bar_titlemiddle),
                        findViewById(R.id.buttonRight)}, new int[]{0, 0, 8},
                navTitle);
        // The same top_bar_back view passed to TopBar is fetched again here so its background can
        // be replaced with the back arrow drawable.
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.back));
        // 监听父类下面的两个控件
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        // Each back control gets its own ClickEvent instance; the class holds no state, so
        // separate instances behave the same.
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());

    }

    /**
     * One listener for the two back controls and the submit button, dispatching on view id; an id
     * not listed falls through with no action.
     */
    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 快速双击防止
            if (DoubleClickListener.isFastDoubleClick()) {
                // A tap inside DoubleClickListener's fast double-click window is dropped before
                // the switch, so a rapid second tap on submit does not start another request.
                return;
            }
            switch (view.getId()) {
                // 标题下面左返回键
                case R.id.layoutbuttonback:
                    method_back();
                    break;
                // 标题上面左返回键
                case R.id.top_bar_back:
                    method_back();
                    break;
                case R.id.btn_next_setpassword:
                    // Passes the phoneCode field, so the parameter and the field used inside
                    // method_forgotPassword hold the same value.
                    method_forgotPassword(phoneCode);
                    break;
            }
        }

        /***
         * 返回
         */
        private void method_back() {
            // Hides the soft keyboard for each input before finish; the null checks skip any input
            // that has not been assigned.
            if (edittextPassword != null) {
                CommUtils.hideIM(PasswordSettingActivity.this,
                        edittextPassword);
            }
            if (edittextPasswordConfirm != null) {
                CommUtils.hideIM(PasswordSettingActivity.this,
                        edittextPasswordConfirm);
            }
            finish();
        }
    }

    /**
     * 极速寻回
     */
    private void method_textFroget() {
        // Opens PasswordRetrieveActivity with the extra "extra_isjumpfromfrogetpsd" set to 1, for
        // that screen to read.
        Intent intent = new Intent();
        intent.setClass(this, PasswordRetrieveActivity.class);
        intent.putExtra("extra_isjumpfromfrogetpsd", 1);
        startActivity(intent);
    }

    /**
     * 弹出dialog
     *
     * @param errorMessage
     */
    private void showErrorDialogSet(String errorMessage) {
        // Closing the old dialog first means a second validation error replaces the first instead
        // of stacking another window.
        dissMissDialogOut();
        messageDialogErrorSet = new MessagDialogNew(
                PasswordSettingActivity.this, errorMessage, 0, false, false);
        messageDialogErrorSet.show();
    }

    /**
     * 关闭dialog
     */
    private void dissMissDialogOut() {
        if (messageDialogErrorSet != null) {
            if (messageDialogErrorSet.isShowing()) {
                messageDialogErrorSet.dismiss();
                messageDialogErrorSet.cancel();
            }
            // The reference is cleared even when the dialog was already hidden, so the next
            // showErrorDialogSet starts fresh.
            messageDialogErrorSet = null;
        }
    }

    /**
     * 忘记密码
     *
     * @param phoneCodeFlag
     */
    private void method_forgotPassword(String phoneCodeFlag) {
        // The checks below run in a fixed order and stop at the first failure, so the user sees
        // one message at a time: empty first box, empty second box, mismatch, then length. For
        // example, "abc" typed in both boxes passes the first three checks and stops at the
        // six-character check.
        String edittextPsd = edittextPassword.getText()
                .toString();
        String edittextPsdConfirm = edittextPasswordConfirm
                .getText().toString();
        // 判断密码有效性

        if (TextUtils.isEmpty(edittextPsd)) {
            showErrorDialogSet("请输入您的密码");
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
        if (edittextPsd.length() < 6) {
            showErrorDialogSet("密码不能少于6个字符长度");
            return;
        }
        if (edittextPsdConfirm.length() < 6) {
            showErrorDialogSet("密码不能少于6个字符长度");
            return;
        }

        // An empty phone code ends the submit silently, with no dialog and no request.
        if (TextUtils.isEmpty(phoneCodeFlag)) {
            return;
        }
        // 向服务器提交数据
        String psdLast = EncryptUtils.encryptMD5ToString(edittextPsd);
        String requestUrl = Constants.getInstance().forgotPassword();
        // The body has two keys, "code" and "password", and is sent to the URL from
        // Constants.forgotPassword().
        Map<String, String> jsonObj = new HashMap<String, String>();
        jsonObj.put("code", phoneCode);
        jsonObj.put("password", psdLast);
        method_passwordLogic(requestUrl, jsonObj);
    }

    /*************************************************************************
     * 密码提交处理
     *************************************************************************/
    private void method_passwordLogic(String requestUrl,
                                      Map<String, String> jsonObj) {
        // 开启进度dialog
        final ProgressHUD progressHUD = CommUtils
                .waitingDialog(PasswordSettingActivity.this);
        // Recorded just before sending so the JSON failure callback can measure how long the
        // request took.
        final long timeStart = System.currentTimeMillis();
        // Each of the three overridden callbacks closes progressHUD through CommUtils.checkDialog
        // before doing anything else, so the spinner does not stay up on these paths.
        HttpUtil.sendJsonParamString(this, requestUrl, jsonObj,
                new JsonHttpResponseHandler("utf-8") {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // This overload receives the reply as raw text and always shows the
                        // generic network failure toast, whatever the status.
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        // 关闭进度dialog
                        CommUtils.checkDialog(PasswordSettingActivity.this,
                                progressHUD);
                        CommUtils.displayToastShort(
                                PasswordSettingActivity.this,
                                PasswordSettingActivity.this
                                        .getResources().getString(
                                                R.string.networkfail));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // 关闭进度dialog
                        CommUtils.checkDialog(PasswordSettingActivity.this,
                                progressHUD);
                        // A JSON error body produces a toast only when the status is 400, its code
                        // is "-100" and its error text is non-empty; any other status or code
                        // closes the spinner with no message. With no body, the generic network
                        // failure toast appears instead.
                        if (errorResponse != null) {
                            if (statusCode == 400) {
                                SingleObjectTools singleObjectTools = SingleObjectTools
                                        .getSingleObject(errorResponse.toString());
                                if (singleObjectTools != null) {
                                    String errorMessage = singleObjectTools
                                            .getError();
                                    if (TextUtils.equals(
                                            singleObjectTools.getCode(), "-100")) {
                                        if (!TextUtils.isEmpty(errorMessage)) {
                                            CommUtils.displayToastShort(
                                                    PasswordSettingActivity.this,
                                                    errorMessage);
                                        }
                                    }
                                }
                            }
                        } else {
                            CommUtils.displayToastShort(
                                    PasswordSettingActivity.this,
                                    PasswordSettingActivity.this.getResources()
                                            .getString(R.string.networkfail));
                        }
                        // 超时设置
                        long timeEnd = System.currentTimeMillis();
                        // This toast is added to any message above when the wait exceeded the
                        // client's connect timeout. For example, with a 10000 ms timeout, a
                        // failure 12000 ms after timeStart adds it, while one after 3000 ms does
                        // not.
                        long timeBetween = timeEnd - timeStart;
                        if (timeBetween > HttpUtil.getClient()
                                .getConnectTimeout()) {
                            // 超时显示
                            CommUtils.displayToastShort(
                                    PasswordSettingActivity.this,
                                    PasswordSettingActivity.this.getResources()
                                            .getString(R.string.timeoutstring));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // 关闭进度dialog
                        CommUtils.checkDialog(PasswordSettingActivity.this,
                                progressHUD);
                        // A "200" code logs the user in. Any other code shows the server's error
                        // text if there is any. A null reply or a null parse result does nothing
                        // beyond closing the spinner.
                        if (response != null) {
                            LoginTools loginTools = LoginTools
                                    .getLoginData(response.toString());
                            if (loginTools != null) {
                                String errorMessage = loginTools.getError();
                                if (TextUtils.equals(loginTools.getCode(), "200")) {
                                    // The login flag is set before the user fields are copied, so
                                    // it is set even when the reply carries empty fields.
                                    mSession.setLogin(true);
                                    CommUtils.displayToastShort(
                                            PasswordSettingActivity.this,
                                            "登陆成功");
                                    LoginTools.LoginBean loginBean = loginTools.getData();
                                    String userNameCurrent = loginBean.getLoginName();
                                    String customerIdCurrent = loginBean.getCustomerId();
                                    String userPhoneCurrent = loginBean.getPhone();
                                    // Name, customer id and phone are each stored only when
                                    // non-empty, so an empty value keeps whatever the Session
                                    // already held.
                                    if (!TextUtils.isEmpty(userNameCurrent)) {
                                        mSession.setUsername(userNameCurrent);
                                    }
                                    if (!TextUtils.isEmpty(customerIdCurrent)) {
                                        mSession.setCustomerId(customerIdCurrent);
                                    }
                                    if (!TextUtils.isEmpty(userPhoneCurrent)) {
                                        mSession.setUserPhone(userPhoneCurrent);
                                    }
                                    Intent intentToHome = new Intent();
                                    intentToHome.setClass(PasswordSettingActivity.this, HomeTabActivity.class);
                                    // The next screen is started before finishing, and the
                                    // isFinishing check avoids a second finish if the activity is
                                    // already closing.
                                    intentToHome.putExtra("loginkey", 252);
                                    startActivity(intentToHome);
                                    if (!PasswordSettingActivity.this.isFinishing()) {
                                        finish();
                                    }
                                } else if (!TextUtils.isEmpty(errorMessage)) {
                                    CommUtils.displayToastShort(
                                            PasswordSettingActivity.this,
                                            errorMessage);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Left empty, so ErrorActivity's no-data tap does nothing on this screen.
     */
    @Override
    public void onClickNodata(View v) {
    }

    @Override
    public void initViews() {
        // 密码长度控制
        InputFilter[] filters = {new LimitCharLengthFilter(16,
                getApplicationContext())};
        edittextPassword = (EditText) findViewById(R.id.edittext_passwordcur);
        edittextPassword.setFilters(filters);
        edittextPasswordConfirm = (EditText) findViewById(R.id.edittextpasswordconfirm);
        edittextPasswordConfirm.setFilters(filters);
        btn_next_setpassword = (Button) findViewById(R.id.btn_next_setpassword);
        // The submit button goes through ClickEvent, so it gets the same fast double-click guard
        // as the back controls.
        btn_next_setpassword.setOnClickListener(new ClickEvent());
    }

    @Override
    public void gainDatas() {
        String requestUrl = Constants.getInstance().checkCode();
        // A request with no parameters. Both failure callbacks only call super, so a failed fetch
        // leaves checkCode at "" and shows nothing.
        HttpUtil.sendNoParamsGet(this, requestUrl,
                new JsonHttpResponseHandler("utf-8") {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            SingleObjectTools singleObjectTools = SingleObjectTools
                                    .getSingleObject(response.toString());
                            if (singleObjectTools != null) {
                                if (TextUtils.equals(singleObjectTools.getCode(),
                                        "200")) {
                                    checkCode = singleObjectTools.getData();
                                }
                            }
                        }
                    }
                });
    }
}
