/*
 * Runs a phone-number and verification-code login screen that also offers social-platform sign-in
 * and, when the server asks for it, a bind-phone step. Social icon taps and LoginBus messages
 * start a platform authorization through UMShareAPI. authListener turns the returned user data
 * into a request map for loginCommon, and the code-login and bind paths use loginCommon too. By
 * response code, loginCommon either completes login in method_loginLogic, switches to the bind
 * panel through closePanel, or shows the server error. isBindPhone is the shared stage flag that
 * decides which endpoint the confirm button posts to and what back does. method_loginLogic stores
 * the user in Session, registers the push device token, and then finishes or redirects according
 * to login_index_flag from the launching intent.
 */
package com.jallenor.cn.ui.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.LoginBus;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.LoginTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 描述：验证码登录|第三方登录|绑定手机
 * <p/>
 */
public class LoginActivity extends ErrorActivity {

    /**
     * Assigned in initTopBar, which must run before initViews because showPanel writes the title
     * through this field.
     */
    private TextView textTitle;
    /**
     * Doubles as the countdown display: it is disabled and relabelled while downTimer runs, and
     * re-enabled by onFinish or buttonAgain.
     */
    private Button btn_get_verify_code_again;
    private Button btn_next;
    /**
     * Holds the phone number that getSecurityCode, saveCustomerRegister and the send-code click
     * read.
     */
    private EditText et_phone_code;
    /**
     * Holds the verification code typed by the user, which saveCustomerRegister sends as "code".
     */
    private EditText et_verify_code;
    /**
     * Progress dialog for platform authorization, shown in authListener.onStart and closed in
     * every other authListener callback; created in onCreate before any authorization can start.
     */
    private ProgressDialog dialogListener;
    /**
     * At most one error dialog exists at a time, because showErrorDialogSingle dismisses and drops
     * the previous one before creating a new one.
     */
    private MessagDialogNew messageDialogErrorSingle;
    private Session mSession;
    private Bundle bundleFrom;
    /**
     * Defaults to 0 when the intent has no extras or no "extra_login_index_flag";
     * method_loginLogic and method_back choose their navigation by this value.
     */
    int login_index_flag;
    private RelativeLayout layoutcodelogin;
    /**
     * Read by method_back2 to decide what back does, and passed to saveCustomerRegister to pick
     * the endpoint.
     */
    private int isBindPhone = 0;//0表示登录阶段，1表示绑定手机

    /**
     * Counts down 60000 ms in 1000 ms steps; the label uses integer seconds, so 45000 ms left
     * shows 剩余45秒 and 44999 ms shows 剩余44秒.
     */
    CountDownTimer downTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The timer can tick before or after the views are bound, so the button is checked
            // before use.
            if (btn_get_verify_code_again != null) {
                btn_get_verify_code_again.setText("剩余" + millisUntilFinished / 1000 + "秒");
            }
        }

        @Override
        public void onFinish() {
            // Finishing re-enables the button so the user can ask for a new code once the 60
            // seconds are over.
            if (btn_get_verify_code_again != null) {
                btn_get_verify_code_again.setEnabled(true);
                btn_get_verify_code_again.setText("重新获取");
            }
        }
    };
    private PushAgent mPushAgent;
    /**
     * Stays null until onCreate, which is why onSaveInstanceState and onDestroy check it before
     * use.
     */
    private UMShareAPI mShareAPI = null;
    /**
     * Kept so onDestroy can unsubscribe, stopping bus messages from reaching this screen after it
     * is destroyed.
     */
    private Subscription subscriptionLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to be called before setContentView adds content, so this call has to
        // stay ahead of it.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);//去除标题
        bundleFrom = getIntent().getExtras();
        if (bundleFrom != null) {
            // Only this key is read; without extras the flag keeps its default of 0, which
            // method_loginLogic treats as "open HomeTabActivity".
            login_index_flag = bundleFrom.getInt("extra_login_index_flag", 0);
        }
        mSession = Session.get(this);
        dialogListener = new ProgressDialog(this);
        setContentView(R.layout.activity_login);
        // initTopBar sets textTitle, and initViews calls showPanel, which writes to it, so these
        // two calls cannot be swapped.
        initTopBar();
        initViews();
        mShareAPI = UMShareAPI.get(getApplicationContext());
        mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.onAppStart();
        // Lets other screens drive this one: message 285 carries a LoginTools and completes login
        // directly, while 286, 287 and 288 start QQ, SINA and WEIXIN authorization; any other
        // value or a null message is ignored.
        subscriptionLogin = RxBus.getInstance().toObserverable(LoginBus.class).subscribe(new Action1<LoginBus>() {
            @Override
            public void call(LoginBus loginBus) {
                if (loginBus != null) {
                    int actionFlag = loginBus.getMsg();
                    if (actionFlag == 285) {
                        method_loginLogic(loginBus.getLoginTools());
                    } else if (actionFlag == 286) {
                        loginQQ();
                    } else if (actionFlag == 287) {
                        loginSina();
                    } else if (actionFlag == 288) {
                        loginWechart();
                    }
                }
            }
        });
    }

    //初始化头部
    private void initTopBar() {
        String navTitle = "验证手机";
        // The right-hand top bar button is hidden; only back and the middle title are shown.
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_back), findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight)}, new int[]{View.VISIBLE, View.VISIBLE, View.GONE}, navTitle);
        textTitle = (TextView) findViewById(R.id.top_bar_titlemiddle);
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        // Both the back layout and the back icon route through ClickEvent to method_back2, so they
        // behave like the system back key.
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }

    /**
     * In the bind stage, back returns to the login panel instead of leaving; in the login stage it
     * leaves through method_back.
     */
    private void method_back2() {
        if (isBindPhone == 1) {//绑定
            showPanel();
        } else {//登录
            method_back();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to mShareAPI is what lets a platform authorization that returns
        // through another app reach authListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 社交平台登录成功后的回调
     *
     * @param actionFlag
     * @param data
     */
    private void method_socialLogin(int actionFlag, Map<String, String> data) {
        // Flags come from authListener.onComplete: 2 for QQ, 1 for WEIXIN, 0 for SINA; any other
        // flag sends nothing. Each branch sends the same ten keys to the socialLogin endpoint, and
        // keys missing from data become null values in the HashMap.
        if (actionFlag == 2) {//QQ
            String accessToken = data.get("accessToken");
            String avatar = data.get("iconurl");
            String expiresIn = data.get("expiration");
            String nick = data.get("name");
            String openid = data.get("openid");
            // platform is fixed at "1" in every social request, while socialPlatform repeats the
            // flag as a string.
            String platform = "1";
            // The QQ request sends empty strings for refreshToken and sex instead of reading them
            // from data.
            String refreshToken = "";
            String sex = "";
            String socialPlatform = "2";
            String uid = data.get("uid");
            Map<String, String> jsonObj = new HashMap<String, String>();
            jsonObj.put("accessToken", accessToken);
            jsonObj.put("avatar", avatar);
            jsonObj.put("expiresIn", expiresIn);
            jsonObj.put("nick", nick);
            jsonObj.put("openid", openid);
            jsonObj.put("platform", platform);
            jsonObj.put("refreshToken", refreshToken);
            jsonObj.put("sex", sex);
            jsonObj.put("socialPlatform", socialPlatform);
            jsonObj.put("uid", uid);
            loginCommon(actionFlag, Constants.getInstance().socialLogin(), jsonObj);
        } else if (actionFlag == 1) {//微信
            String accessToken = data.get("accessToken");
            String avatar = data.get("iconurl");
            String expiresIn = data.get("expiration");
            String nick = data.get("name");
            String openid = data.get("openid");
            String platform = "1";
            // Unlike the QQ branch, the WEIXIN branch takes refreshToken from the authorization
            // data.
            String refreshToken = data.get("refreshToken");
            String sex = "";
            String socialPlatform = "1";
            String uid = data.get("uid");
            Map<String, String> jsonObj = new HashMap<String, String>();
            jsonObj.put("accessToken", accessToken);
            jsonObj.put("avatar", avatar);
            jsonObj.put("expiresIn", expiresIn);
            jsonObj.put("nick", nick);
            jsonObj.put("openid", openid);
            jsonObj.put("platform", platform);
            jsonObj.put("refreshToken", refreshToken);
            jsonObj.put("sex", sex);
            jsonObj.put("socialPlatform", socialPlatform);
            jsonObj.put("uid", uid);
            loginCommon(actionFlag, Constants.getInstance().socialLogin(), jsonObj);
        } else if (actionFlag == 0) {//新浪微博
            String accessToken = data.get("accessToken");
            String avatar = data.get("iconurl");
            String expiresIn = data.get("expiration");
            String nick = data.get("name");
            // The SINA branch fills openid from the "id" key, whereas the other two read "openid".
            String openid = data.get("id");
            String platform = "1";
            String refreshToken = data.get("refreshToken");
            String sex = "";
            String socialPlatform = "0";
            String uid = data.get("uid");
            Map<String, String> jsonObj = new HashMap<String, String>();
            jsonObj.put("accessToken", accessToken);
            jsonObj.put("avatar", avatar);
            jsonObj.put("expiresIn", expiresIn);
            jsonObj.put("nick", nick);
            jsonObj.put("openid", openid);
            jsonObj.put("platform", platform);
            jsonObj.put("refreshToken", refreshToken);
            jsonObj.put("sex", sex);
            jsonObj.put("socialPlatform", socialPlatform);
            jsonObj.put("uid", uid);
            // All three branches end here with the same endpoint; loginCommon then handles the
            // 200, 210 and -100 response codes in the same way for each.
            loginCommon(actionFlag, Constants.getInstance().socialLogin(), jsonObj);
        }

    }

    /**
     * 授权回调接口
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Shown when authorization starts; each of onComplete, onError and onCancel closes it
            // again.
            SocializeUtils.safeShowDialog(dialogListener);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The dialog is closed and the success toast shown even when data is null; in that
            // case no login request is sent.
            SocializeUtils.safeCloseDialog(dialogListener);
            CommUtils.displayToastShort(LoginActivity.this, "授权成功");
            if (data != null) {
                // Maps the platform to the flag that method_socialLogin expects; platforms other
                // than these three are ignored.
                if (platform == SHARE_MEDIA.QQ) {
                    method_socialLogin(2, data);
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    method_socialLogin(1, data);
                } else if (platform == SHARE_MEDIA.SINA) {
                    method_socialLogin(0, data);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            SocializeUtils.safeCloseDialog(dialogListener);
            // Failure and cancel only close the dialog and toast, leaving the screen on its
            // current panel.
            CommUtils.displayToastShort(LoginActivity.this, "授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            SocializeUtils.safeCloseDialog(dialogListener);
            CommUtils.displayToastShort(LoginActivity.this, "授权取消");
        }
    };


    /**
     * Unlike loginWechart and loginQQ, this goes straight to authorization without checking that a
     * client app is installed.
     */
    private void loginSina() {
        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
    }

    private void loginWechart() {
        // When the client is missing, only a toast is shown and authorization never starts, so
        // authListener is not called.
        boolean isInstallWeChart = mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
        if (isInstallWeChart) {
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
        } else {
            CommUtils.displayToastShort(LoginActivity.this, "您未安装微信客户端~");
        }
    }


    private void loginQQ() {
        boolean isInstallQQ = mShareAPI.isInstall(this, SHARE_MEDIA.QQ);
        // Same install check as loginWechart, applied to the QQ client.
        if (isInstallQQ) {
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
        } else {
            CommUtils.displayToastShort(LoginActivity.this, "您未安装QQ客户端~");
        }
    }


    /**
     * @param actionFlag true表示隐藏键盘的同时清空输入框
     */
    private void hideIM(boolean actionFlag) {
        // Both fields are handled separately because either may still be unbound; with actionFlag
        // false the text is kept, so later reads still see it.
        if (null != et_phone_code) {
            if (actionFlag) {
                et_phone_code.setText("");
            }
            CommUtils.hideIM(this, et_phone_code);
        }
        if (null != et_verify_code) {
            if (actionFlag) {
                et_verify_code.setText("");
            }
            CommUtils.hideIM(this, et_verify_code);
        }
    }

    /**
     * Clears both inputs first. Flag 260 only finishes, returning to whatever started this screen;
     * every other flag opens HomeTabActivity with loginkey 251 and then finishes.
     */
    private void method_back() {
        hideIM(true);
        if (login_index_flag == 260) {
            this.finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, HomeTabActivity.class);
            intent.putExtra("loginkey", 251);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void initloading() {

    }

    @Override
    public void gainDatas() {

    }


    @Override
    public void onBackPressed() {
        method_back2();
        LogUtils.d("dev------>onBackPressed");
    }

    @Override
    public void initViews() {
        // Binding must happen before showPanel below, which reads btn_next and clears the two
        // inputs.
        btn_get_verify_code_again = (Button) findViewById(R.id.btn_get_verify_code_again);
        btn_get_verify_code_again.setOnClickListener(new ClickEvent());
        et_phone_code = (EditText) findViewById(R.id.et_verify_code);
        et_verify_code = (EditText) findViewById(R.id.et);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new ClickEvent());
        // The screen always starts in the login stage, with both the code-login and social panels
        // visible.
        showPanel();
    }

    /**
     * 默认就显示社交登录面板
     */
    private void showPanel() {
        // Resetting the flag here is what makes btn_next post to the login endpoint again and
        // makes back leave the screen.
        isBindPhone = 0;
        if (null != et_phone_code) {
            et_phone_code.setText("");
        }
        if (null != et_verify_code) {
            et_verify_code.setText("");
        }
        textTitle.setText("验证手机");
        btn_next.setText(getResources().getString(R.string.queding));
        // Both panel setters look their views up again and attach fresh ClickEvent listeners every
        // time they are shown.
        setCodeLogin(true);
        setUMLogin(true);
    }

    /**
     * 需要手机验证页面
     */
    private void closePanel() {
        // Entered when loginCommon gets code 210. Both panels are hidden so only phone and code
        // remain, and the next btn_next tap posts to the bindPhone endpoint.
        isBindPhone = 1;
        if (null != et_phone_code) {
            et_phone_code.setText("");
        }
        if (null != et_verify_code) {
            et_verify_code.setText("");
        }
        textTitle.setText("绑定手机");
        btn_next.setText(getResources().getString(R.string.bindset));
        setCodeLogin(false);
        setUMLogin(false);
    }

    /**
     * 密码登录面板
     * 判断是否显示
     */
    private void setCodeLogin(boolean actionFlag) {
        // The layout is looked up on every call; the find-password and password-login links get
        // listeners only when the panel is shown.
        layoutcodelogin = (RelativeLayout) findViewById(R.id.layoutcodelogin);
        if (actionFlag) {
            layoutcodelogin.setVisibility(View.VISIBLE);
            TextView textViewFind = (TextView) findViewById(R.id.textViewFind);
            textViewFind.setOnClickListener(new ClickEvent());
            TextView textViewCodeLogin = (TextView) findViewById(R.id.textViewCodeLogin);
            textViewCodeLogin.setOnClickListener(new ClickEvent());
        } else {
            layoutcodelogin.setVisibility(View.GONE);
        }
    }

    /**
     * 第三方登录面板
     * 判断是否显示
     */
    private void setUMLogin(boolean flag) {
        // The three social icons get listeners only when the panel is shown; hiding the panel
        // leaves any earlier listeners in place on the hidden views.
        LinearLayout layoutlogincontent = (LinearLayout) findViewById(R.id.layoutlogincontent);
        if (flag) {
            layoutlogincontent.setVisibility(View.VISIBLE);
            ImageView imageViewWechart = (ImageView) findViewById(R.id.imageViewWechart);
            imageViewWechart.setOnClickListener(new ClickEvent());
            ImageView imageViewSina = (ImageView) findViewById(R.id.imageViewSina);
            imageViewSina.setOnClickListener(new ClickEvent());
            ImageView imageViewQQ = (ImageView) findViewById(R.id.imageViewQQ);
            imageViewQQ.setOnClickListener(new ClickEvent());
        } else {
            layoutlogincontent.setVisibility(View.GONE);
        }
    }

    /**
     * 登录
     * 0表示新浪微博登录
     * 1表示微信登录
     * 2表示qq登录
     * 3表示手机验证码登录或绑定手机
     *
     * @param flag
     */
    private void loginCommon(final int flag, String requestUrl, Map<String, String> passData) {
        // Shows a waiting HUD and posts passData to requestUrl; every callback closes the HUD. On
        // success, code 200 completes login, 210 switches to the bind stage, and -100 toasts the
        // server error; any other code or an unparsable body only closes the HUD.
        try {
            final ProgressHUD progressHUD = CommUtils.waitingDialog(LoginActivity.this);
            // Start time for the timeout check in the JSON failure callback below.
            final long timeStart = System.currentTimeMillis();
            HttpUtil.sendJsonParamString(LoginActivity.this, requestUrl, passData, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // A failure with a non-JSON body always shows the generic network failure
                    // toast, whatever the status code.
                    CommUtils.checkDialog(LoginActivity.this, progressHUD);
                    CommUtils.displayToastShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.networkfail));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommUtils.checkDialog(LoginActivity.this, progressHUD);
                    // With a JSON body, a message is shown only for status 400 with code -100 and
                    // a non-empty error; other statuses stay silent. Without a body the network
                    // failure toast is shown.
                    if (errorResponse != null) {
                        if (statusCode == 400) {
                            SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
                            if (singleObjectTools != null) {
                                String errorMessage = singleObjectTools.getError();
                                if (TextUtils.equals(singleObjectTools.getCode(), "-100")) {
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        CommUtils.displayToastShort(LoginActivity.this, errorMessage);
                                    }
                                }
                            }
                        }
                    } else {
                        CommUtils.displayToastShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.networkfail));
                    }
                    long timeEnd = System.currentTimeMillis();
                    long timeBetween = timeEnd - timeStart;
                    // Elapsed time is compared with the client's connect timeout; for example,
                    // with a 10000 ms timeout a failure arriving after 12000 ms adds the timeout
                    // toast to any message shown above.
                    if (timeBetween > HttpUtil.getClient().getConnectTimeout()) {
                        CommUtils.displayToastShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.timeoutstring));
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LogUtils.d("dev-登陆-" + response);
                    CommUtils.checkDialog(LoginActivity.this, progressHUD);
                    if (response != null) {
                        //解析
                        LoginTools loginTools = LoginTools.getLoginData(response.toString());
                        if (null != loginTools) {
                            String errorMessage = loginTools.getError();
                            String code = loginTools.getCode();
                            // Codes are compared as strings, so TextUtils.equals also copes with a
                            // null code, which simply matches no branch.
                            if (TextUtils.equals(code, "200")) {
                                method_loginLogic(loginTools);
                            } else if (TextUtils.equals(code, "210")) {//绑定手机
                                CommUtils.displayToastShort(LoginActivity.this, "请绑定手机号~");
                                // After this switch the user enters phone and code, and btn_next
                                // then calls saveCustomerRegister with 1 to bind the number.
                                closePanel();//切换到验证页面
                            } else if (TextUtils.equals(code, "-100")) {
                                CommUtils.displayToastShort(LoginActivity.this, errorMessage);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request is only printed; the user sees no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * 正常登录之后做的逻辑
     *
     * @param loginTools
     */
    private void method_loginLogic(LoginTools loginTools) {
        // The session is marked logged in before the response data is checked, and the device
        // token upload starts right away.
        mSession.setLogin(true);
        if (mSession.isLogin()) {
            methodRegister();
        }
        LoginTools.LoginBean loginBean = loginTools.getData();
        // When data is null nothing else happens: no toast, no session fields written, no
        // navigation, and the screen stays open.
        if (loginBean != null) {
            CommUtils.displayToastShort(LoginActivity.this, "登录成功");

            String userNameCurrent = loginBean.getLoginName();
            String customerIdCurrent = loginBean.getCustomerId();
            String userPhoneCurrent = loginBean.getPhone();
            String nickNameCurrent = loginBean.getNickName();
            String photoUrlCurrent =loginBean.getPhotoUrl();
            // The stored phone is read before the setters below overwrite it; if a previous
            // non-empty phone differs from the new one, CommUtils.SwitchUserPhone runs first.
            String userPhoneLast = mSession.getUserPhone();
            if (userPhoneLast != null && !TextUtils.isEmpty(userPhoneLast)) {
                if (!TextUtils.equals(userPhoneCurrent, userPhoneLast)) {
                    CommUtils.SwitchUserPhone(LoginActivity.this);
                }
            }
            // Each value is stored as given or as "" when null or empty, so these session fields
            // are never set to null here.
            if (!TextUtils.isEmpty(userNameCurrent))
                mSession.setUsername(userNameCurrent);
            else
                mSession.setUsername("");
            if (!TextUtils.isEmpty(customerIdCurrent))
                mSession.setCustomerId(customerIdCurrent);
            else
                mSession.setCustomerId("");
            if (!TextUtils.isEmpty(userPhoneCurrent))
                mSession.setUserPhone(userPhoneCurrent);
            else
                mSession.setUserPhone("");
            if (!TextUtils.isEmpty(nickNameCurrent))
                mSession.setNickName(nickNameCurrent);
            else
                mSession.setNickName("");
            if (!TextUtils.isEmpty(photoUrlCurrent)) {
                mSession.setPhotoUrl(photoUrlCurrent);
            } else {
                LogUtils.d("dev---该用户头像是空值.");
                mSession.setPhotoUrl("");
            }
            // Flag 0 opens HomeTabActivity; 260, 235, 236, 237, 245 and 246 just finish; 254 sends
            // the "refresh.webview" broadcast and finishes; 258 goes through method_back; the
            // other listed flags post an EventLogin on EventBus and finish. Any unlisted flag
            // leaves this screen open.
            Intent intentToIndex = new Intent();
            if (login_index_flag == 0) {
                intentToIndex.setClass(LoginActivity.this, HomeTabActivity.class);
                startActivity(intentToIndex);
                finish();
            } else if (login_index_flag == 260) {
                if (mSession.isLogin()) {
                    finish();
                }
            } else if (login_index_flag == 257) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(257);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 230) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(230);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 2301) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(2301);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 2302) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(2302);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 2303) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(2303);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 2304) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(2304);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 231) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(231);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 232) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(232);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 233) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(233);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 234) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(234);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 235) {
                if (mSession.isLogin()) {
                    finish();
                }
            } else if (login_index_flag == 236) {
                if (mSession.isLogin()) {
                    finish();
                }
            } else if (login_index_flag == 237) {
                if (mSession.isLogin()) {
                    finish();
                }
            } else if (login_index_flag == 238) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(238);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 239) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(239);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 281) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(281);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 240) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(240);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 241) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(241);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 242) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(242);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 243) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(243);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 245) {
                if (mSession.isLogin()) {
                    finish();
                }
            } else if (login_index_flag == 246) {
                if (mSession.isLogin()) {
                    finish();
                }
            } else if (login_index_flag == 247) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(248);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }

            } else if (login_index_flag == 248) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(248);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }
            } else if (login_index_flag == 250) {
                if (mSession.isLogin()) {
                    EventLogin eventLogin = new EventLogin(250);
                    EventBus.getDefault().post(eventLogin);
                    finish();
                }

            } else if (login_index_flag == 254) {
                if (mSession.isLogin()) {
                    Intent intentToRefreshWebView = new Intent();
                    intentToRefreshWebView.setAction("refresh.webview");
                    // Any receiver registered for the action "refresh.webview" is told about the
                    // login through a plain broadcast, not through EventBus.
                    sendBroadcast(intentToRefreshWebView);
                    finish();
                }
            } else if (login_index_flag == 269) {
                if (mSession.isLogin()) {
                    EventLogin eventLoginFeedback = new EventLogin(269);
                    EventBus.getDefault().post(eventLoginFeedback);
                    finish();
                }

            } else if (login_index_flag == 270) {
                if (mSession.isLogin()) {
                    EventLogin eventwebtemai = new EventLogin(270);
                    EventBus.getDefault().post(eventwebtemai);
                    finish();
                }

            } else if (login_index_flag == 258) {
                if (mSession.isLogin()) {
                    // Since the flag is 258 and not 260, method_back clears the inputs, opens
                    // HomeTabActivity with loginkey 251 and finishes.
                    method_back();
                }

            }
        }

    }

    /**
     * @param actionFlagIsBindPhone 0代表验证码登录
     *                              1代表绑定手机
     */
    private void saveCustomerRegister(final int actionFlagIsBindPhone) {
        // The device token stored in preferences by methodRegister is used; the push agent's
        // current registration id is only the fallback when nothing was stored.
        String defaultValue = mPushAgent.getRegistrationId();
        String deviceToken = PreferenceManager.getInstance().getSaveStringData("deviceToken", defaultValue);
        LogUtils.d("dev--defaultValue-->" + defaultValue);
        LogUtils.d("dev--deviceToken-->" + deviceToken);
        // Checks run in order: network, empty phone, phone format, valid number, empty code. The
        // first failure shows a single error dialog and no request is sent.
        if (CommUtils.isNetworkAvailable(this)) {
            String phone = et_phone_code.getText().toString().trim();
            String code = et_verify_code.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showErrorDialogSingle("手机号码不能为空");
            } else if (!CommUtils.isMobileNumber(phone)) {
                showErrorDialogSingle("电话格式不对");
            } else if (!CommUtils.isMobileNO(phone)) {
                showErrorDialogSingle("请输入有效手机号");
            } else if (TextUtils.isEmpty(code)) {
                showErrorDialogSingle("请输入验证码");
            } else {
                // Both stages send the same four fields and call loginCommon with flag 3; only the
                // endpoint differs, login for 0 and bindPhone for 1. Any other value sends
                // nothing.
                if (actionFlagIsBindPhone == 0) {//登录
                    String requestUrl = Constants.getInstance().getLogin();
                    Map<String, String> jsonobject = new HashMap<String, String>();
                    jsonobject.put("phone", phone);
                    jsonobject.put("code", code);
                    jsonobject.put("platform", "1");
                    jsonobject.put("deviceToken", deviceToken);
                    loginCommon(3, requestUrl, jsonobject);
                } else if (actionFlagIsBindPhone == 1) {//绑定
                    String requestUrl = Constants.getInstance().bindPhone();
                    Map<String, String> jsonobject = new HashMap<String, String>();
                    jsonobject.put("phone", phone);
                    jsonobject.put("code", code);
                    jsonobject.put("platform", "1");
                    jsonobject.put("deviceToken", deviceToken);
                    loginCommon(3, requestUrl, jsonobject);
                }
            }
        } else {
            showErrorDialogSingle(getResources().getString(R.string.nonewwork));
        }
    }

    /**
     * If the push agent already has a registration id it is uploaded at once. Otherwise the agent
     * registers first, and the callback uploads the token and saves it under "deviceToken" for
     * saveCustomerRegister.
     */
    private void methodRegister() {//传递device到服务端
        String driviceTokenLocal = mPushAgent.getRegistrationId();
        if (TextUtils.isEmpty(driviceTokenLocal)) {
            mPushAgent.register(new IUmengRegisterCallback() {

                @Override
                public void onSuccess(String deviceToken) {
                    upLoadDevicetoken(deviceToken);
                    PreferenceManager.getInstance().saveData("deviceToken", deviceToken);
                }

                // A registration failure is ignored, so no token is uploaded and the upload flag
                // in Session is not changed.
                @Override
                public void onFailure(String errorCode, String errorMessage) {

                }
            });
        } else {
            upLoadDevicetoken(driviceTokenLocal);
        }
    }

    /**
     * platform goes out as the integer 1 here, unlike the string "1" in the login requests. The
     * outcome is recorded through mSession.setUploadDeviceToken, true on success and false on
     * either failure.
     */
    private void upLoadDevicetoken(String driviceTokenLocal) {
        String requestUrl = Constants.getInstance().customerDevice();
        Map<String, Object> jsonobject = new HashMap<String, Object>();
        jsonobject.put("deviceToken", driviceTokenLocal);
        jsonobject.put("platform", 1);
        HttpUtil.sendJsonParams(this, requestUrl, jsonobject, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mSession.setUploadDeviceToken(false);
                LogUtils.d("dev-logindevice--->onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mSession.setUploadDeviceToken(false);
                LogUtils.d("dev--logindevice-->onFailure2");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mSession.setUploadDeviceToken(true);
                LogUtils.d("dev--logindevice-->onSuccess");
            }
        });
    }


    /**
     * Stops the countdown early and restores the button, so after a failed code request the user
     * can try again at once instead of waiting up to 60 seconds.
     */
    private void buttonAgain() {
        if (downTimer != null) {
            downTimer.cancel();
            btn_get_verify_code_again.setEnabled(true);
            btn_get_verify_code_again.setText("重新获取");
        }
    }

    @Override
    public void onClickNodata(View v) {

    }

    /**
     * Every tap is dropped while DoubleClickListener reports a fast double click, which keeps
     * rapid taps from firing duplicate requests or screens.
     */
    private final class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!DoubleClickListener.isFastDoubleClick()) {
                switch (view.getId()) {
                    case R.id.layoutbuttonback:
                        method_back2();
                        break;
                    case R.id.top_bar_back:
                        method_back2();
                        break;
                    // The phone is checked here before the timer starts. The timer is started and
                    // the button disabled before getSecurityCode, so repeated taps cannot send a
                    // second request while one is pending.
                    case R.id.btn_get_verify_code_again:
                        if (et_phone_code != null) {
                            String phone = et_phone_code.getText().toString().trim();

                            if (TextUtils.isEmpty(phone)) {
                                showErrorDialogSingle("手机号码不能为空");
                            } else if (!CommUtils.isMobileNumber(phone)) {
                                showErrorDialogSingle("电话格式不对");
                            } else if (!CommUtils.isMobileNO(phone)) {
                                showErrorDialogSingle("请输入有效手机号");
                            } else {
                                if (CommUtils.isNetworkAvailable(LoginActivity.this)) {
                                    if (downTimer != null) {
                                        downTimer.start();
                                        btn_get_verify_code_again.setEnabled(false);
                                        getSecurityCode();
                                    }
                                } else {
                                    CommUtils.displayToastShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.networkfail));
                                }
                            }
                        }
                        break;
                    case R.id.btn_next:
                        // false keeps the typed phone and code, because saveCustomerRegister reads
                        // them right after.
                        hideIM(false);
                        // isBindPhone is 0 in the login stage and 1 after closePanel, which
                        // selects the login or bindPhone endpoint.
                        saveCustomerRegister(isBindPhone);
                        break;
                    case R.id.textViewFind:{
                        // Both inputs are cleared before leaving for the password retrieval
                        // screen, which receives extra_isjumpfromfrogetpsd 1.
                        hideIM(true);
                        Intent intentFind = new Intent();
                        intentFind.putExtra("extra_isjumpfromfrogetpsd",1);
                        intentFind.setClass(LoginActivity.this, PasswordRetrieveActivity.class);
                        startActivity(intentFind);
                        break;
                    }
                    case R.id.textViewCodeLogin:{
                        // Clears the inputs before opening the password login screen; this screen
                        // stays in the back stack.
                        hideIM(true);
                        Intent intentFind = new Intent();
                        intentFind.setClass(LoginActivity.this, PasswordLoginActivity.class);
                        startActivity(intentFind);
                        break;
                    }
                    case R.id.imageViewWechart:
                        loginWechart();
                        break;
                    case R.id.imageViewSina:
                        loginSina();
                        break;
                    case R.id.imageViewQQ:
                        loginQQ();
                        break;
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getSecurityCode() {
        // Sends a parameterless GET whose URL is the code endpoint with the phone appended. Both
        // failure callbacks call buttonAgain; on success code 200 changes nothing, and other codes
        // toast the error while the countdown keeps running.
        if (CommUtils.isNetworkAvailable(LoginActivity.this)) {
            String phone = et_phone_code.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showErrorDialogSingle("电话号码不能为空");
            } else if (!CommUtils.isMobileNumber(phone)) {
                showErrorDialogSingle("电话格式不对");
            } else {
                if (!CommUtils.isMobileNO(phone)) {
                    showErrorDialogSingle("请输入有效手机号");
                }
                // The phone is concatenated onto the endpoint string as typed, after trimming.
                String requestUrl = Constants.getInstance().getSecurityCode() + phone;
                final ProgressHUD progressHUD = CommUtils.waitingDialog(LoginActivity.this);
                final long timeStart = System.currentTimeMillis();
                HttpUtil.sendNoParamsGet(LoginActivity.this, requestUrl, new JsonHttpResponseHandler("utf-8") {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        CommUtils.checkDialog(LoginActivity.this, progressHUD);
                        CommUtils.displayToastShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.networkfail));
                        buttonAgain();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        CommUtils.checkDialog(LoginActivity.this, progressHUD);
                        // Same handling as in loginCommon: a JSON body is shown only for status
                        // 400 with code -100, and a missing body gets the network failure toast.
                        if (errorResponse != null) {
                            if (statusCode == 400) {
                                SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
                                if (singleObjectTools != null) {
                                    String errorMessage = singleObjectTools.getError();
                                    if (TextUtils.equals(singleObjectTools.getCode(), "-100")) {
                                        if (!TextUtils.isEmpty(errorMessage)) {
                                            CommUtils.displayToastShort(LoginActivity.this, errorMessage);
                                        }
                                    }
                                }
                            }
                        } else {
                            CommUtils.displayToastShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.networkfail));
                        }
                        long timeEnd = System.currentTimeMillis();
                        long timeBetween = timeEnd - timeStart;
                        // The same timeout check as in loginCommon, measured from just before the
                        // request was sent.
                        if (timeBetween > HttpUtil.getClient().getConnectTimeout()) {
                            CommUtils.displayToastShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.timeoutstring));
                        }
                        buttonAgain();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        CommUtils.checkDialog(LoginActivity.this, progressHUD);
                        if (response != null) {
                            SingleObjectTools singleTools = SingleObjectTools.getSingleObject(response.toString());
                            if (singleTools != null) {
                                String errorMessage = singleTools.getError();
                                if (TextUtils.equals(singleTools.getCode(), "200")) {

                                } else {
                                    CommUtils.displayToastShort(LoginActivity.this, errorMessage);
                                }
                            }
                        }
                    }
                });
            }
        } else {
            showErrorDialogSingle(getResources().getString(R.string.nonewwork));
        }
    }

    /**
     * Dismisses any dialog still showing before creating a new one, so error dialogs do not stack.
     */
    private void showErrorDialogSingle(String errorMessage) {
        dissMissDialogOut();
        messageDialogErrorSingle = new MessagDialogNew(this, errorMessage, 0, false, false);
        messageDialogErrorSingle.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mShareAPI) {
            // Forwards saved state to the share API so a pending authorization can resume after
            // this screen is recreated.
            mShareAPI.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("dev--login---onStop");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup dismisses the error dialog, cancels the countdown so it stops changing the
        // button, releases the share API, and unsubscribes from LoginBus.
        dissMissDialogOut();
        if (downTimer != null) {
            downTimer.cancel();
        }
        if (null != mShareAPI) {
            mShareAPI.release();
        }
        if (subscriptionLogin != null && !subscriptionLogin.isUnsubscribed()) {
            subscriptionLogin.unsubscribe();
        }
        LogUtils.d("dev--login---onDestroy");
    }

    /**
     * The reference is cleared even when the dialog is not showing, so the next check starts from
     * null.
     */
    private void dissMissDialogOut() {
        if (messageDialogErrorSingle != null) {
            if (messageDialogErrorSingle.isShowing()) {
                messageDialogErrorSingle.dismiss();
            }
            messageDialogErrorSingle = null;
        }
    }
}
