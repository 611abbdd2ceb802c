/*
 * Shows an about screen with the app version and two long-press targets that set a debug flag in
 * Constants, save it, and then force a data reset and a fresh login. Each long press goes through
 * switchBackDoor. It calls CommUtils.ClearAllOutData at once when READ_PHONE_STATE is already
 * held, or otherwise asks for that permission with request code 306. onRequestPermissionsResult
 * hands the answer to mPermissionListener, which runs the same clearing call when the permission
 * is granted. Whatever the permission outcome, mRunnable is posted on mHandler half a second later
 * to empty the cart and open login, and onDestroy removes it.
 */
package com.jallenor.cn.ui.usercenter;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.LocationEvent;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.SharePreferecesUtils;
import com.jallenor.cn.utils.TopBar;
import com.mimerel.chiefsteward.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AboutMeActivity extends ErrorActivity{

	private Vibrator vibrator;
	
	private Handler mHandler = new Handler();

	private Session mSession;
	
	/**
	 * Runs 500 ms after a switch. With a session it empties the cart through Session and opens
	 * login with request code 0x102; without a session it does nothing.
	 */
	private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (mSession != null ) {
                mSession.deleteShopCarAll(true);
                CommUtils.intentToLogin(AboutMeActivity.this, 0x102);
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of the layout line.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_about_me);
		mSession = Session.get(this);
		initTopBar();
    	initViewMe();
    	// Fetched after the long-press listeners are set, but those listeners only act on user
    	// input, and method_open/method_close still null-check it.
    	vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);//获得系统震动服务 
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTopBar(){
		
		String navTitle = "关于我们";
		TopBar.createTopBar(AboutMeActivity.this, new View[] {
				findViewById(R.id.top_bar_back),
				findViewById(R.id.top_bar_titlemiddle),
				findViewById(R.id.buttonRight) },
				new int[] { View.VISIBLE, View.VISIBLE , View.GONE},
				navTitle);
		ImageView imageViewBack = (ImageView)findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		TextView textViewSearch = (TextView) findViewById(R.id.buttonRight);
		textViewSearch.setOnClickListener(new ClickEvent());
		
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());//返回按钮
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
	}
	
	private final class ClickEvent implements View.OnClickListener{

		@Override
		public void onClick(View view) 
		{
			if(!DoubleClickListener.isFastDoubleClick())
			{
				switch (view.getId()) 
				{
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
	 * 点击返回按钮
	 */
	private void method_back()
	{
		finish();
	}
	
	/**
	 * 初始化控件
	 */
	public void initViewMe()
	{
		final TextView tv_version_name = (TextView) findViewById(R.id.tv_versionname);
		// Posting moves the text update onto the view's message queue instead of doing it inline
		// during onCreate.
		tv_version_name.post(new Runnable() {
			public void run() {
				String verisonName = CommUtils.getVersionName(AboutMeActivity.this);
				tv_version_name.setText(verisonName);
			}
		});
		// 长按切换环境
		TextView textViewBackDoorOpen = (TextView) this.findViewById(R.id.layoutbackdooropen);
		textViewBackDoorOpen.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				method_open();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		
		TextView textViewBackDoorClose = (TextView) this.findViewById(R.id.layoutbackdoorclose);
		textViewBackDoorClose.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				method_close();
				return true;
			}
		});
	}
	
	private void method_open()
	{
		// Stores false both in the Constants singleton and under "key" in preferences, then toasts
		// getSystemConfig so the user sees the resulting configuration; method_close below does
		// the same with true.
		Constants.getInstance().setDebug(false);
		SharePreferecesUtils.saveData(this,"key",false);
		CommUtils.displayToastLong(this,Constants.getInstance().getSystemConfig());
		switchBackDoor();
		if (vibrator != null) {
			// A two-second vibration confirms the switch.
			vibrator.vibrate(2000);
		}
	}
	
	private void method_close()
	{
		Constants.getInstance().setDebug(true);
		SharePreferecesUtils.saveData(this,"key",true);
		CommUtils.displayToastLong(this,Constants.getInstance().getSystemConfig());
		switchBackDoor();
		if (vibrator != null) {
			vibrator.vibrate(2000);
		}
	}
	
	/**
	 * 切换环境之后，需要清除所有数据并重新登录
	 */
	private void switchBackDoor(){
		
		// The permission request is asynchronous, so when the permission is not yet held, the
		// clearing happens later in mPermissionListener.onSucceed under the matching code 306.
		if (AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
			CommUtils.ClearAllOutData(this);
		}else{
			AndPermission.with(this)
					.requestCode(306)
					.permission(Manifest.permission.READ_PHONE_STATE)
					.rationale(new RationaleListener() {
						@Override
						public void showRequestPermissionRationale(int requestCode,final Rationale rationale) {
							AndPermission.rationaleDialog(AboutMeActivity.this,rationale).show();
						}
					}).send();
		}
		
		// These two steps run in both branches without waiting for the user's permission answer,
		// so the login redirect can start before a grant arrives.
		EventBus.getDefault().post(new LocationEvent(244));
		mHandler.postDelayed(mRunnable, 500);
	}
	
	/**
	 * 权限申请回调函数
	 */
	private PermissionListener mPermissionListener= new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
	            case 306:{
	                CommUtils.ClearAllOutData(AboutMeActivity.this);
	                break;
	            }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
	            case 306:{
	            	CommUtils.displayToastShort(AboutMeActivity.this, "授权获取手机状态权限失败");
	                break;
	            }
            }
            // When the user has chosen never to be asked again, a dialog pointing to app settings
            // is shown with code 300, since a plain request would no longer prompt.
            if (AndPermission.hasAlwaysDeniedPermission(AboutMeActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(AboutMeActivity.this, 300).show();
            }
        }
    };
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
    		int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	// Without this forwarding, AndPermission would never call mPermissionListener, and a
    	// granted request would not clear data.
    	AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(mHandler != null){
			// Removing the pending runnable keeps the login redirect from firing after the
			// activity is destroyed; the second call also drops any other queued messages.
			mHandler.removeCallbacks(mRunnable);
			mHandler.removeCallbacksAndMessages(null);
		}
		if (vibrator != null) {
			if(vibrator.hasVibrator()){
				// Stops an ongoing two-second vibration when the screen closes.
				vibrator.cancel();
			}
			vibrator = null;
		}
	}

	@Override
	public void initViews() {
	}
	/**
	 * 请求网络获取数据
	 */
	@Override
	public void gainDatas() {
		if (CommUtils.isNetworkAvailable(this))
		{
			getServerDatas();
		} else {
			netWorkError();
		}
	}

	private void getServerDatas(){
		
	}

	@Override
	public void onClickNodata(View v) {
		
	}
}
