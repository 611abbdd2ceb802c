/*
 * Shows the shopping cart list fragment under a title bar with a back button. The screen closes
 * itself when RxBus delivers a CloseCurtActivity whose message is 271. onCreate builds the top
 * bar, adds the fragment once and then subscribes to RxBus. onDestroy unsubscribes before calling
 * super, then removes this activity from MianTaskManager. Back taps pass a fast double-click guard
 * before finishing.
 */
package com.jallenor.cn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jallenor.cn.event.CloseCurtActivity;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.MianTaskManager;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.ui.home.ShopCartListFragment;
import com.jallenor.cn.utils.TopBar;
import com.mimerel.chiefsteward.R;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.Subscription;

public class ShopCartActivity extends BaseFragmentActivity implements FragmentEvent.OnEventListener {
    /**
     * Kept so onDestroy can end the RxBus subscription; otherwise the anonymous subscriber would
     * keep a reference to this activity after it is destroyed.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopcartactivity);
        initTopBar();
        initViews();
        // onError and onCompleted do nothing, so a stream error ends the subscription without a
        // message. onNext reacts only to message 271 and ignores every other value.
        subscription = RxBus.getInstance().toObserverable(CloseCurtActivity.class).subscribe(new Subscriber<CloseCurtActivity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {

            }

            @Override
            public void onNext(CloseCurtActivity closecurtactivity) {
                if (closecurtactivity.getMessage() == 271) {
                    // The isFinishing check stops finish from running a second time if back was
                    // already pressed while the event arrived.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });
    }

    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps that fall inside the fast double-click window are dropped, so two quick taps on
            // the back area finish the screen only once.
            if (!DoubleClickListener.isFastDoubleClick()) {
                switch (view.getId()) {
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

    /**
     * @Description: (初始化标题)
     */
    private void initTopBar() {
        String navTitle = "购物车";
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_back),
                        findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight)},
                new int[]{View.VISIBLE, View.VISIBLE, View.GONE}, navTitle);
        ImageView imageViewBack = ((ImageView) findViewById(R.id.top_bar_back));
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.back));
        findViewById(R.id.layoutbuttonback).setOnClickListener(
                new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }

    /**
     * @Description: (返回)
     */
    private void method_back() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
        // This runs after super.onDestroy and hands MianTaskManager a new weak reference to this
        // activity.
        MianTaskManager.getInstance(ShopCartActivity.this).popOneActivity(
                new WeakReference<>(this));
    }

    @Override
    public void initViews() {
        // After re-creation the fragment manager restores the fragment into this container itself,
        // so returning here stops a second copy from being stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.layoutshopcartinto) != null) {
            return;
        }
        ShopCartListFragment shopCartListFragment = new ShopCartListFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the value 1 under this key; how it uses that value is decided
        // inside ShopCartListFragment.
        bundle.putInt("ishtml5jumptoshopcarttype", 1);
        shopCartListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layoutshopcartinto, shopCartListFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onEvent(int what, Bundle data, Object object) {
    }
}
