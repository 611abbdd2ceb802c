/*
 * Shows a coupon screen as three tabs in a FragmentTabHost, under a top bar with a back control
 * and a rules button. Launch extras (an order flag, shop id, total and order detail list) are read
 * into fields and forwarded only to the first tab's fragment. Back, from the key or either back
 * view, posts a HideIMBus event and then either opens HomeTabActivity or just finishes, depending
 * on a session flag. On destroy the tab host is cleared and the activity is popped from
 * MianTaskManager.
 */
package com.jallenor.cn.ui.coupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.event.HideIMBus;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.MianTaskManager;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.OrderPassDetail;
import com.jallenor.cn.ui.BaseFragmentActivity;
import com.jallenor.cn.ui.FragmentEvent;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.WebviewActivity;
import com.jallenor.cn.utils.TopBar;
import com.mimerel.chiefsteward.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CouponActivity extends BaseFragmentActivity implements
		FragmentEvent.OnEventListener, TabHost.OnTabChangeListener {

	private FragmentTabHost fragmentTabHost;
	/**
	 * Defaults to 0 when the extra is absent, and stays 0 if the intent carries no extras at all.
	 */
	private int isJumpfromOrder;
	private String isJumpfromOrder_autoShopId;
	private String totalPrice;
	private Session mSession;
	/**
	 * Starts empty, but processExtraData replaces it with whatever getParcelableArrayList returns,
	 * which can be null when the key is missing.
	 */
	private ArrayList<OrderPassDetail> mOrderPassDetails = new ArrayList<OrderPassDetail>();
	/**
	 * Tab tags matched in onTabChanged; IDS and TITLES must stay index-aligned with the three
	 * addTab calls.
	 */
	private final String[] IDS = new String[] { "frag_1", "frag_2", "frag_3" };
	private final String[] TITLES = new String[] { "未使用", "已使用", "已过期" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
		}
		setContentView(R.layout.couponactivity);
		mSession = Session.get(CouponActivity.this);
		// Clears the session's push-to-coupon flag each time the activity is created.
		mSession.setPushToMyCoupon(false);
		// Must run before initViews, because initViews copies these fields into the first tab's
		// argument bundle.
		processExtraData();
		initTopBar();
		initViews();
	}

	private void processExtraData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			isJumpfromOrder = bundle.getInt("extra_isjumpfromorder", 0);
			isJumpfromOrder_autoShopId = bundle
					.getString("extra_isjumpfromorder_autoshopoid");
			totalPrice = bundle.getString("extra_isjumpfromorder_total", "");
			mOrderPassDetails = bundle
					.getParcelableArrayList("extra_isjumpfromorder_totaldetail");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);

		// Only the fields are refreshed; tabs already built in initViews keep the arguments they
		// were created with.
		processExtraData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (fragmentTabHost != null) {
			fragmentTabHost.removeAllViews();
			fragmentTabHost = null;
		}
		// Wraps this activity so the task manager can tell which entry to pop.
		WeakReference<android.app.Activity> weakcouponActivity = new WeakReference<>(
				CouponActivity.this);
		MianTaskManager.getInstance(CouponActivity.this).popOneActivity(
				weakcouponActivity);
	}

	private void initTopBar() {
		String navTitle = "优惠券";
		TopBar.createTopBar(
				this,
				new View[] { findViewById(R.id.top_bar_back),
						findViewById(R.id.top_bar_titlemiddle),
						findViewById(R.id.buttonRight) },
				new int[] { 0, 0, 0 }, navTitle);
		ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
		imageViewBack
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		TextView buttonRight = (TextView) findViewById(R.id.buttonRight);
		buttonRight.setTextColor(getResources().getColor(R.color.white));
		buttonRight.setText("使用规则");
		// Each of the three click targets gets its own ClickEvent, which dispatches by view id.
		buttonRight.setOnClickListener(new ClickEvent());
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
	}

	/**
	 * Opens WebviewActivity, passing "iscouponurl" under webviewrequestFlag for that activity to
	 * act on.
	 */
	private void method_userule() {
		Intent intent = new Intent();
		intent.setClass(CouponActivity.this, WebviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("webviewrequestFlag", "iscouponurl");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void method_back() {
		RxBus.getInstance().post(new HideIMBus(294));
		// The flag is reset before navigating, so a later back press only finishes;
		// HomeTabActivity is started with a fixed loginkey extra before this activity closes.
		if (mSession.isPushToMyCouponProce()) {
			mSession.setPushToMyCouponProce(false);
			Intent intentToHome = new Intent();
			intentToHome.setClass(CouponActivity.this, HomeTabActivity.class);
			intentToHome
					.putExtra("loginkey", 251);
			startActivity(intentToHome);
			if (!CouponActivity.this.isFinishing()) {
				CouponActivity.this.finish();
			}
		} else {
			CouponActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits handling to the first key-down of a press; returning true
		// suppresses the default back action, leaving method_back to decide.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			method_back();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initViews() {
		fragmentTabHost = (FragmentTabHost) super
				.findViewById(android.R.id.tabhost);
		// setup must come before any addTab; tabcontent is the container the tab fragments are
		// placed in.
		fragmentTabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
		// Only CouponNoUseFragment receives this bundle; the used and expired tabs are added with
		// null arguments.
		Bundle bundle = new Bundle();
		bundle.putInt("extra_isjumpfromorder", isJumpfromOrder);
		bundle.putString("extra_isjumpfromorder_autoshopoid",
				isJumpfromOrder_autoShopId);
		bundle.putString("extra_isjumpfromorder_total", totalPrice);
		bundle.putParcelableArrayList("extra_isjumpfromorder_totaldetail",
				mOrderPassDetails);

		fragmentTabHost.addTab(
				fragmentTabHost.newTabSpec(IDS[0])
						.setIndicator(createTabView(TITLES[0])),
				CouponNoUseFragment.class, bundle);
		fragmentTabHost.addTab(
				fragmentTabHost.newTabSpec(IDS[1])
						.setIndicator(createTabView(TITLES[1])),
				CouponUsedFragment.class, null);
		fragmentTabHost.addTab(
				fragmentTabHost.newTabSpec(IDS[2])
						.setIndicator(createTabView(TITLES[2])),
				CouponOverduedFragment.class, null);

		fragmentTabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onEvent(int what, Bundle data, Object object) {
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every branch is empty, so a tab switch has no effect beyond the tab host's own fragment
		// swap.
		if (TextUtils.equals(tabId, IDS[0])) {

		} else if (TextUtils.equals(tabId, IDS[1])) {

		} else if (TextUtils.equals(tabId, IDS[2])) {

		}
	}

	private View createTabView(String text) {
		// Inflated without a parent; the tab host attaches the view when it is set as the
		// indicator.
		View view = getLayoutInflater().inflate(R.layout.tablikechoicecouon,
				null);
		TextView textView = (TextView) view.findViewById(R.id.tab_text);
		textView.setText(text);
		return view;
	}

	private final class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks that DoubleClickListener reports as too fast are ignored, so a quick double
			// tap cannot run back or open the rules page twice.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.layoutbuttonback: {
					method_back();
					break;
				}
				case R.id.top_bar_back: {
					method_back();
					break;
				}
				case R.id.buttonRight: {
					method_userule();
					break;
				}
				default:
					break;
				}
			}
		}
	}

}
