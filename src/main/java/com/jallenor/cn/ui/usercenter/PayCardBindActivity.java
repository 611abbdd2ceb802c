/*
 * Screen for entering a member card number and password. onCreate inflates the layout and lets
 * ButterKnife fill the @Bind fields, then wires the top bar and the submit button. Submitting
 * hides the keyboard, posts a BindCard event carrying 295 on RxBus so PayCardMineActivity reloads
 * its list, and closes the screen. Going back clears both inputs first, and onDestroy releases the
 * bindings.
 */
package com.jallenor.cn.ui.usercenter;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.mimerel.chiefsteward.R;

/**
 * 绑定会员卡
 */
public class PayCardBindActivity extends ErrorActivity {
    /**
     * These fields are package-private because the generated ViewBinder assigns them directly, and
     * ButterKnife cannot write private fields.
     */
    @Bind(R.id.edittextcardnumber)
    EditText mEdittextcardnumber;
    @Bind(R.id.edittextcardpassword)
    EditText mEdittextcardpassword;
    @Bind(R.id.buttonsubmitcard)
    Button mButtonsubmitcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycardbindactivity);
        // Must follow setContentView so the ids exist, and precede initViews, which calls
        // setOnClickListener on mButtonsubmitcard.
        ButterKnife.bind(this);
        initTopBar();
        initViews();
    }

    private void initTopBar() {
        String navTitle = "绑定会员卡";
        // TopBar
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_back), findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight)}, new int[]{0, 0, 0}, navTitle);
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        // ResourcesCompat.getDrawable with a null theme loads the back arrow without any theme.
        imageViewBack.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.back, null));
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }

    /**
     * Handles only the two back controls; the submit button has its own listener in initViews.
     */
    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 标题下面左返回键
                case R.id.layoutbuttonback:
                    method_back();
                    break;
                // 标题上面左返回键
                case R.id.top_bar_back:
                    method_back();
                    break;
            }
        }
    }


    /***
     * 返回
     */
    private void method_back() {
        // Passing true clears both fields before hiding the keyboard, so the typed card data is
        // wiped on the way out.
        hideIm(true);
        if (!isFinishing()) {
            finish();
        }
    }

    /***
     * 隐藏软键盘
     *
     * @param actionFlag true-隐藏键盘并且清除edittext中的值;false-隐藏输入法
     */
    private void hideIm(boolean actionFlag) {
        // Each field is handled only when bound; after ButterKnife.unbind both are null and this
        // method does nothing.
        if (mEdittextcardnumber != null) {
            if (actionFlag) {
                mEdittextcardnumber.setText("");
            }
            CommUtils.hideIM(PayCardBindActivity.this,
                    mEdittextcardnumber);
        }

        if (mEdittextcardpassword != null) {
            if (actionFlag) {
                mEdittextcardpassword.setText("");
            }
            CommUtils.hideIM(PayCardBindActivity.this,
                    mEdittextcardpassword);
        }

    }

    @Override
    public void onClickNodata(View v) {
        gainDatas();
    }

    @Override
    public void initViews() {
        mButtonsubmitcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false keeps the typed values and only hides the keyboard.
                hideIm(false);
                method_submit();
            }
        });
    }

    /***
     * 绑定卡
     */
    private void method_submit() {
        // 刷新列表
        RxBus.getInstance().post(new PayCardMineActivity.BindCard(295));
        // The 295 posted above is the value PayCardMineActivity checks before reloading; any other
        // number would not trigger its refresh.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void gainDatas() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the ViewBinder's unbind, which sets the three bound fields back to null.
        ButterKnife.unbind(this);
    }

}
