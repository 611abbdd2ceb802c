/*
 * Hosts an address search screen in which a search box in the top bar drives the fragments shown
 * in one container, `ll_containerinlocation`. If no city was passed in, the screen starts with a
 * `LocationActivity` fragment; otherwise it starts with a `LocationSearchFragment`. Each text
 * change and each IME search action calls `search`, which builds a new search fragment from the
 * city, keywords and progress flag, shows it through `showFragment` and then removes the previous
 * one. `mCurrFragment` records the visible fragment so `showFragment` knows what to hide. A bus
 * subscription hides the keyboard when a message with code 259 arrives, and `onDestroy` releases
 * it along with the dialog.
 */
package com.jallenor.cn.ui.delivery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.event.HideIMBus;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.MianTaskManager;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.ui.BaseFragmentActivity;
import com.jallenor.cn.ui.FragmentEvent;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.MessagDialogNew;
import com.mimerel.chiefsteward.R;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 功能描述:控制地址搜索界面
 */
@SuppressLint("NewApi") 
public class LocationFragmentActivity extends BaseFragmentActivity implements FragmentEvent.OnEventListener {
	/**
	 * Held so that `onDestroy` can unsubscribe; otherwise the bus would keep calling into a
	 * destroyed activity.
	 */
	private Subscription subscriptionHideIM;
	MessagDialogNew messageDialogNew;
	private EditText user_search_et;
	private ImageView imageViewDelete;
	private LocationActivity locationActivity;
	private LocationSearchFragment locationSearchFragment;
	/**
	 * Empty means no city was supplied, and that makes `initViews` start with `LocationActivity`
	 * instead of a search fragment.
	 */
	private String curSelectCity="";
	private String keyWords;
	/**
	 * The placeholder is replaced in `initViews` before any `showFragment` call, so the first hide
	 * always targets a fragment that was actually added.
	 */
	private Fragment mCurrFragment = new Fragment();
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Window features must be requested before `setContentView`; the platform throws if they
		 // are requested after content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// `getString` yields null when the extra is absent, and every later check uses
			// `TextUtils.isEmpty`, which treats null like empty.
			curSelectCity=bundle.getString("extra_select_city");
		}
		 setContentView(R.layout.locationfragmentactivity);
		initTopBar();
		initViews();
		// `LocationSearchFragment` posts code 259 when an item is picked or a result is rejected,
		// so the keyboard is hidden before the screen changes.
		subscriptionHideIM=RxBus.getInstance().toObserverable(HideIMBus.class).subscribe(new Action1<HideIMBus>() {
			@Override
			public void call(HideIMBus hideIMBus) {
				if(hideIMBus!=null&&hideIMBus.getMessage()==259&&user_search_et!=null){
					CommUtils.hideIM(LocationFragmentActivity.this, user_search_et);
				}
			}
		});
	}
	private void initTopBar() {
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
		user_search_et = (EditText) findViewById(R.id.user_center_common_search_et);
		user_search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		imageViewDelete = (ImageView) findViewById(R.id.imageViewDelete);
		imageViewDelete.setVisibility(View.GONE);
		imageViewDelete.setOnClickListener(new ClickEvent());
		user_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag=false;
				// IME actions may arrive with a null event, so the hardware Enter key is checked
				// only when an event exists.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					InputMethodManager inputMethodManager = (InputMethodManager) LocationFragmentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(LocationFragmentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					final String _keywords = user_search_et.getText().toString().trim();
					// An explicit submit passes `true`: empty input then shows an error dialog,
					// and non-empty input shows a progress HUD during the search.
					search(_keywords, true);
					flag=true;
				} 
				return flag;
			}
		});
		user_search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke starts a search without a progress HUD; clearing the text only
				// dismisses any open dialog.
				keyWords = user_search_et.getText().toString().trim();
				search(keyWords, false);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable cs) {
				// The clear icon is visible only while the box holds text.
				if(cs.length() <= 0) {
					imageViewDelete.setVisibility(View.GONE);
				}else {
					keyWords = user_search_et.getText().toString().trim();
					imageViewDelete.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * 地址搜索结果展示
	 * @param _keyWords
	 */
	protected void search(String _keyWords,boolean showprogressflag) {
		// Catches both null and empty keywords.
		if (TextUtils.isEmpty(_keyWords)) {
			dissDialogOut();
			if(showprogressflag){
				String message="输入框为空,请重新输入";
				messageDialogNew = new MessagDialogNew(LocationFragmentActivity.this, message, 0, false, false);
				messageDialogNew.show();
			}
		} else {
			// The old fragment is removed only after the new one is shown, so each keystroke does
			// not leave another hidden fragment stacked in the container.
			Fragment previousSearchFragment = locationSearchFragment;
			locationSearchFragment=new LocationSearchFragment();
			if (locationSearchFragment!=null) {
				Bundle bundle=new Bundle();
				bundle.putString("extra_select_city", curSelectCity);
				bundle.putString("keywords", _keyWords);
				bundle.putBoolean("showprogressflag", showprogressflag);
				locationSearchFragment.setArguments(bundle);
				showFragment(locationSearchFragment);
				// The search fragment created in `initViews` when no city was given was never
				// added, so on the first keystroke `isAdded` is false and nothing is removed.
				if (previousSearchFragment != null && previousSearchFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().remove(previousSearchFragment).commitAllowingStateLoss();
				}
			}
		}
	}
	/**
	 * Nulling the field after dismissing makes repeated calls, from `search`, `onPause` and
	 * `onDestroy`, no-ops.
	 */
	private void dissDialogOut() {
		if (messageDialogNew != null) {
			if (messageDialogNew.isShowing()) {
				messageDialogNew.dismiss();
			}
			messageDialogNew = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		dissDialogOut();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dissDialogOut();
		if (locationActivity != null){
			locationActivity = null;
        }
		if (locationSearchFragment != null){
			locationSearchFragment=null;
        }
		
		if(subscriptionHideIM!=null&&!subscriptionHideIM.isUnsubscribed()){
			subscriptionHideIM.unsubscribe();
		}
		MianTaskManager.getInstance(LocationFragmentActivity.this).popOneActivity(new WeakReference<>(this));
	}

	/**
	 * One instance type serves the back layout, the back arrow and the clear icon; taps judged as
	 * fast double clicks are ignored.
	 */
	private final class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.layoutbuttonback:
					method_back();
					break;
				case R.id.top_bar_back:
					method_back();
					break;
				case R.id.imageViewDelete:
					user_search_et.setText("");
					/**
					 * 当输入框为空的时候，如果选择的城市就是定位的城市，则展示地址菜单列表
					 */
					String curcity = PreferenceManager.getInstance().getSaveStringData("p_curcity", "");
					// The address list comes back for the located city, which AddAddressActivity
					// passes as no city; otherwise the last results stay on screen.
					if(TextUtils.isEmpty(curSelectCity)||TextUtils.equals(curSelectCity, curcity)){
						// When the activity was opened with a city, `locationActivity` was never
						// added, so `showFragment` adds it to the container here.
						showFragment(locationActivity);
					}
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * The keyboard is hidden before `finish` so it does not stay open over the previous screen.
	 */
	private void method_back(){
		if(user_search_et!=null){
			CommUtils.hideIM(LocationFragmentActivity.this, user_search_et);
		}
		finish();
	}

	@Override
	public void initViews() {
		// Fragments restored with the activity are removed, so the fresh ones below do not
		// stack on top of them.
		FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			restored.remove(fragment);
		}
		// `commitNow` runs synchronously, so the restored fragments are gone before the new ones
		// below are added.
		restored.commitNow();
		locationActivity = new LocationActivity();
		locationSearchFragment=new LocationSearchFragment();
		// With no city, `LocationActivity` is shown. With city "X", the search fragment gets "X"
		// and `keyWords`, which is still null here, so it sets its city but issues no search until
		// the user types.
		if(TextUtils.isEmpty(curSelectCity)){
			mCurrFragment = locationActivity;
			getSupportFragmentManager().beginTransaction().add(R.id.ll_containerinlocation, locationActivity).commitAllowingStateLoss();
		}else{
			Bundle bundle=new Bundle();
			bundle.putString("extra_select_city", curSelectCity);
			bundle.putString("keywords", keyWords);
			locationSearchFragment.setArguments(bundle);
			mCurrFragment = locationSearchFragment;
			getSupportFragmentManager().beginTransaction().add(R.id.ll_containerinlocation, locationSearchFragment).commitAllowingStateLoss();
		}
	}
	/**
	 * When `to` is already current, nothing is committed, but `mCurrFragment` is still reassigned.
	 */
	private void showFragment(Fragment to) {
		if (mCurrFragment != to) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(mCurrFragment).add(R.id.ll_containerinlocation, to).commit();
			} else {
				transaction.hide(mCurrFragment).show(to).commit();
			}
		}
		mCurrFragment = to;
	}
	/**
	 * Events from fragments are received but ignored.
	 */
	@Override
	public void onEvent(int what, Bundle data, Object object) {
		
	}
}
