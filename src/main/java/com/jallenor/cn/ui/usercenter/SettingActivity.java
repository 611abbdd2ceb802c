/*
 * Shows the signed-in user's nickname and phone, sends each settings row to its screen, and logs
 * out through the backend. The nickname and phone come from the Session on every onResume. A
 * nickname changed in the meantime arrives through the RxBus subscription, which onCreate takes
 * and onDestroy drops. Rows that need an account go through method_intentLogin, which sends a
 * logged-out user to login instead. The logout button calls method_loginOut; each of its callbacks
 * hands the waiting dialog to checkDialog, and a "200" answer clears the login locally and leaves
 * the screen.
 */
package com.jallenor.cn.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.NiceNameBus;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.QRcodeActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 设置: the entries to the account screens, and logout. MineFragment opens it also when logged
 * out; the entries that need an account then ask for login (246, which just comes back here).
 */
public class SettingActivity extends ErrorActivity {

    /**
     * Set in onCreate before anything reads it; onResume, method_intentLogin and the logout path
     * all ask it whether a user is logged in.
     */
    private Session mSession;
    private TextView textViewNickName;
    private TextView textViewPhone;
    /**
     * Kept so onDestroy can unsubscribe; without that the bus would keep writing into the text
     * view of a destroyed screen.
     */
    private Subscription subscriptionNiceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mSession = Session.get(this);
        initTopBar();
        // initViews runs before the subscription below, so textViewNickName is already found when
        // the first event comes in.
        initViews();
        // ChangeNickNameActivity posts the new nickname once the backend has taken it.
        subscriptionNiceName = RxBus.getInstance().toObserverable(NiceNameBus.class).subscribe(new Action1<NiceNameBus>() {
            @Override
            public void call(NiceNameBus niceNameBus) {
                // Only events with action flag 2891 change the nickname here; any other
                // NiceNameBus event is ignored.
                if (niceNameBus.getActionFlag() == 2891) {
                    CommUtils.setText(textViewNickName, niceNameBus.getMessage());
                }
            }
        });
    }

    private void initTopBar() {
        // The back icon and the title show and the right-hand button is hidden; both the back icon
        // and its surrounding layout get a listener, so a tap on either calls finish.
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_back),
                        findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight)},
                new int[]{View.VISIBLE, View.VISIBLE, View.GONE}, "设置");
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        imageViewBack.setOnClickListener(new ClickEvent());
    }

    @Override
    public void initViews() {
        textViewNickName = (TextView) findViewById(R.id.textViewSettingNickName);
        textViewPhone = (TextView) findViewById(R.id.textViewSettingPhone);
        // A row added to the layout needs its id both here and in ClickEvent's switch, or taps on
        // it do nothing.
        int[] rows = {R.id.layoutSettingNickName, R.id.layoutSettingPhone, R.id.layoutSettingBind,
                R.id.layoutSettingPassword, R.id.layoutSettingCard, R.id.layoutSettingQRcode,
                R.id.layoutSettingAbout, R.id.buttonLoginOut};
        for (int row : rows) {
            findViewById(row).setOnClickListener(new ClickEvent());
        }
    }

    /**
     * A login made from here, or a logout, shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When logged out, both texts become empty and the logout button disappears, so a previous
        // user's nickname or phone never stays on screen after returning.
        boolean isLogin = mSession.isLogin();
        CommUtils.setText(textViewNickName, isLogin ? mSession.getNiceName() : "");
        CommUtils.setText(textViewPhone, isLogin ? mSession.getUserPhone() : "");
        findViewById(R.id.buttonLoginOut).setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    private final class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tap that isFastDoubleClick reports as too quick is dropped, so one quick double
            // tap cannot open two copies of a screen or send logout twice.
            if (DoubleClickListener.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.layoutbuttonback:
                case R.id.top_bar_back:
                    finish();
                    break;
                // The nickname, phone, bind and card rows need an account; the password, QR code
                // and about rows open whether or not a user is logged in.
                case R.id.layoutSettingNickName:
                    method_intentLogin(ChangeNickNameActivity.class);
                    break;
                case R.id.layoutSettingPhone:
                    method_intentLogin(PasswordPhoneBingActivity.class);
                    break;
                case R.id.layoutSettingBind:
                    method_intentLogin(PasswordBindActivity.class);
                    break;
                case R.id.layoutSettingCard:
                    method_intentLogin(PayCardMineActivity.class);
                    break;
                case R.id.layoutSettingPassword:
                    method_intent(PasswordSetCenterActivity.class);
                    break;
                case R.id.layoutSettingQRcode:
                    method_intent(QRcodeActivity.class);
                    break;
                case R.id.layoutSettingAbout:
                    method_intent(AboutMeActivity.class);
                    break;
                case R.id.buttonLoginOut:
                    method_loginOut();
                    break;
                default:
                    break;
            }
        }
    }

    private void method_intent(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    private void method_intentLogin(Class<?> cls) {
        if (mSession.isLogin()) {
            method_intent(cls);
        } else {
            CommUtils.intentToLogin(this, 246);
        }
    }

    /**
     * The backend ends the token's session; then the login is cleared here and the mine tab shows
     * the logged-out state.
     */
    private void method_loginOut() {
        // The dialog is shown before the request, and each of the three callbacks below hands it
        // to checkDialog, which leaves it alone if the activity is already finishing.
        final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
        HttpUtil.sendJsonParams(this, Constants.getInstance().getLoginOut(), new HashMap<String, Object>(),
                new JsonHttpResponseHandler("utf-8") {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        CommUtils.checkDialog(SettingActivity.this, progressHUD);
                        CommUtils.displayToastShort(SettingActivity.this, "网络连接失败，请稍后重试");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        CommUtils.checkDialog(SettingActivity.this, progressHUD);
                        // With a JSON body, OnFailure with flag 0 toasts a 400 error (退出登录失败 when
                        // the body has no text), and on 401 it clears the login and opens the
                        // login screen; without a body only the generic network toast appears.
                        if (errorResponse != null) {
                            CommUtils.OnFailure(SettingActivity.this, SettingActivity.this, statusCode, errorResponse, 0, 0, "退出登录失败");
                        } else {
                            CommUtils.displayToastShort(SettingActivity.this, "网络连接失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        CommUtils.checkDialog(SettingActivity.this, progressHUD);
                        SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
                        // Only code "200" clears the local login and closes the screen; any other
                        // code leaves the user logged in and toasts the server's error text.
                        if (TextUtils.equals(singleObjectTools.getCode(), "200")) {
                            CommUtils.ClearLoginOutData(SettingActivity.this);
                            finish();
                        } else {
                            CommUtils.displayToastShort(SettingActivity.this, singleObjectTools.getError());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptionNiceName != null) {
            subscriptionNiceName.unsubscribe();
        }
    }

    /**
     * Left empty: this screen loads nothing from the server, so neither the no-data retry nor
     * gainDatas has work to do.
     */
    @Override
    public void onClickNodata(View v) {
    }

    @Override
    public void gainDatas() {
    }
}
