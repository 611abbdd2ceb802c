/*
 * Shows the nearby-stores screen: a top bar with a title and a back button above one
 * StoreFromMentFragment held in ll_containerstorenear. The fragment is created only when the
 * fragment manager has none in that container, and activity results are forwarded to it.
 */
package com.jallenor.cn.ui.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.ui.BaseFragmentActivity;
import com.jallenor.cn.ui.FragmentEvent;
import com.jallenor.cn.utils.TopBar;
import com.mimerel.chiefsteward.R;

public class StoreListActivity extends BaseFragmentActivity implements FragmentEvent.OnEventListener {
    private StoreFromMentFragment storeFromMentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setContentView(R.layout.activity_store_list);
        initViews();
    }

    @Override
    public void initViews() {
        initTopBar();
        // A new fragment is added unless one was restored. Its argument carries the key name as its own
        // value.
        storeFromMentFragment = (StoreFromMentFragment) getSupportFragmentManager().findFragmentById(R.id.ll_containerstorenear);
        if (storeFromMentFragment != null) {
            return;
        }
        storeFromMentFragment = new StoreFromMentFragment();
        Bundle bundleStoreNear = new Bundle();
        bundleStoreNear.putString("extra_isjumpfromfhomenearstore", "extra_isjumpfromfhomenearstore");
        storeFromMentFragment.setArguments(bundleStoreNear);
        // commit() is asynchronous, but the field is already set, so onActivityResult can reach
        // the fragment before the transaction runs.
        getSupportFragmentManager().beginTransaction().add(R.id.ll_containerstorenear, storeFromMentFragment).commit();
    }

    private void initTopBar() {
        String navTitle = "附近门店";
        // The views and visibilities pair by position in the two arrays: the back icon and the
        // title are shown, and the right button is hidden.
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_back),
                        findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight)},
                new int[]{View.VISIBLE, View.VISIBLE, View.GONE}, navTitle);
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.back));
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
    }

    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps that isFastDoubleClick flags as too quick are dropped before the id dispatch.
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

    @Override
    public void onEvent(int what, Bundle data, Object object) {

    }

    private void method_back() {
        if (!isFinishing()) {
            this.finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts PoiSearchActivity through this activity; the picked place goes on.
        storeFromMentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the field is cleared here; no fragment transaction runs.
        if (storeFromMentFragment != null) {
            storeFromMentFragment = null;
        }
    }
}
