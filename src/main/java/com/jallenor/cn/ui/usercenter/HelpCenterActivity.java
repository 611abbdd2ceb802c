/*
 * Shows the help center with two entries: one opens QuestionAcivity, the other shows a dialog
 * offering to call customer service. Calling needs the CALL_PHONE permission. If the permission is
 * already held, the dial intent starts at once. Otherwise AndPermission requests it with code 299,
 * and onRequestPermissionsResult passes the result to mPermissionListener, which dials on success.
 * Quick repeated taps are filtered by DoubleClickListener before a click is handled.
 */
package com.jallenor.cn.ui.usercenter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessagDialogNew;
import com.mimerel.chiefsteward.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**************
 * @comment... =======帮助中心=========
 **********/
public class HelpCenterActivity extends ErrorActivity {

    /**
     * Looked up in initViews; its text is read when the customer service entry is tapped.
     */
    private TextView textViewcustomernm;//客服电话
    /**
     * Receives the results passed on from onRequestPermissionsResult; request code 299 must match
     * the one used in method_customerservice, or neither branch acts.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case 299:
                    //拨打电话权限
                    HelpCenterActivity.this.startActivity(CommUtils.callThePhoneNum("4001234567"));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
                case 299:
                    CommUtils.displayToastShort(HelpCenterActivity.this, "授权拨打电话权限失败");
                    break;
                default:
                    break;
            }

            // Runs for any request code: if the user chose never to be asked again, the settings
            // dialog is opened with its own request code 300.
            if (AndPermission.hasAlwaysDeniedPermission(HelpCenterActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(HelpCenterActivity.this, 300);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initTopBar and initViews both run after setContentView because they look up views in
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpcenteractivity);
        initTopBar();
        initViews();
    }

    private void initTopBar() {
        String navTitle = "帮助中心";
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
        this.findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        this.findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }

    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap that comes too soon after the previous one is ignored, so the question screen
            // or the call dialog is not opened twice.
            if (!DoubleClickListener.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.layoutquestion:
                        method_Question();
                        break;
                    case R.id.layoutcustomerservice:
                        // The shown text is trimmed before it is passed on.
                        String phoneNumber = textViewcustomernm.getText().toString().trim();
                        method_customerservice(phoneNumber);
                        break;
                    case R.id.layoutbuttonback:
                        method_back();
                        break;
                    case R.id.top_bar_back:
                        method_back();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
        * @comment 返回按钮的退出信息
        */
    private void method_back() {
        this.finish();
    }

    /*
    ==========================
          帮助分支
    ============================
    */
    private void method_Question() {
        // Opens the question screen on top of this one; this activity stays in the back stack.
        Intent intent = new Intent();
        intent.setClass(this, QuestionAcivity.class);
        this.startActivity(intent);

    }

    private void method_customerservice(String phoneNumber) {
        phoneNumber = "400-123-4567";
        final MessagDialogNew messageDialogErrorSingle = new MessagDialogNew(this, phoneNumber, 2, true, false);
        // The confirm button is labeled as cancel, styled gray, and only dismisses; the cancel
        // button below is labeled as call, styled red, and places the call.
        messageDialogErrorSingle.setConfirm(R.string.phonecancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check avoids dismissing a dialog that is already closed.
                if (messageDialogErrorSingle.isShowing()) {
                    messageDialogErrorSingle.dismiss();
                }
            }
        });
        messageDialogErrorSingle.getBtn_confirm().setBackgroundDrawable(getResources().getDrawable(R.drawable.huiseanniu));
        messageDialogErrorSingle.getBtn_confirm().setTextColor(getResources().getColor(R.color.gray17));
        messageDialogErrorSingle.setCancel(R.string.phonecall, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageDialogErrorSingle.isShowing()) {
                    messageDialogErrorSingle.dismiss();
                }
                // With CALL_PHONE already granted the call starts directly; otherwise the request
                // goes through AndPermission and the call waits for onSucceed.
                if (AndPermission.hasPermission(HelpCenterActivity.this, Manifest.permission.CALL_PHONE)) {
                    HelpCenterActivity.this.startActivity(CommUtils.callThePhoneNum("4001234567"));
                } else {
                    AndPermission.with(HelpCenterActivity.this)
                            .requestCode(299)
                            .permission(Manifest.permission.CALL_PHONE)
                            .rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                    // AndPermission's own dialog explains the request and lets the
                                    // user continue or cancel it.
                                    AndPermission.rationaleDialog(HelpCenterActivity.this, rationale).show();
                                }
                            })
                            .send();
                }
            }
        });
        messageDialogErrorSingle.getBtn_cancel().setBackgroundDrawable(getResources().getDrawable(R.drawable.hongseanniu));
        messageDialogErrorSingle.getBtn_cancel().setTextColor(getResources().getColor(R.color.color_new_07));
        // Shown after both buttons are styled, so it opens in its final look.
        messageDialogErrorSingle.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be passed on to AndPermission, or the listener never hears about the 299
        // request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 分发权限申请结果。
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
    }

    @Override
    public void onClickNodata(View v) {

    }

    @Override
    public void initViews() {
        // Both entries share a ClickEvent handler that branches on the view id.
        RelativeLayout layoutQuestion = (RelativeLayout) findViewById(R.id.layoutquestion);
        layoutQuestion.setOnClickListener(new ClickEvent());

        RelativeLayout layoutCustomerService = (RelativeLayout) findViewById(R.id.layoutcustomerservice);
        layoutCustomerService.setOnClickListener(new ClickEvent());

        textViewcustomernm = (TextView) findViewById(R.id.textViewcustomernm);

    }

    @Override
    public void gainDatas() {

    }
}
