/*
 * Hosts two tabs, home delivery and store pickup, each backed by a fragment shown in one
 * container, and tints the two tab buttons to mark the active one. Intent extras choose the
 * starting tab: in cart mode the delivery type picks it, otherwise the passed tab flag does, and a
 * fragment restored visible after recreation overrides that choice. Tab clicks and event 282 go
 * through showFragment, which hides the current fragment and adds or shows the target while
 * mCurrFragment tracks it. Activity results with request codes 222 and 210 are forwarded to the
 * matching fragment only when their extras carry the expected action code.
 */
package com.jallenor.cn.ui.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.MianTaskManager;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.ui.BaseFragmentActivity;
import com.jallenor.cn.ui.FragmentEvent;
import com.jallenor.cn.utils.LogUtils;
import com.mimerel.chiefsteward.R;

import java.lang.ref.WeakReference;

/**
 * 外送方式设置：送货上门与门店自提切换
 */

public class DeliveryActivity extends BaseFragmentActivity implements
		View.OnClickListener, FragmentEvent.OnEventListener {

	/**
	 * True when opened from the shopping cart; then isshopcart_deliverytype chooses the first tab
	 * instead of the tab flag, and the flag is handed to both fragments as an argument.
	 */
	private boolean isshopcart_flag;
	/**
	 * Starting tab in cart mode: 2 selects store pickup; 1 and every other value select home
	 * delivery.
	 */
	private int isshopcart_deliverytype;

	private TextView btn_newadd_address_songhuo;
	private TextView btn_newadd_address_dianpu;

	private HomeDeliveryFragment homeDeliveryFragment;
	private StoreFromMentFragment storeFromMentFragment;
	/**
	 * Starting tab outside cart mode: 0 selects home delivery, 1 selects store pickup.
	 */
	private int pref_tab_homeandstore_flag;
	/**
	 * Fragment currently shown in ll_container; showFragment compares by identity and hides it
	 * before showing another, so it must be the fragment actually added there.
	 */
	private Fragment mCurrFragment = new Fragment();

	/**
	 * Tags let initViews find fragments the fragment manager restored after recreation instead of
	 * adding duplicates.
	 */
	private static final String TAG_HOME_DELIVERY = "tag_home_delivery";
	private static final String TAG_STORE_FROM_MENT = "tag_store_from_ment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which comes below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Extras are read before initViews, which uses them to pick the first tab; without extras
		// all three keep false, 0 and 0, which gives home delivery.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isshopcart_flag = bundle.getBoolean("extra_isshopcart_flag", false);
			isshopcart_deliverytype = bundle.getInt(
					"extra_isshopcart_deliverytype", 0);
			pref_tab_homeandstore_flag = bundle.getInt(
					"pref_title_devertype_flag", 0);
		}

		setContentView(R.layout.activity_delivery);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (homeDeliveryFragment != null) {
			homeDeliveryFragment = null;
		}
		if (storeFromMentFragment != null) {
			storeFromMentFragment = null;
		}

		// Removes this activity from the task manager, passed as a weak reference.
		MianTaskManager.getInstance(this).popOneActivity(
				new WeakReference<Activity>(this));
	}

	@Override
	public void initViews() {
		RelativeLayout layoutbuttonback = (RelativeLayout) this
				.findViewById(R.id.layoutbuttonback);
		layoutbuttonback.setOnClickListener(this);

		ImageView top_bar_back = (ImageView) this
				.findViewById(R.id.top_bar_back);
		top_bar_back.setOnClickListener(this);

		btn_newadd_address_songhuo = (TextView) this
				.findViewById(R.id.btn_newadd_address_songhuo);
		btn_newadd_address_songhuo.setTextColor(getResources().getColor(
				R.color.nav_font_color_selected));
		btn_newadd_address_songhuo.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.zuobai));

		btn_newadd_address_dianpu = (TextView) this
				.findViewById(R.id.btn_newadd_address_dianpu);
		btn_newadd_address_dianpu.setTextColor(getResources().getColor(
				R.color.white));
		btn_newadd_address_dianpu.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.youhong));

		btn_newadd_address_songhuo.setOnClickListener(this);
		btn_newadd_address_dianpu.setOnClickListener(this);

		// One argument bundle shared by both newly created fragments; it carries only the cart
		// flag.
		Bundle bundleHomeStore = new Bundle();
		bundleHomeStore.putBoolean("extra_isshopcart_flag", isshopcart_flag);
		// A non-null result means the fragment survived recreation and is already attached, so it
		// is not created or added again.
		homeDeliveryFragment = (HomeDeliveryFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_HOME_DELIVERY);
		boolean restoredHome = homeDeliveryFragment != null;
		if (!restoredHome) {
			homeDeliveryFragment = new HomeDeliveryFragment();
			homeDeliveryFragment.setArguments(bundleHomeStore);
		}
		storeFromMentFragment = (StoreFromMentFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_STORE_FROM_MENT);
		boolean restoredStore = storeFromMentFragment != null;
		if (!restoredStore) {
			storeFromMentFragment = new StoreFromMentFragment();
			storeFromMentFragment.setArguments(bundleHomeStore);
		}

		// Example: cart mode with type 2 calls methodDianpu and makes store pickup current; type 0
		// or 3 falls to the else branch and gives home delivery.
		if (isshopcart_flag) {
			if (isshopcart_deliverytype == 1) {
				methodSonghuo();
				mCurrFragment = homeDeliveryFragment;
			} else if (isshopcart_deliverytype == 2) {
				methodDianpu();
				mCurrFragment = storeFromMentFragment;
			} else {
				methodSonghuo();
				mCurrFragment = homeDeliveryFragment;
			}
		} else {
			if (pref_tab_homeandstore_flag == 0) {
				methodSonghuo();
				mCurrFragment = homeDeliveryFragment;
			} else if (pref_tab_homeandstore_flag == 1) {
				methodDianpu();
				mCurrFragment = storeFromMentFragment;
			}
		}

		// A restored fragment that is still visible wins over the choice above, keeping the tab
		// the user was on; only when neither restored fragment is visible is the chosen one added
		// under its tag.
		if (restoredHome && !homeDeliveryFragment.isHidden()) {
			methodSonghuo();
			mCurrFragment = homeDeliveryFragment;
		} else if (restoredStore && !storeFromMentFragment.isHidden()) {
			methodDianpu();
			mCurrFragment = storeFromMentFragment;
		} else {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.ll_container, mCurrFragment, tagOf(mCurrFragment))
					.commit();
		}
	}

	/**
	 * Tags are chosen by identity, so only the two fields map to a tag; any other fragment yields
	 * null.
	 */
	private String tagOf(Fragment fragment) {
		if (fragment == homeDeliveryFragment) {
			return TAG_HOME_DELIVERY;
		}
		if (fragment == storeFromMentFragment) {
			return TAG_STORE_FROM_MENT;
		}
		return null;
	}

	/**
	 * Changes only colors and backgrounds to mark home delivery selected; the caller switches the
	 * fragment. methodDianpu is the mirror image.
	 */
	private void methodSonghuo() {
		btn_newadd_address_songhuo.setTextColor(getResources().getColor(
				R.color.nav_font_color_selected));
		btn_newadd_address_songhuo.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.zuobai));
		btn_newadd_address_dianpu.setTextColor(getResources().getColor(
				R.color.white));
		btn_newadd_address_dianpu.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.youhong));
	}

	private void methodDianpu() {
		btn_newadd_address_dianpu.setTextColor(getResources().getColor(
				R.color.nav_font_color_selected));
		btn_newadd_address_dianpu.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.youbai));
		btn_newadd_address_songhuo.setTextColor(getResources().getColor(
				R.color.white));
		btn_newadd_address_songhuo.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.zuohong));

	}

	@Override
	public void onClick(View view) {
		// Clicks coming too soon after the previous one are ignored by DoubleClickListener.
		if (!DoubleClickListener.isFastDoubleClick()) {
			switch (view.getId()) {

			case R.id.layoutbuttonback:
				method_back();
				break;
			case R.id.top_bar_back:
				method_back();
				break;
			case R.id.btn_newadd_address_songhuo:
				methodSonghuo();
				// Stores the chosen tab under the same key onCreate reads from the extras as the
				// starting tab.
				PreferenceManager.getInstance().saveData(
						"pref_title_devertype_flag", 0);
				showFragment(homeDeliveryFragment);
				break;
			case R.id.btn_newadd_address_dianpu:
				methodDianpu();
				PreferenceManager.getInstance().saveData(
						"pref_title_devertype_flag", 1);
				showFragment(storeFromMentFragment);
				break;
			default:
				break;
			}
		}
	}

	private void method_back() {
		finish();
	}

	/**
	 * When the target is already current only the assignment below runs; a first switch adds the
	 * target with its tag, later switches just toggle visibility so each fragment keeps its views
	 * and state.
	 */
	private void showFragment(Fragment to) {
		if (mCurrFragment != to) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(mCurrFragment).add(R.id.ll_container, to, tagOf(to))
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(mCurrFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
		mCurrFragment = to;
	}

	@Override
	public void onEvent(int what, Bundle data, Object object) {
		LogUtils.d("dev--定位失败提示");
		// Event 282 returns to home delivery with the same steps as tapping that tab.
		if (what == 282) {
			methodSonghuo();
			PreferenceManager.getInstance().saveData(
					"pref_title_devertype_flag", 0);
			showFragment(homeDeliveryFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// HomeDeliveryFragment starts AddAddressActivity through the host activity, so its result
		// lands here and is passed on only when "result__editoradd_address" is 222; code 210 goes
		// to storeFromMentFragment only when "extra_refreshstore" is 224.
		if (requestCode == 222) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int action = bundle.getInt(
							"result__editoradd_address", 0);
					if (action == 222) {
						homeDeliveryFragment.onActivityResult(requestCode,
								resultCode, data);
					}
				}
			}
		} else if (requestCode == 210 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int action = bundle.getInt(
						"extra_refreshstore", 0);
				if (action == 224) {
					storeFromMentFragment.onActivityResult(requestCode,
							resultCode, data);
				}
			}
		}
	}
}
