/*
 * Shows the user's member cards in a pull-to-refresh list and reloads it on demand. mDataResources
 * is the single list the adapter shows: gainDatas clears and refills it, notifies the adapter,
 * then ends any pull indicator. Reloads come from onCreate, a pull from the top, the no-data tap,
 * and RxBus BindCard events carrying 295, which PayCardBindActivity posts after a submit. The "+"
 * button opens that bind screen, and onDestroy ends the RxBus subscription.
 */
package com.jallenor.cn.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.MemberCardBean;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.adapter.MemberCardAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 卡列表
 */
public class PayCardMineActivity extends ErrorActivity {
    private PullToRefreshListView mListView;
    private MemberCardAdapter mMemberCardAdapter;
    /**
     * Created once and handed to the adapter, so it must be changed in place with clear and add,
     * not replaced, for the rows to follow it.
     */
    private ArrayList<MemberCardBean> mDataResources = new ArrayList<MemberCardBean>();
    /**
     * Collects the RxBus subscription so onDestroy can end it with one call.
     */
    private CompositeSubscription mSubscriptionCardList = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_card_mine);
        initTopBar();
        initloading();
        initViews();
        // Subscribed before the first load, so a bind event reloads the list while this activity
        // waits beneath the bind screen.
        mSubscriptionCardList.add(RxBus.getInstance().toObserverable(BindCard.class).subscribe(new Action1<BindCard>() {
            @Override
            public void call(BindCard bindCard) {
                // A null event is ignored, and so is a BindCard with any message other than 295.
                if (bindCard == null) {
                    return;
                }
                int message = bindCard.getMessage();
                if (message == 295) {
                    gainDatas();
                }
            }
        }));
        gainDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscriptionCardList != null) {
            // Unsubscribing stops RxBus from calling gainDatas on a destroyed activity that the
            // bus would otherwise keep reachable.
            mSubscriptionCardList.unsubscribe();
        }
    }

    private void initTopBar() {
        String navTitle = "我的会员卡";
        // TopBar
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_back), findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight)}, new int[]{0, 0, 0}, navTitle);
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        TextView textViewRight = (TextView) findViewById(R.id.buttonRight);
        // The right top-bar control is reused as an add button, showing "+" in white.
        textViewRight.setText("+");
        textViewRight.setTextColor(getResources().getColor(R.color.white));
        textViewRight.setOnClickListener(new ClickEvent());
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }

    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutbuttonback:
                    method_back();
                    break;
                case R.id.top_bar_back:
                    method_back();
                    break;
                case R.id.buttonRight://添加
                    method_add();
                    break;
            }
        }
    }

    /***
     * 添加
     */
    private void method_add() {
        // Opens PayCardBindActivity without extras; the list is refreshed by the RxBus event, not
        // by an activity result.
        Intent intentToAdd = new Intent();
        intentToAdd.setClass(PayCardMineActivity.this, PayCardBindActivity.class);
        startActivity(intentToAdd);
    }

    /***
     * 返回
     */
    private void method_back() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onClickNodata(View v) {
        gainDatas();
    }

    @Override
    public void initViews() {
        // Makes the adapter start empty; gainDatas fills the list afterwards.
        if (!mDataResources.isEmpty()) {
            mDataResources.clear();
        }
        mListView = (PullToRefreshListView) findViewById(R.id.prelvbindcardlist);
        // PULL_FROM_START allows pulling down from the top only, which matches the empty
        // onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        CommUtils.setIoading(mListView);
        mMemberCardAdapter = new MemberCardAdapter(PayCardMineActivity.this, PayCardMineActivity.this, mDataResources);
        mListView.setAdapter(mMemberCardAdapter);
        mMemberCardAdapter.notifyDataSetChanged();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Guards against a callback arriving when mListView is not assigned.
                if (mListView == null) {
                    return;
                }
                // Posting defers gainDatas to the list's message queue instead of running it
                // inside the pull callback; gainDatas then ends the indicator.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        gainDatas();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

    }

    @Override
    public void gainDatas() {
        // Clearing first makes each reload replace the rows rather than add to them, so after any
        // number of calls the list holds four cards, not four per call.
        mDataResources.clear();
        MemberCardBean memberCardBean = new MemberCardBean();
        // Each card uses the same string for its name and its number.
        memberCardBean.setCardName("123456789");
        memberCardBean.setCardNumber("123456789");

        MemberCardBean memberCardBean1 = new MemberCardBean();
        memberCardBean1.setCardName("223456789");
        memberCardBean1.setCardNumber("223456789");

        MemberCardBean memberCardBean2 = new MemberCardBean();
        memberCardBean2.setCardName("323456789");
        memberCardBean2.setCardNumber("323456789");
        MemberCardBean memberCardBean3 = new MemberCardBean();
        memberCardBean3.setCardName("423456789");
        memberCardBean3.setCardNumber("423456789");
        mDataResources.add(memberCardBean);
        mDataResources.add(memberCardBean1);
        mDataResources.add(memberCardBean2);
        mDataResources.add(memberCardBean3);
        if (mMemberCardAdapter != null) {
            mMemberCardAdapter.notifyDataSetChanged();
        }

        if (mListView != null) {
            // Ends the pull indicator on every load, including the first one from onCreate.
            mListView.onRefreshComplete();
        }
    }

    /**
     * Event passed over RxBus from the bind screen to this list; it carries a single int, and only
     * 295 is acted on here.
     */
    public static class BindCard {
        private int message;

        public BindCard(int message) {
            this.message = message;
        }

        public int getMessage() {
            return message;
        }

        public void setMessage(int message) {
            this.message = message;
        }
    }

}
