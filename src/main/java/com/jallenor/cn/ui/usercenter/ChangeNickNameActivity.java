/*
 * Lets the user edit their nickname and save it to the server. On start the field is prefilled
 * from the Session. Tapping save trims the text, rejects it if empty, and otherwise posts the
 * customer id and the new nickname as JSON while a progress HUD is shown. Each response callback
 * closes the HUD first. When the body code is "200", the new name is sent on RxBus, written to the
 * Session, and the screen closes; failures are reported with toasts chosen by status code.
 */
package com.jallenor.cn.ui.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.NiceNameBus;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * @comment 进行用户的昵称修改操作的界面
 */
public class ChangeNickNameActivity extends ErrorActivity {

    EditText editTextNiceName;
    Button mButtonSaveNiceName;
    /**
     * Created in onCreate; supplies the saved nickname and customer id, and receives the new
     * nickname on success.
     */
    private Session mSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);
        mSession = new Session(this);
        editTextNiceName = (EditText) findViewById(R.id.editTextNiceName);
        String nickName = mSession.getNiceName();
        // An empty stored nickname leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(nickName)) {
            editTextNiceName.setText(nickName);
        }
        mButtonSaveNiceName = (Button) findViewById(R.id.buttonSaveNiceName);
        mButtonSaveNiceName.setOnClickListener(new ClickEvent());
        // Runs after setContentView because it looks up views in this layout.
        initTopBar();
    }

    private void initTopBar() {
        String navTitle = "修改昵称";
        // The back arrow and title are shown and the right button is hidden; the two arrays pair
        // each view with its visibility by index.
        TopBar.createTopBar(this,
                new View[]{
                        this.findViewById(R.id.top_bar_back),
                        this.findViewById(R.id.top_bar_titlemiddle),
                        this.findViewById(R.id.buttonRight)}, new int[]{
                        View.VISIBLE, View.VISIBLE, View.GONE},
                navTitle);
        //返回左侧按钮设置
        ImageView imageViewBack = (ImageView) this.findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.back));
        // Both the back container and the arrow get listeners, so a tap on either closes the
        // screen through method_back.
        this.findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        this.findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }

    /**
     * Hooks inherited from ErrorActivity; this screen leaves them empty.
     */
    @Override
    public void onClickNodata(View v) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void gainDatas() {

    }

    private class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layoutbuttonback:
                    method_back();
                    break;
                case R.id.top_bar_back:
                    method_back();
                    break;
                case R.id.buttonSaveNiceName:
                    // Skips the request when the activity is already closing, so no HUD or request
                    // is started for a screen that is going away.
                    if (!isFinishing()) {
                        method_updateCustomer();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void method_updateCustomer() {
        String requestUrl = Constants.getInstance().updateCustomer();
        // Final so the success callback can store and broadcast the exact trimmed value that was
        // sent; input of only spaces trims to empty and is rejected below.
        final String niceNameLastest = editTextNiceName.getText().toString().trim();
        if (!TextUtils.isEmpty(niceNameLastest)) {
            Map<String, Object> jsonObject = new HashMap<>();
            jsonObject.put("customerId", mSession.getCustomerId());
            jsonObject.put("nickName", niceNameLastest);
            final ProgressHUD progressHUD = CommUtils.waitingDialog(ChangeNickNameActivity.this);
            // The start time is taken just before sending, so the failure path can compare the
            // elapsed milliseconds with the client's connect timeout.
            final long timeStart = System.currentTimeMillis();
            HttpUtil.sendJsonParams(this, requestUrl, jsonObject, new JsonHttpResponseHandler("utf-8") {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures with a text body show a toast only for status 500; other codes just
                    // close the HUD.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommUtils.checkDialog(ChangeNickNameActivity.this, progressHUD);
                    if (statusCode == 500) {
                        CommUtils.displayToastShort(ChangeNickNameActivity.this, "修改昵称失败");
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommUtils.checkDialog(ChangeNickNameActivity.this, progressHUD);
                    if (errorResponse != null) {
                        if (statusCode == 400) {
                            CommUtils.OnFailureFourHundredActivity(ChangeNickNameActivity.this, ChangeNickNameActivity.this, errorResponse, 0, 0, "网络连接失败，请稍后重试");
                        } else if (statusCode == 500) {
                            CommUtils.displayToastShort(ChangeNickNameActivity.this, "修改昵称失败");
                        }
                    } else {
                        CommUtils.displayToastShort(ChangeNickNameActivity.this, "网络连接失败，请稍后重试");
                    }
                    // For example, a 12000 ms wait against a 10000 ms connect timeout adds the
                    // timeout toast after any message shown above.
                    long timeEnd = System.currentTimeMillis();

                    long timeBetween = timeEnd - timeStart;
                    if (timeBetween > HttpUtil.getClient().getConnectTimeout()) {
                        CommUtils.displayToastShort(ChangeNickNameActivity.this, "连接超时，请稍后重试");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    CommUtils.checkDialog(ChangeNickNameActivity.this, progressHUD);
                    if (response != null) {
                        // Success is decided by the code field in the parsed body, not by the HTTP
                        // status; a body that cannot be parsed closes the HUD and does nothing
                        // more.
                        SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
                        if (singleObjectTools != null) {
                            String errorMessage = singleObjectTools.getError();
                            if (TextUtils.equals(singleObjectTools.getCode(), "200")) {
                                //发布rxbus消息
                                RxBus.getInstance().post(new NiceNameBus(2891,niceNameLastest));
                                mSession.setNickName(niceNameLastest);
                                method_back();
                            } else {
                                // Any other code shows the server's error text.
                                CommUtils.displayToastShort(ChangeNickNameActivity.this, errorMessage);
                            }
                        }
                    }
                }
            });
        } else {
            // Nothing is sent for empty input.
            CommUtils.displayToastShort(this, "请输入昵称内容");
        }
    }

    /*
     * @comment 返回按钮的退出信息
     */
    private void method_back() {
        // Hides the keyboard before finishing; the isFinishing check keeps a second back tap or a
        // late success callback from calling finish again.
        CommUtils.hideIM(this, editTextNiceName);
        if (!isFinishing()) {
            this.finish();
        }
    }

}
