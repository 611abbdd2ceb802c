/*
 * Hosts the app's main screen: a FragmentTabHost with five tabs (home, two booking tabs, shopping
 * cart and profile) under a top bar whose title shows the current delivery address next to a
 * search button. onCreate builds the bar, then the tabs, requests phone-state permission before
 * running the system config calls, and registers with EventBus. onStart either starts a location
 * fix on first run or refills the title from saved preferences, and it uploads the Umeng push
 * token for a logged-in session that has not flagged the token as uploaded. The first usable fix
 * goes as a Bundle through an RxJava Observable to subscriberLocation, which saves it as the
 * delivery address, refreshes the title and posts a home-refresh event. onResume checks for a new
 * APK by comparing download file names, and a second back press within two seconds ends the
 * process.
 */
package com.jallenor.cn.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.EventNumber;
import com.jallenor.cn.event.LocationEvent;
import com.jallenor.cn.event.SingleHomeEvent;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.MianTaskManager;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.UpdateService;
import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.ubdmap.LocationService;
import com.jallenor.cn.ui.delivery.DeliveryActivity;
import com.jallenor.cn.ui.home.HomeFragmentSePhase;
import com.jallenor.cn.ui.home.MineFragment;
import com.jallenor.cn.ui.home.NextDayGridFragment;
import com.jallenor.cn.ui.home.ShopCartListFragment;
import com.jallenor.cn.ui.home.TimeSpeedFragment;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.utils.ZoomImageAnimUtils;
import com.jallenor.cn.views.MessageDialogLocation;
import com.jallenor.cn.views.MessageDialogVersion;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Implements OnTabChangeListener to restyle the top bar for each tab, and
 * FragmentEvent.OnEventListener to receive address changes sent up by fragments.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HomeTabActivity extends BaseFragmentActivity implements
		TabHost.OnTabChangeListener, FragmentEvent.OnEventListener {

	/***
	 * Tab按钮的选择
	 */

	private FragmentTabHost fragmentTabHost;
	/**
	 * The tag, label and icon arrays are parallel and indexed alike; getIndicatorView matches a
	 * tag to its index, and the same order fixes the tab order, so index 3 is always the cart and
	 * index 4 the profile tab wherever mTagsArray is used below.
	 */
	private final String[] mTagsArray = { "frag_1", "frag_2", "frag_3",
			"frag_4", "frag_5" };
	private final String[] mTextArray = { "首页", "管家到家", "管家预订", "购物车", "我的" };
	private int[] mImageViewArray = { R.drawable.tab_home,
			R.drawable.tab_timesp, R.drawable.tab_nextday,
			R.drawable.tab_shopcart, R.drawable.tab_mine };

	/** 搜索按钮布局 **/
	private RelativeLayout layoutSouSuo;
	/** 头部的文本 搜索 定位文本 当前选择的地址内容 **/
	private TextView textViewTitle;
	/** 标题的总布局 **/
	private RelativeLayout layoutTopBarnew;

	private Session mSession;

	/**
	 * 授权需要的权限
	 */
	private String[] needpermissions = { Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE};

	private Observable observableLocation;
	/**
	 * Created once in onCreate and fed by the Observable in mListener; it is unsubscribed in
	 * onDestroy.
	 */
	private Subscriber<Bundle> subscriberLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// fragmentTabHost is still null at this point, so the tab restore inside
		// onRestoreInstanceState is skipped here; the system calls onRestoreInstanceState again
		// after onStart, when the host exists.
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
		}
		// Fetched before the views are built because initViews and initFragmentTabHost read and
		// write the session.
		mSession = Session.get(this);

		setContentView(R.layout.activity_home_tab);
		// On a fresh create fragmentTabHost is still null, so processExtraData cannot switch tabs
		// here; the loginkey extra only takes effect through onNewIntent.
		processExtraData();
		// initTopBar must run before initViews, which sets a click listener on textViewTitle.
		initTopBar();
		initViews();

		// With the permission already granted the two config calls run now; otherwise request code
		// 306 defers them to mPermissionListener.onSucceed, and they do not run if the user
		// refuses.
		if (AndPermission.hasPermission(this,
				Manifest.permission.READ_PHONE_STATE)) {
			CommUtils.judgeBackDoor(this, mSession);
			CommUtils.getSystemConfig(this, mSession);
		} else {
			// 申请读取手机状态权限
			AndPermission.with(HomeTabActivity.this).requestCode(306).permission(Manifest.permission.READ_PHONE_STATE)
					.rationale(new RationaleListener() {
						@Override
						public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
							AndPermission.rationaleDialog(HomeTabActivity.this, rationale).show();
						}
					}).send();
		}

		subscriberLocation = new Subscriber<Bundle>() {

			@Override
			public void onCompleted() {
				LogUtils.d("applog--HomeTable--subscriberLocation-onCompleted");
			}

			@Override
			public void onError(Throwable e) {
				LogUtils.d("applog--HomeTable--subscriberLocation--onError--"
						+ e.getMessage());
			}

			@Override
			public void onNext(final Bundle bundle) {
				String poititleMsg = bundle.getString("poi");
				// Only a bundle with a non-empty POI name is saved as an address; anything else
				// leaves the saved title unchanged.
				if (!TextUtils.isEmpty(poititleMsg) && null != bundle) {
					double latitude = bundle
							.getDouble("pref_title_deverlatitude");
					double longitude = bundle
							.getDouble("pref_title_deverlongitude");
					String curCity = bundle.getString("p_curcity");
					LogUtils.d("applog--HomeTable--subscriberLocation--onNext--"
							+ poititleMsg);
					String latitudeString = String.valueOf(latitude);
					String longitudeString = String.valueOf(longitude);

					// Resets the session's delivery type to 0 before the located address replaces
					// the saved one.
					mSession.setDeliveryType(0);

					// The POI name serves as both the consignee name and the district, the city
					// name comes from the fix, and all contact, time and distance fields are left
					// empty.
					DeliveryCommonBean deliveryCommonBean = new DeliveryCommonBean();
					deliveryCommonBean.setDeverType(2);
					deliveryCommonBean.setDeverID("");
					deliveryCommonBean.setDeverConsigneeName(poititleMsg);
					deliveryCommonBean.setDeverSexuality("");
					// 地址信息
					deliveryCommonBean.setDeverCity("");
					deliveryCommonBean.setDeverCityName(curCity);
					deliveryCommonBean.setDeverPhoneNumber("");
					deliveryCommonBean.setDeverDistrict(poititleMsg);
					deliveryCommonBean.setDeverUnitNumber("");
					// 配送时间
					deliveryCommonBean.setDeverBussinessTime("");
					deliveryCommonBean.setDeverDistance("");
					deliveryCommonBean.setDeverDetailAddress("");
					// Coordinates are stored as text from String.valueOf, so a latitude of 31.2304
					// is saved as "31.2304".
					deliveryCommonBean.setDeverLatitude(latitudeString);
					deliveryCommonBean.setDeverLongitude(longitudeString);

					// 保存地址信息到sharepref
					CommUtils
							.handler_saveTitleSharedpreferences(deliveryCommonBean);
					// 刷新头部title显示
					CommUtils.fill_title(HomeTabActivity.this, textViewTitle);
					// 通知首页刷新
					methodHandlerHomePage();
				}
			}
		};
		// 避免重复注册
		if (!EventBus.getDefault().isRegistered(this)) {
			// Registration lets the three @Subscribe methods below receive events; onDestroy
			// unregisters.
			EventBus.getDefault().register(this);
		}

		LogUtils.d("applog------------------onCreate--分割-------------------------->");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// p_isfirstin defaults to false when never stored; mListener writes false after the first
		// usable fix, so later starts skip locating and only show the saved address.
		boolean isfristin = PreferenceManager.getInstance().getSaveBooleanData(
				"p_isfirstin", false);
		if (isfristin) {
			method_locOption();
		} else {
			CommUtils.fill_title(HomeTabActivity.this, textViewTitle);
		}
		// Runs on every start while the session is logged in and isUploadDeviceToken is false.
		if (mSession.isLogin() && !mSession.isUploadDeviceToken()) {
			methodRegister();
		}
	}

	/**
	 * 友盟的deveiceToken上传到服务器
	 */
	private void methodRegister() {
		// A cached registration id is uploaded at once; when none exists the token is registered
		// first and uploaded from the callback, where it is also saved under "deviceToken". On
		// failure nothing is uploaded.
		PushAgent mPushAgent = PushAgent.getInstance(HomeTabActivity.this);
		String driviceTokenLocal = mPushAgent.getRegistrationId();
		if (TextUtils.isEmpty(driviceTokenLocal)) {
			mPushAgent.register(new IUmengRegisterCallback() {
				@Override
				public void onSuccess(String deviceToken) {
					upLoadDevicetoken(deviceToken);
					PreferenceManager.getInstance().saveData("deviceToken",
							deviceToken);
				}

				@Override
				public void onFailure(String s, String s1) {
				}
			});
		} else {
			upLoadDevicetoken(driviceTokenLocal);
		}
	}

	private void upLoadDevicetoken(String driviceTokenLocal) {
		// The body holds the token and platform 1; every handler callback only calls super, so the
		// response changes no state here.
		String requestUrl = Constants.getInstance().customerDevice();
		Map<String, Object> jsonobject = new HashMap<String, Object>();
		jsonobject.put("deviceToken", driviceTokenLocal);
		jsonobject.put("platform", 1);
		HttpUtil.sendJsonParams(HomeTabActivity.this, requestUrl, jsonobject,
				new JsonHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

					}
				});
	}

	// 在进程中去启动intent会回调这个函数并且携带intent信息过来
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes processExtraData read the new extras rather than those
		// that first launched the activity.
		setIntent(intent);
		processExtraData();
	}

	/**
	 * 跳转到home
	 */
	private void method_toHome() {
		if (fragmentTabHost != null) {
			fragmentTabHost.setCurrentTabByTag(mTagsArray[0]);
		}
	}

	/**
	 * 根据intent中的loginkey切换到对应的tab
	 */
	private void processExtraData() {
		// Values 251 and 252 both select the first tab and 253 selects the profile tab; any other
		// value, including the default 0 when the extra is missing, leaves the current tab as it
		// is.
		int value = getIntent().getIntExtra("loginkey", 0);
		if (value == 251) {

			method_toHome();
		} else if (value == 252) {

			method_toHome();

		} else if (value == 253) {
			if (fragmentTabHost != null) {
				fragmentTabHost.setCurrentTabByTag(mTagsArray[4]);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both buttons of the upgrade dialog set quitUpdate true, so after the user answers once
		// the version check stops running on resume.
		boolean flag = mSession.isQuitUpdate();
		if (!flag) {
			getVersion();
		}

		// Re-applies the cart styling on return, since other screens may have changed the shared
		// title in between.
		if (TextUtils.equals(fragmentTabHost.getCurrentTabTag(), "frag_4")) {
			titleChange("frag_4");
		}
		// A one-shot flag: it is cleared before switching so later resumes do not switch again;
		// switching fires onTabChanged, which sends a logged-out user to login.
		if (mSession.isClickShopCart()) {
			mSession.setClickShopCart(false);
			fragmentTabHost.setCurrentTabByTag("frag_4");
		}
		LogUtils.d("applog------------------onResume分割-------------------------->");
	}

	public void initTopBar() {

		// Hides the back button and shows the title and the right-hand search button.
		TopBar.createTopBar(HomeTabActivity.this, new View[] {
				findViewById(R.id.layoutbuttonbacknew),
				findViewById(R.id.top_bar_titlenew),
				findViewById(R.id.layoutbuttonrightnew) }, new int[] {
				View.GONE, View.VISIBLE, View.VISIBLE }, "");
		// topbar的布局
		layoutTopBarnew = (RelativeLayout) findViewById(R.id.top_barnew);
		// 头部title
		textViewTitle = (TextView) findViewById(R.id.top_bar_titlenew);
		// 搜索按钮布局
		layoutSouSuo = (RelativeLayout) findViewById(R.id.layoutbuttonrightnew);
		// 点击事件
		layoutSouSuo.setOnClickListener(new ClickEvent());
	}

	/**
	 * 初始化fragment
	 */
	@Override
	public void initViews() {
		// Drops references to an earlier host so the session never keeps a stale one;
		// initFragmentTabHost stores the new host again.
		if (fragmentTabHost != null) {
			fragmentTabHost = null;
		}
		if (mSession.getFragmenttabHost() != null) {
			mSession.setFragmenttabHost(null);
		}
		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; fragments are placed in R.id.realtabcontent.
		fragmentTabHost.setup(HomeTabActivity.this,
				getSupportFragmentManager(), R.id.realtabcontent);
		initFragmentTabHost();
		textViewTitle.setOnClickListener(new TitleClickListener());
	}

	private void initFragmentTabHost() {

		if (fragmentTabHost != null) {
			// Clearing first keeps tabs from being duplicated if this runs again on the same host.
			fragmentTabHost.clearAllTabs();
			fragmentTabHost.addTab(
					fragmentTabHost.newTabSpec(mTagsArray[0]).setIndicator(
							getIndicatorView(mTagsArray[0])),
					HomeFragmentSePhase.class, null);// 首页
			fragmentTabHost.addTab(
					fragmentTabHost.newTabSpec(mTagsArray[1]).setIndicator(
							getIndicatorView(mTagsArray[1])),
					TimeSpeedFragment.class, null); // 管家到家
			fragmentTabHost.addTab(
					fragmentTabHost.newTabSpec(mTagsArray[2]).setIndicator(
							getIndicatorView(mTagsArray[2])),
					NextDayGridFragment.class, null);// 管家预定
			fragmentTabHost.addTab(
					fragmentTabHost.newTabSpec(mTagsArray[3]).setIndicator(
							getIndicatorView(mTagsArray[3])),
					ShopCartListFragment.class, null);// 购物车
			fragmentTabHost.addTab(
					fragmentTabHost.newTabSpec(mTagsArray[4]).setIndicator(
							getIndicatorView(mTagsArray[4])),
					MineFragment.class, null);// 我的
			// Set after the tabs are added, so selecting the first tab during addTab does not call
			// onTabChanged and the bar keeps the state initTopBar gave it.
			fragmentTabHost.setOnTabChangedListener(this);
			// Stored in the session so other code can switch tabs; initViews clears it before
			// rebuilding.
			mSession.setFragmenttabHost(fragmentTabHost);
		}
	}

	/**
	 * 底部标签view
	 * 
	 * @param indexTag
	 * @return
	 */
	private View getIndicatorView(String indexTag) {
		// Every indicator starts with its count badge hidden; only the cart tab's badge is passed
		// to CommUtils.fill_textViewTotalNumber.
		View v = getLayoutInflater().inflate(R.layout.tab_item_view, null);
		TextView textviewTotalNumberObj = (TextView) v
				.findViewById(R.id.textviewTotalNumber);
		// 初始化先隐藏
		textviewTotalNumberObj.setVisibility(View.GONE);

		if (TextUtils.equals(indexTag, mTagsArray[3])) {
			CommUtils.fill_textViewTotalNumber(HomeTabActivity.this, mSession,
					textviewTotalNumberObj);
		}
		ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
		TextView textView = (TextView) v.findViewById(R.id.textview);
		// Finds the tag's index to pick icon and label, e.g. "frag_3" is index 2 and gets
		// tab_nextday with the third label.
		for (int i = 0; i < mTagsArray.length; i++) {
			if (TextUtils.equals(indexTag, mTagsArray[i])) {
				imageView.setImageResource(mImageViewArray[i]);
				textView.setText(mTextArray[i]);
			}
		}
		return v;
	}

	/**
	 * 当tab的选择改变时因此方法
	 * 
	 * @param tabId
	 */
	@Override
	public void onTabChanged(String tabId) {

		// Each branch restyles the top bar for the tab just shown; the tab itself has already
		// switched.
		if (TextUtils.equals(tabId, mTagsArray[0])) {
			// 切换到首页
			titleChange(mTagsArray[0]);

		} else if (TextUtils.equals(tabId, mTagsArray[1])) {
			// 切换到管家上门
			titleChange(mTagsArray[1]);

		} else if (TextUtils.equals(tabId, mTagsArray[2])) {
			// 切换到管家预订
			titleChange(mTagsArray[2]);

		} else if (TextUtils.equals(tabId, mTagsArray[3])) {
			// 切换到购物车
			if (mSession.isLogin()) {
				titleChange(mTagsArray[3]);
			} else {
				// The cart tab stays selected while the login screen opens with code 247; the
				// EventLogin handler restyles the cart title when it receives that code.
				methodHandlerLoginOut();
			}
		} else if (TextUtils.equals(tabId, mTagsArray[4])) {
			// 切换到我的
			titleChange(mTagsArray[4]);

		}
	}

	/**
	 * 没有登录跳转到登录
	 */
	private void methodHandlerLoginOut() {
		CommUtils.intentToLogin(HomeTabActivity.this, 247);
	}

	/**
	 * 当切换Tabbar时候,需要改变activity的顶部样式
	 * 
	 * @param fragTag
	 */
	private void titleChange(String fragTag) {

		// The first three tabs share one style: bar and search shown, address title filled, and a
		// title click that opens the address picker or login.
		if (TextUtils.equals(fragTag, mTagsArray[0])) {
			// 切换到首页
			if (layoutTopBarnew.getVisibility() == View.GONE) {
				layoutTopBarnew.setVisibility(View.VISIBLE);
			}
			// 显示搜索按钮
			layoutSouSuo.setVisibility(View.VISIBLE);
			CommUtils.fill_title(HomeTabActivity.this, textViewTitle);
			// 点击事件
			textViewTitle.setOnClickListener(new TitleClickListener());
		} else if (TextUtils.equals(fragTag, mTagsArray[1])) {
			// 切换到管家上门
			if (layoutTopBarnew.getVisibility() == View.GONE) {
				layoutTopBarnew.setVisibility(View.VISIBLE);
			}
			// 显示搜索按钮
			layoutSouSuo.setVisibility(View.VISIBLE);
			CommUtils.fill_title(HomeTabActivity.this, textViewTitle);
			// 点击事件
			textViewTitle.setOnClickListener(new TitleClickListener());
		} else if (TextUtils.equals(fragTag, mTagsArray[2])) {
			// 切换到管家预订
			if (layoutTopBarnew.getVisibility() == View.GONE) {
				layoutTopBarnew.setVisibility(View.VISIBLE);
			}
			// 显示搜索按钮
			layoutSouSuo.setVisibility(View.VISIBLE);
			CommUtils.fill_title(HomeTabActivity.this, textViewTitle);
			// 点击事件
			textViewTitle.setOnClickListener(new TitleClickListener());
		} else if (TextUtils.equals(fragTag, mTagsArray[3])) {
			// 切换到购物车
			if (layoutTopBarnew.getVisibility() == View.GONE) {
				layoutTopBarnew.setVisibility(View.VISIBLE);
			}
			// 隐藏搜索按钮
			layoutSouSuo.setVisibility(View.GONE);
			// The cart shows a fixed title and hides search; the empty listener below replaces
			// TitleClickListener so tapping the title does nothing.
			CommUtils.unHandler_title("购物车", HomeTabActivity.this,
					textViewTitle);
			// 点击事件
			textViewTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		} else if (TextUtils.equals(fragTag, mTagsArray[4])) {
			// 切换到我的
			// 隐藏搜索按钮
			layoutSouSuo.setVisibility(View.GONE);
			// The profile tab hides the whole top bar; switching to any other tab makes it visible
			// again.
			if (layoutTopBarnew.getVisibility() == View.VISIBLE) {
				// 将layout 隐藏
				layoutTopBarnew.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 跳转到地址选择页面
	 */
	private void method_intentToDelivery() {
		Intent intent = new Intent();
		intent.setClass(HomeTabActivity.this, DeliveryActivity.class);
		// Passes the saved address-type flag (0 when unset); the result comes back to
		// onActivityResult under request code 206.
		intent.putExtra("pref_title_devertype_flag", PreferenceManager.getInstance().getSaveIntData("pref_title_devertype_flag", 0));
		startActivityForResult(intent, 206);
	}

	/** 目前修改当前地址 */
	@Override
	public void onEvent(int what, Bundle data, Object object) {
		// what and object are ignored; the address in "extra_shopflag" is saved and shown as the
		// title.
		if (null != data) {
			DeliveryCommonBean deliveryCommonBean = data
					.getParcelable("extra_shopflag");
			CommUtils.handler_saveTitleSharedpreferences(deliveryCommonBean);
			// 刷新头部title显示
			CommUtils.fill_title(HomeTabActivity.this, textViewTitle);
			// fill_title has just written the address over the title, so the cart's fixed title is
			// put back when the cart tab is current.
			if (TextUtils.equals(fragmentTabHost.getCurrentTabTag(),
					mTagsArray[3])) {
				titleChange(mTagsArray[3]);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tab index that onRestoreInstanceState selects again.
		outState.putInt("position", fragmentTabHost.getCurrentTab());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 when the key is missing, which selects the first tab.
		int curPosition = savedInstanceState.getInt("position");
		if (fragmentTabHost != null) {
			fragmentTabHost.setCurrentTab(curPosition);
		}
	}

	/***** 处理重复退出 *******/
	private boolean isExit = false;

	/**
	 * Clears isExit when the delayed message arrives, 2000 ms after the first back press, so only
	 * a second press inside that window exits.
	 */
	Handler extiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are handled here and return false; every other key goes to the superclass.
		boolean isClick = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				CommUtils.displayToastShort(HomeTabActivity.this, getResources()
						.getString(R.string.textexit));
				extiHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				// 运行主任务回收
				if (mSession != null) {
					// The exit path closes the session, finishes every activity tracked by
					// MianTaskManager, then ends the process with System.exit(0).
					mSession.deleteObservers();
					mSession.close();
					mSession = null;
				}

				if (MianTaskManager.getInstance(this) != null) {
					MianTaskManager.getInstance(this).finishAllActivity();
				}
				if (!isFinishing()) {
					finish();
				}
				System.exit(0);
			}
		} else {
			isClick = super.onKeyDown(keyCode, event);
		}

		return isClick;
	}

	/**
	 * isFirstLoc limits handling to the first usable fix, and isFirstShow limits the "pick address
	 * manually" dialog to one showing; onStop and onDestroy reset both.
	 */
	private boolean isFirstLoc = true;
	private boolean isFirstShow = true;

	/**
	 * 开启定位显示加载框
	 */
	private final void method_locOption() {
		// dialogDiss cancels but keeps the old HUD, so a new one is created only while the field
		// is still null.
		dialogDiss(progressLocation);
		if (progressLocation == null) {
			progressLocation = CommUtils.waitingDialog(HomeTabActivity.this);
		}
		mSession.setLocation_logic(true);
		CommUtils.handler_locationTitle(HomeTabActivity.this, textViewTitle, 0);
		// A new service is built only when none exists; while one is running this call only resets
		// the progress HUD and the title state.
		if (locationService == null) {
			locationService = new LocationService(HomeTabActivity.this);
			locationService.registerListener(mListener);
			locationService
					.setLocationOption(locationService
							.getDefaultLocationClientOption());
			// Without fine-location permission, request code 297 makes mPermissionListener start
			// the service once granted.
			if (AndPermission.hasPermission(HomeTabActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				if (locationService != null) {
					locationService.start();
				}
			} else {
				// 申请授权
				AndPermission.with(HomeTabActivity.this).requestCode(297).permission(Manifest.permission.ACCESS_FINE_LOCATION)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
								AndPermission.rationaleDialog(HomeTabActivity.this, rationale).show();
							}
						}).send();
			}
		}
	}

	/**
	 * 自定义授权监听器
	 */
	private PermissionListener mPermissionListener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			// Routes grants by the request codes used above: 297 starts location and 306 runs the
			// config calls deferred in onCreate.
			switch (requestCode) {
				case 297: {
					if (locationService != null) {
						locationService.start();
					}
					break;
				}
				case 306:{
					CommUtils.judgeBackDoor(HomeTabActivity.this, mSession);
					CommUtils.getSystemConfig(HomeTabActivity.this, mSession);
					break;
				}

			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			switch (requestCode) {
				case 297: {
					CommUtils.displayToastShort(HomeTabActivity.this, "授权定位权限失败");
					break;
				}
				case 306:{
					break;
				}
			}
			// When a permission is permanently denied, a settings dialog opens with request code
			// 300, which onActivityResult here does not handle.
			if (AndPermission.hasAlwaysDeniedPermission(HomeTabActivity.this, deniedPermissions)) {
				AndPermission.defaultSettingDialog(HomeTabActivity.this, 300).show();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result to AndPermission is what triggers mPermissionListener.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
	}

	/**
	 * 重复定位
	 */
	private final void method_locOptionAgain() {
		// Same steps as method_locOption plus logging; reached through LocationEvent 244 and does
		// not check p_isfirstin.
		dialogDiss(progressLocation);
		if (progressLocation == null) {
			progressLocation = CommUtils.waitingDialog(HomeTabActivity.this);
		}
		mSession.setLocation_logic(true);
		CommUtils.handler_locationTitle(HomeTabActivity.this, textViewTitle, 0);
		if (locationService == null) {
			LogUtils.d("applog----locationService开启定位服务");
			locationService = new LocationService(HomeTabActivity.this);
			locationService.registerListener(mListener);
			locationService
					.setLocationOption(locationService
							.getDefaultLocationClientOption());
			if (AndPermission.hasPermission(HomeTabActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				LogUtils.d("applog---拥有定位权限");
				if (locationService != null) {
					locationService.start();
				}
			} else {
				// 申请授权
				AndPermission.with(HomeTabActivity.this).requestCode(297).permission(Manifest.permission.ACCESS_FINE_LOCATION)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
								AndPermission.rationaleDialog(HomeTabActivity.this, rationale).show();
							}
						}).send();
			}
		}
	}
	/**
	 * 定位结果监听
	 */
	private final BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// With no location, the HUD closes, the title shows state 1 and, once per start, the
			// manual-address dialog appears.
			if (null == location) {
				dialogDiss(progressLocation);
				CommUtils.handler_locationTitle(HomeTabActivity.this,
						textViewTitle, 1);
				if (isFirstShow) {
					isFirstShow = false;
					method_ToDeliveryHome();
				}
			} else {
				int errorCode = location.getLocType();
				// Code 167 takes the same fallback path as a null location; any other code is
				// treated as a usable fix.
				if (errorCode == 167) {
					// 服务端网络定位失败
					dialogDiss(progressLocation);
					CommUtils.handler_locationTitle(HomeTabActivity.this,
							textViewTitle, 1);
					if (isFirstShow) {
						isFirstShow = false;
						method_ToDeliveryHome();
					}
				} else {
					// The first usable fix clears p_isfirstin even if it later turns out to have
					// no POIs, so later starts no longer locate automatically.
					if (isFirstLoc) {
						isFirstLoc = false;

						PreferenceManager.getInstance().saveData(
								"p_isfirstin", false);

						String curCity = location.getCity();
						// An empty city leaves the session's current city unchanged, but the empty
						// value still goes into the bundle.
						if (!TextUtils.isEmpty(curCity)) {
							mSession.setCurCity(curCity);
						}
						LogUtils.d("applog--详细地址标志性建筑描述："
								+ location.getLocationDescribe());
						// 获取POI信息
						if (null == location.getPoiList()
								|| location.getPoiList().isEmpty()) {
							dialogDiss(progressLocation);
							CommUtils.handler_locationTitle(
									HomeTabActivity.this, textViewTitle, 1);
						} else {
							// Only the first POI is used: the break after index 0 ends the loop
							// even when that entry is null, in which case no address is saved.
							for (int index = 0; index < location.getPoiList()
									.size(); index++) {
								// 取出第一个地址
								Poi poi = location.getPoiList().get(index);
								if (index == 0) {
									if (poi != null) {
										final Bundle bundle = new Bundle();
										bundle.putString("poi", poi.getName());
										bundle.putDouble(
												"pref_title_deverlatitude",
												location.getLatitude());
										bundle.putDouble(
												"pref_title_deverlongitude",
												location.getLongitude());
										bundle.putString("p_curcity", curCity);
										// Observable.create runs call() at subscribe time on this
										// callback's thread, delivering the bundle to
										// subscriberLocation and then completing; an exception
										// thrown from onNext is passed to onError.
										LogUtils.d("applog--地图定位的订阅--->poi："
												+ poi.getName());
										// 开启异步发送消息
										Observable
												.create(new Observable.OnSubscribe<Bundle>() {
													@Override
													public void call(
															Subscriber<? super Bundle> subscriber) {
														LogUtils.d("applog-订阅解除关系-"
																+ subscriber
																		.isUnsubscribed());
														try {
															subscriber
																	.onNext(bundle);
															subscriber
																	.onCompleted();
														} catch (Exception e) {
															subscriber
																	.onError(e);
														}
													}
												}).subscribe(subscriberLocation);
									}
									// Closes the HUD whether or not the first POI produced an
									// address.
									dialogDiss(progressLocation);
									break;
								}
							}// for
						}
					}
				}
			}
		}
	};

	/**
	 * Cancels the dialog without clearing the field, so callers keep the same ProgressHUD object.
	 */
	private void dialogDiss(ProgressHUD progressHUD) {
		if (progressHUD != null) {
			if (progressHUD.isShowing()) {
				progressHUD.dismiss();
			}
			progressHUD.cancel();
		}
	}

	/**
	 * 定位失败时提示手动选择地址
	 */
	private void method_ToDeliveryHome() {
		// Calling with flag 1 clears any previous dialog so a new one is built; while the activity
		// is finishing the reference stays set and no dialog is shown.
		dissMissDialogLocation(1);
		if (messageDialogLocation == null) {
			int widthLocation = CommUtils.getScreenWidth(HomeTabActivity.this);
			messageDialogLocation = new MessageDialogLocation(
					HomeTabActivity.this, HomeTabActivity.this,
					"获取定位失败了,请手动获取地址吧~", 11);
			messageDialogLocation.setScreenWidth(widthLocation);
			messageDialogLocation.setCancelable(true);
			messageDialogLocation.setCanceledOnTouchOutside(true);
			messageDialogLocation.setTitle("提示");
			messageDialogLocation.setConfirm(R.string.messagedialoglocation,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dissMissDialogLocation(1);
							method_intentToDelivery();
						}
					});
			messageDialogLocation.show();
		}
	}

	/**
	 * 关闭定位提示dialog,flag为1时将dialog置空
	 * 
	 * @param flag
	 */
	private void dissMissDialogLocation(int flag) {
		// Nothing is done while the activity is finishing; the reference is cleared only when flag
		// is 1, the only value the shown calls pass.
		if (messageDialogLocation != null) {
			if (!isFinishing()) {
				if (messageDialogLocation.isShowing()) {
					messageDialogLocation.dismiss();
					messageDialogLocation.cancel();
				}
				if (flag == 1) {
					messageDialogLocation = null;
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the address picker, "trigger" 0 (also the value when it is missing) refreshes the
		// title and reloads the home data, 1 refreshes only the title, and other values do
		// nothing.
		if (requestCode == 206 && data != null) {
			Bundle bunle = data.getExtras();
			if (null != bunle) {
				int refreshHomeDataType = bunle.getInt("trigger", 0);
				if (refreshHomeDataType == 0) {
					CommUtils.fill_title(HomeTabActivity.this, textViewTitle);
					// 重新调取首页标题和首页数据
					methodHandlerHomePage();
				} else if (refreshHomeDataType == 1) {
					CommUtils.fill_title(HomeTabActivity.this, textViewTitle);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resetting the flags lets the next start handle its first fix and show the fallback
		// dialog again.
		isFirstLoc = true;
		isFirstShow = true;
		dialogDiss(progressLocation);
		// 释放定位
		if (locationService != null) {
			// After release the field is null, so the next method_locOption builds and registers a
			// fresh service.
			if (mListener != null) {
				locationService.unregisterListener(mListener);
			}
			locationService.stop();
			locationService = null;
		}
		LogUtils.d("applog--------onStop");
	}

	/**
	 * 点击事件监听器
	 * 
	 */
	private class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Quick repeated taps are dropped by DoubleClickListener before the switch runs.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.layoutbuttonrightnew: {
					method_search();
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * 跳转到搜索页面
	 **/
	private void method_search() {
		Intent intentToSearch = new Intent();
		intentToSearch.setClass(HomeTabActivity.this, SearchActivity.class);
		startActivity(intentToSearch);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin) {
		// 230 matches the login launched by TitleClickListener, so after login the address picker
		// opens; 247 matches the cart-tab login, so the cart title is applied.
		int actionFlag = eventLogin.getMsg();
		if (actionFlag == 230) {
			method_intentToDelivery();
		} else if (actionFlag == 247) {
			titleChange(mTagsArray[3]);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadLocationEvent(LocationEvent locationEvent) {
		LogUtils.d("applog----------触发重新定位内容-------------------->");
		int actionLocation = locationEvent.getMsg();
		// Only code 244 restarts location; other codes are only logged.
		if (actionLocation == 244) {
			method_locOptionAgain();
		}
	}

	/**
	 * 处理实时变更数量(延时执行)
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventNumber(EventNumber eventNumber) {
		int actionFlag = eventNumber.getMsg();
		if (actionFlag == 214) {
			methodHandlerTextViewNumber();
		}
	}

	/**
	 * 根据结点处理不同参数
	 */
	private void methodHandlerTextViewNumber() {
		// Shows the cart count as a badge: a positive count gets the background, its number capped
		// at "99+" (5 shows "5", 120 shows "99+") and a zoom animation; 0 clears the text and
		// background but leaves the visibility alone; a negative count hides the badge. Each
		// update is posted through a Handler on the calling thread, which the MAIN subscriber
		// makes the UI thread.
		final int counter = mSession.getTotalNumber();
		if (counter > 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (mSession.getTextViewNumber() != null) {
						if (mSession.getTextViewNumber().getVisibility() == View.GONE) {
							mSession.getTextViewNumber().setVisibility(View.VISIBLE);
						}

						if (mSession.getTextViewNumber().getBackground() == null) {
							// 设置背景图片
							if (Build.VERSION.SDK_INT >= 16) {
								// View.setBackground exists from API 16; older devices use
								// setBackgroundDrawable.
								Drawable drawable1 = getResources().getDrawable(R.drawable.shoppingcaricon);
								mSession.getTextViewNumber().setBackground(drawable1);
							} else {
								Drawable drawable2 = getResources().getDrawable(R.drawable.shoppingcaricon);
								mSession.getTextViewNumber().setBackgroundDrawable(drawable2);
							}
						}
						String totalNumber = String.valueOf(counter);
						if (counter >= 100) {
							totalNumber = "99+";
							mSession.getTextViewNumber().setText(totalNumber);
						} else {
							mSession.getTextViewNumber().setText(totalNumber);
						}

						// 放大动画
						ZoomImageAnimUtils.zoomImage(mSession.getTextViewNumber());
					}
				}
			});

		} else if (counter == 0) {
			// The badge keeps its visibility at zero, so with text and background both cleared it
			// only looks empty.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (mSession.getTextViewNumber() != null) {
						mSession.getTextViewNumber().setText("");
						// 注意事项 当设置的不是显示的时候 将背景图片置空
						if (mSession.getTextViewNumber().getBackground() != null) {
							// 背景设置的是空
							if (Build.VERSION.SDK_INT >= 16) {
								mSession.getTextViewNumber().setBackground(null);
							} else {
								mSession.getTextViewNumber().setBackgroundDrawable(null);
							}
						}
					}
				}
			});

		} else {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (mSession.getTextViewNumber() != null) {
						if (mSession.getTextViewNumber().getVisibility() == View.VISIBLE) {
							// 隐藏
							mSession.getTextViewNumber().setVisibility(View.GONE);
						}
						// 注意事项 当设置的不是显示的时候 将背景图片置空
						if (mSession.getTextViewNumber().getBackground() != null) {
							// 背景设置的是空
							if (Build.VERSION.SDK_INT >= 16) {
								mSession.getTextViewNumber().setBackground(null);
							} else {
								mSession.getTextViewNumber().setBackgroundDrawable(null);
							}
						}
					}
				}
			});
		}

	}

	/**
	 * 通知首页刷新
	 */
	private void methodHandlerHomePage() {
		// SingleHomeEvent 211 asks the home tab to reload; it is sent after a located address is
		// saved and after the picker returns with trigger 0.
		EventBus.getDefault().post(new SingleHomeEvent(211));
	}

	@Override
	protected void onDestroy() {
		// Repeats onStop's release in case the service still exists, then ends the location
		// subscription and EventBus registration.
		super.onDestroy();
		isFirstLoc = true;
		isFirstShow = true;
		dialogDiss(progressLocation);
		// 释放定位
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
			locationService = null;
		}
		// Unsubscribing stops subscriberLocation from receiving any further location bundles.
		if (subscriberLocation != null) {
			if (!subscriberLocation.isUnsubscribed()) {
				subscriberLocation.unsubscribe();
			}
		}
		EventBus.getDefault().unregister(this);
		LogUtils.d("applog--HomeTabActivity--ondestory");
	}

	/**
	 * 定位时的加载框
	 */
	private ProgressHUD progressLocation;
	/**
	 * 用来百度sdk定位服务的类
	 */
	private LocationService locationService;
	/**
	 * 提示升级dialog
	 */
	private MessageDialogVersion mseDialogVersion;
	/**
	 * 定位提示的dialog
	 */
	private MessageDialogLocation messageDialogLocation;

	/**
	 * 比较下载地址的文件名,有新版本时弹出升级提示
	 */
	private void getVersion() {

		// Emits the current download URL only when its file name differs from the stored previous
		// one and both are non-empty; e.g. ".../files/app-b.apk" yields "app-b.apk", and a stored
		// "app-a.apk" triggers the dialog. The work runs synchronously at subscribe time, and no
		// emission means no dialog.
		rx.Observable
				.create(new rx.Observable.OnSubscribe<String>() {
					@Override
					public void call(rx.Subscriber<? super String> observer) {
						try {
							if (!observer.isUnsubscribed()) {
								String downLoadUrlLastInterception = mSession
										.getDownloadurlPre();
								String downLoadUrlCurrent = mSession
										.getDownloadurlCurrent();
								if (!TextUtils.isEmpty(downLoadUrlCurrent)) {
									// A URL without "/" gives lastIndexOf -1, so the substring
									// starts at 0 and keeps the whole string.
									String downLoadUrlCurrentInterception = downLoadUrlCurrent
											.substring(
													downLoadUrlCurrent
															.lastIndexOf("/") + 1,
													downLoadUrlCurrent.length());
									if (!TextUtils
											.isEmpty(downLoadUrlLastInterception)
											&& !TextUtils
													.isEmpty(downLoadUrlCurrentInterception)) {
										if (!TextUtils.equals(
												downLoadUrlLastInterception,
												downLoadUrlCurrentInterception)) {
											observer.onNext(downLoadUrlCurrent);
											observer.onCompleted();
										}
									}
								}
							}

						} catch (Exception e) {
							observer.onError(e);
						}

					}
				})
				.subscribe(new rx.Subscriber<String>() {

					// 结束订阅
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable arg0) {
						LogUtils.e(arg0.getMessage());
					}

					@Override
					public void onNext(String isUpdateDownLoadUrlCurrent) {
						showDownLoadDialog(isUpdateDownLoadUrlCurrent);
					}

				});
	}

	/**
	 * 升级提示
	 */
	private void showDownLoadDialog(final String _downLoadUrlCurrent) {
		// Any dialog already open is dismissed first, so only one upgrade prompt exists at a time.
		dismissVerionDialog();
		String messageVersion = "发现有新版本,请下载更新~";
		int width = CommUtils.getScreenWidth(HomeTabActivity.this);
		mseDialogVersion = new MessageDialogVersion(HomeTabActivity.this,
				HomeTabActivity.this, messageVersion, 0);
		mseDialogVersion.setScreenWidth(width);
		mseDialogVersion.setCancelable(true);
		mseDialogVersion.setCanceledOnTouchOutside(true);
		mseDialogVersion.setTitle("提示");
		mseDialogVersion.setConfirm(R.string.queding,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissVerionDialog();
						// Confirming also sets quitUpdate, then starts UpdateService with the app
						// name and the download URL.
						mSession.setQuitUpdate(true);
						// 开启下载
						Intent updateIntent = new Intent();
						updateIntent.setClass(HomeTabActivity.this,
								UpdateService.class);
						updateIntent.putExtra("app_name",
								getResources().getString(R.string.app_name));
						updateIntent.putExtra("url", _downLoadUrlCurrent);
						startService(updateIntent);
					}
				});
		// Cancelling sets the same flag as confirming, so declining also ends the checks in
		// onResume.
		mseDialogVersion.setCancel(R.string.quxiao, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissVerionDialog();
				mSession.setQuitUpdate(true);
			}
		});
		mseDialogVersion.show();
	}

	private void dismissVerionDialog() {
		if (mseDialogVersion != null) {
			// While the activity is finishing the reference is kept and the dialog is left alone.
			if (!isFinishing()) {
				if (mseDialogVersion.isShowing()) {
					mseDialogVersion.dismiss();
				}
				mseDialogVersion = null;
			}
		}
	}

	/**
	 * 标题点击监听器
	 * 
	 */
	private final class TitleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A logged-out user goes to login with code 230, and the EventLogin handler opens the
			// address picker when it receives that code.
			if (mSession.isLogin()) {
				method_intentToDelivery();
			} else {
				CommUtils.intentToLogin(HomeTabActivity.this, 230);
			}
		}
	};

}
