/*
 * Shows the signed-in user's linked accounts (QQ, WeChat, Sina Weibo and phone number) in a list,
 * and lets the user link or unlink each social account. On start and after every bind or unbind,
 * gainServerDatas fetches the server's list of linked platform codes and rebuilds the four row
 * beans in a list shared with the adapter. Tapping a social row opens a confirm dialog. Confirming
 * starts Umeng authorization (getPlatformInfo) or revocation (deleteOauth), and the listener
 * results are posted to mHandler. The handler then calls loginCommon to post the profile to the
 * server, or method_unSociaLogin to send a DELETE, and both post message 293 to reload the list.
 */
package com.jallenor.cn.ui.usercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.BindAccountBean;
import com.jallenor.cn.response.BindTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.adapter.SparseArrayViewHolder;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessageDialogVersion;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Relies on ErrorActivity for the initloading, netWorkError and onClickNodata retry hooks used
 * here; the platform codes 0, 1 and 2 used throughout mean Sina, WeChat and QQ, matching the
 * server's data array and the unbind URL suffix.
 */
public class PasswordBindActivity extends ErrorActivity{
	private PullToRefreshListView mListView;
	private BindAccountAdapter accountAdapter;
	private MessageDialogVersion dialogUnBind, dialogBind;
	/**
	 * Spinner shown while a Umeng authorization or revocation is in progress; shared by both auth
	 * listeners.
	 */
	private ProgressDialog dialogListener;  
	private Session mSession;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordbindactivity);
		// The session must be set before any data request, because gainServerDatas reads the
		// user's phone number from it.
		mSession = Session.get(this);
        dialogListener = new ProgressDialog(this);
		initTopBar();
		initloading();
		initViews();
		gainDatas();
		// Only used from dialog clicks and onActivityResult, which can only happen after onCreate
		// returns, so assigning it last is enough.
		mShareAPI=UMShareAPI.get(this.getApplicationContext());
	}


	/*
	 * 私有变量
	 */
	private ArrayList<BindAccountBean> mDataResources = new ArrayList<BindAccountBean>();
	private UMShareAPI mShareAPI = null;
	/**
	 * Created on the main thread, so every case runs there; the auth listeners and HTTP callbacks
	 * post here instead of calling the network methods directly.
	 */
	private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted by umdelAuthListener after Umeng revokes authorization; obj is the
				// SHARE_MEDIA, which is turned into the server code (QQ 2, WeChat 1, Sina 0) and
				// used to unlink on the server.
				case 289:
					//解绑成功后重新构建数据源
					SHARE_MEDIA plat = (SHARE_MEDIA) msg.obj;
					if (plat != null) {
						if (plat == SHARE_MEDIA.QQ) {//重新绑定服务端数据
							method_unSociaLogin(2);
						} else if (plat == SHARE_MEDIA.WEIXIN) {
							method_unSociaLogin(1);
						} else if (plat == SHARE_MEDIA.SINA) {
							method_unSociaLogin(0);
						}

					}
					break;
					
				// Cases 290 to 292 carry the Umeng profile map as obj and pass the matching
				// platform code to method_socialLogin, e.g. 291 means Sina, so code 0.
				case 290:
					//qq登录
					method_socialLogin(2,(Map<String, String>) msg.obj);
					break;
				case 291:
					//sina登录
					method_socialLogin(0,(Map<String, String>) msg.obj);
					break;
				case 292:
					//wechart登录
					method_socialLogin(1,(Map<String, String>) msg.obj);
					break;
				// Posted after a successful unbind or bind reply so the list reflects the server's
				// new state.
				case 293:
					//重新获取数据
					gainDatas();
					break;
					
				default:
					break;
				}
			}

			
	    };

	    /**
	     * Listener for binding: on success the profile map goes to the handler as 290 for QQ, 292
	     * for WeChat or 291 for Sina; any other platform is ignored, so nothing is sent to the
	     * server.
	     */
	    private UMAuthListener authListener = new UMAuthListener() {                  
	        @Override
	        public void onStart(SHARE_MEDIA platform) {
	        	//授权开始的回调
	        	SocializeUtils.safeShowDialog(dialogListener);
	           
	        }

	        @Override
	        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
	        	CommUtils.displayToastShort(PasswordBindActivity.this, "授权成功");
	        	SocializeUtils.safeCloseDialog(dialogListener);
	        	if(platform == SHARE_MEDIA.QQ){
	        		sendMsg(mHandler, 290, data);
	        	}else if(platform == SHARE_MEDIA.WEIXIN){
	        		sendMsg(mHandler, 292, data);
	        	}else if(platform == SHARE_MEDIA.SINA){
	        		sendMsg(mHandler, 291, data);
	        	}
	        }

	        @Override
	        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
	        	SocializeUtils.safeCloseDialog(dialogListener);
	        	//授权出错的回调
	            
	        	CommUtils.displayToastShort(PasswordBindActivity.this, "授权失败");
	        }

	        @Override
	        public void onCancel(SHARE_MEDIA platform, int action) {
	        	//授权取消的回调
	            
	            
	        	SocializeUtils.safeCloseDialog(dialogListener);
	        	CommUtils.displayToastShort(PasswordBindActivity.this, "授权取消");
	        }                 
	    };
	    
	    
	    /**
	     * Listener for unbinding: only a completed revocation goes on to the server, by posting
	     * 289 with the platform; errors and cancels just close the spinner and show a toast.
	     */
	    private UMAuthListener umdelAuthListener = new UMAuthListener() {                  
	        @Override
	        public void onStart(SHARE_MEDIA platform) {
	        	
	        	SocializeUtils.safeShowDialog(dialogListener);
	        }

	        @Override
	        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
	        	//取消授权完成的回调
	        	SocializeUtils.safeCloseDialog(dialogListener);
	        	CommUtils.displayToastShort(PasswordBindActivity.this, "解绑成功");
	        	
				
				sendMsg(mHandler, 289, platform);//通知刷新界面
	        	
	        }

	        @Override
	        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
	        	//取消授权出错的回调
	        	SocializeUtils.safeCloseDialog(dialogListener);
	        	CommUtils.displayToastShort(PasswordBindActivity.this, "解绑失败");
	        }

	        @Override
	        public void onCancel(SHARE_MEDIA platform, int action) {
	        	//取消授权取消回调
	        	SocializeUtils.safeCloseDialog(dialogListener);
	        	CommUtils.displayToastShort(PasswordBindActivity.this, "解绑取消");
	        }                 
	    };
	
	/**
	 * Sets up the title bar with the back icon and title visible and the right button gone; back
	 * taps on either the icon or its surrounding layout finish the activity.
	 */
	private void initTopBar() {
		String navTitle = "账号绑定";
        TopBar.createTopBar(this, new View[] {
					findViewById(R.id.top_bar_back),
	                findViewById(R.id.top_bar_titlemiddle),
	                findViewById(R.id.buttonRight) },
				new int[] {
					View.VISIBLE,
					View.VISIBLE,
					View.GONE 
	            },navTitle);
		
		
		ImageView imageViewBack = (ImageView)findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
		
	}

	private void method_back(){
		finish();
	}
	
	/**
	 * Ignores taps that DoubleClickListener reports as too close together, so a double tap can't
	 * run finish twice.
	 */
	private class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if(!DoubleClickListener.isFastDoubleClick()){
				switch (view.getId()) {
				
				case R.id.top_bar_back:
					method_back();
					break;
					
				case R.id.layoutbuttonback:
					method_back();
					break;
					
				default:
					break;
				}
			}
			
		}

	}
	
	/**
	 * Retry hook from the no-data view; it reruns the same network check and fetch as onCreate.
	 */
	@Override
	public void onClickNodata(View v) {
		gainDatas();
	}
	
	@Override
	public void initViews() {
		if(!mDataResources.isEmpty()){
			mDataResources.clear();
		}
		mListView = (PullToRefreshListView) findViewById(R.id.lvbindinglist);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		accountAdapter = new BindAccountAdapter(mDataResources,this);
		mListView.getRefreshableView().setAdapter(accountAdapter);
		accountAdapter.notifyDataSetChanged();//当数据源发生变化时
		
		/*
		 * listView监听事件
		 */
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if(accountAdapter!=null){
					// The pull-to-refresh list sits a header row in front of the data, so one is
					// subtracted to index mDataResources; e.g. tapping the first data row gives
					// position 1 and item 0.
					BindAccountBean accountBean = (BindAccountBean) accountAdapter.getItem(position-1);
					String accountName = accountBean.getAccountName();
					String acctountState = accountBean.getAccountState();
					String identify = accountBean.getIdentify();
					// Only the three social rows react; the phone row has identify "phone" and
					// matches no branch, so tapping it does nothing. A row whose state is the
					// bound label gets the unbind dialog, and any other state gets the bind
					// dialog.
					if(TextUtils.equals(identify, "sina")){//新浪微博
						if(TextUtils.equals(acctountState, "已绑定")){//显示解绑的dialog
							showUnBindDialog(accountName,identify);
						}else{//显示绑定的dialog
							showBindDialog(accountName,identify);
						}
					}else if(TextUtils.equals(identify, "wechart")){//微信
						if(TextUtils.equals(acctountState, "已绑定")){//显示解绑的dialog
							showUnBindDialog(accountName,identify);
						}else{//显示绑定的dialog
							showBindDialog(accountName,identify);
						}
					}else if(TextUtils.equals(identify, "qq")){//QQ
						if(TextUtils.equals(acctountState, "已绑定")){//显示解绑的dialog
							showUnBindDialog(accountName,identify);
						}else{//显示绑定的dialog
							showBindDialog(accountName,identify);
						}
					}


					
				}
				
			}
		});
		
		
		
	}
	
	@Override
	public void gainDatas() {
		if(CommUtils.isNetworkAvailable(this)){
			gainServerDatas();
		}else{
			netWorkError();
		}
		
	}
	
	
	/**
	 * @category 显示绑定账号进行网络请求
	 */
	private void gainServerDatas(){
		String requestUrl = Constants.getInstance().bindedSocialPlatform();
		final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
		final long timeStart = System.currentTimeMillis();
	        
			HttpUtil.sendNoParamsGet(this,requestUrl, new JsonHttpResponseHandler("utf-8") {

	                   @Override
	                   public void onFailure(int statusCode, Header[] headers,
	                                         String responseString, Throwable throwable) {
	                       super.onFailure(statusCode, headers, responseString, throwable);
	                       CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);
	                       CommUtils.displayToastShort(PasswordBindActivity.this, "网络连接失败，请稍后重试");
	                       netWorkError();
	                   }

	                   @Override
	                   public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                       super.onFailure(statusCode, headers, throwable, errorResponse);
	                       CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);

	                       CommUtils.OnFailure(PasswordBindActivity.this, PasswordBindActivity.this, statusCode ,errorResponse, 2, 223, "目前暂无数据");
	                       CommUtils.timeOutHandler(PasswordBindActivity.this, timeStart);
	                       CommUtils.OnFailFiveHundred(PasswordBindActivity.this, statusCode);
	                   }

	                   @Override
	                   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                       super.onSuccess(statusCode, headers, response);
	                       CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);

	                       if (response != null) {
	                           BindTools bindTools = BindTools.getBindStrings(response.toString());
	                        	   String code = bindTools.getCode();
	                        	   
	                        	   // Only a "200" code rebuilds the list; any other code leaves
	                        	   // the current rows unchanged.
	                        	   if(TextUtils.equals(code, "200")){//请求成功
	                        		   // Cleared before adding, so repeated reloads (message 293)
	                        		   // never duplicate rows.
	                        		   if(!mDataResources.isEmpty()){
	                        			   mDataResources.clear();
	                        		   }
	                        		   //构建数据源，显示按钮
	                        		   BindAccountBean accountBeanQQ = new BindAccountBean();
	                           		   accountBeanQQ.setAccountName("QQ");
	                           		   accountBeanQQ.setAccountState("未绑定");
	                           		   accountBeanQQ.setImageResource(R.drawable.loginqq);
	                           		   accountBeanQQ.setIdentify("qq");
	    	                           
	                           		   BindAccountBean accountBeanWechart = new BindAccountBean();
	                           		   accountBeanWechart.setAccountName("微信");
	                           		   accountBeanWechart.setAccountState("未绑定");
	                           		   accountBeanWechart.setImageResource(R.drawable.loginwechat);
	                           		   accountBeanWechart.setIdentify("wechart");
	    	                           
	                           		   BindAccountBean accountBeanSina = new BindAccountBean();
	                           		   accountBeanSina.setAccountName("新浪微博");
	                           		   accountBeanSina.setAccountState("未绑定");
	                           		   accountBeanSina.setImageResource(R.drawable.loginsina);
	                           		   accountBeanSina.setIdentify("sina");
		                               //显示登录手机号进行处理
									   BindAccountBean accountBeanPhone = new BindAccountBean();
									   accountBeanPhone.setAccountName("手机号码");
									   // The phone row shows the session's phone number as its
									   // state, or the unbound label when there is none.
									   String userPhone = mSession.getUserPhone();
									   if(!TextUtils.isEmpty(userPhone)){
										   accountBeanPhone.setAccountState(userPhone);
									   }else{
										   accountBeanPhone.setAccountState("未绑定");
									   }
									   accountBeanPhone.setIdentify("phone");
									   accountBeanPhone.setImageResource(R.drawable.phonebind);
	                           		
	                           		   //遍历返回的数组
	                           		   String[] data = bindTools.getData();
	                           		   //把结果转化为集合
	                           		   List<String> listTemp = Arrays.asList(data);
	                           		   if(!listTemp.isEmpty()){
	                           			   for(String stringTemp:listTemp){
	                           				   if(TextUtils.equals(stringTemp, "0")){
	                           					   	//新浪
	                           					   	accountBeanSina.setAccountState("已绑定");
	                           				   }else if(TextUtils.equals(stringTemp, "1")){
	                           					   //微信
	                           					   accountBeanWechart.setAccountState("已绑定");
	                           				   }else if(TextUtils.equals(stringTemp, "2")){
	                           					   //qq
	                           					accountBeanQQ.setAccountState("已绑定");
	                           				   }
	                           			   }
	                           		   }
		                           		//构建按钮数据源
		                           		mDataResources.add(accountBeanQQ);
		                           		mDataResources.add(accountBeanWechart);
		                           		mDataResources.add(accountBeanSina);
										   mDataResources.add(accountBeanPhone);
	                           		// Posted to the UI thread because the adapter may only be
	                           		// notified from there.
	                           		runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(accountAdapter!=null){
		                           				accountAdapter.notifyDataSetChanged();
		                           			}
										}
									});
	                        	   }
	                       }
	                   }
	               }
	        );
		
		
		
	}
	/**
	 * @category 所有dialog消失
	 */
	private void dismissVerionDialog(MessageDialogVersion _dialogBind){
		if (_dialogBind != null) {
			if (!isFinishing()) {
				if (_dialogBind.isShowing()) {
					_dialogBind.dismiss();
					_dialogBind.cancel();
				}
			}
		}
	}
	
	/**
	 * @category 解绑的dialog
	 */
	private void showUnBindDialog(String name,final String identify){
		//首先进行dialog销毁
		dismissVerionDialog(dialogUnBind);
		String message = "您确定要解绑"+name+"吗?";
		int width = CommUtils.getScreenWidth(PasswordBindActivity.this);
		dialogUnBind = new MessageDialogVersion(PasswordBindActivity.this,PasswordBindActivity.this,message,0);
		dialogUnBind.setScreenWidth(width);
		dialogUnBind.setCancelable(true);
		dialogUnBind.setCanceledOnTouchOutside(true);
		dialogUnBind.setTitle("提示");
		dialogUnBind.setConfirm(R.string.queding, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {//进行解绑操作
				// Sina is revoked without a client check; WeChat and QQ are revoked only when
				// their app is installed, otherwise only a toast is shown. The dialog closes in
				// every case.
				if(TextUtils.equals(identify, "sina")){
					mShareAPI.deleteOauth(PasswordBindActivity.this, SHARE_MEDIA.SINA, umdelAuthListener);
				}else if(TextUtils.equals(identify, "wechart")){
					
					boolean isInstallWeChart = mShareAPI.isInstall(PasswordBindActivity.this, SHARE_MEDIA.WEIXIN);
					if(isInstallWeChart){
						mShareAPI.deleteOauth(PasswordBindActivity.this, SHARE_MEDIA.WEIXIN, umdelAuthListener);
					}else{
						CommUtils.displayToastShort(PasswordBindActivity.this, "您未安装微信客户端~");
					}
				}else if(TextUtils.equals(identify, "qq")){
					boolean isInstallQQ = mShareAPI.isInstall(PasswordBindActivity.this, SHARE_MEDIA.QQ);
					if(isInstallQQ){
						mShareAPI.deleteOauth(PasswordBindActivity.this, SHARE_MEDIA.QQ, umdelAuthListener);
					}else{
						CommUtils.displayToastShort(PasswordBindActivity.this, "您未安装QQ客户端~");
					}
				}				
				
				dismissVerionDialog(dialogUnBind);
			}
		});
		dialogUnBind.setCancel(R.string.quxiao,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//隐藏dialog
						
						dismissVerionDialog(dialogUnBind);
						
					}
				});
		dialogUnBind.show();
		
		
	}
	
	/**
	 * @category 显示绑定的dialog
	 */
	private void showBindDialog(String name,final String identify){
		//首先进行dialog销毁
		dismissVerionDialog(dialogBind);
		String message = "您确定要绑定"+name+"吗?";
		int width = CommUtils.getScreenWidth(PasswordBindActivity.this);
		dialogBind = new MessageDialogVersion(PasswordBindActivity.this,PasswordBindActivity.this,message,0);
		dialogBind.setScreenWidth(width);
		dialogBind.setCancelable(true);
		dialogBind.setCanceledOnTouchOutside(true);
		dialogBind.setTitle("提示");
		dialogBind.setConfirm(R.string.queding, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {//进行绑定操作
				if(TextUtils.equals(identify, "sina")){
					
					mShareAPI.getPlatformInfo(PasswordBindActivity.this, SHARE_MEDIA.SINA, authListener);
				}else if(TextUtils.equals(identify, "wechart")){
					boolean isInstallWeChart = mShareAPI.isInstall(PasswordBindActivity.this, SHARE_MEDIA.WEIXIN);
					if(isInstallWeChart){
						mShareAPI.getPlatformInfo(PasswordBindActivity.this, SHARE_MEDIA.WEIXIN, authListener);
					}else{
						CommUtils.displayToastShort(PasswordBindActivity.this, "您未安装微信客户端~");
					}
				}else if(TextUtils.equals(identify, "qq")){
					boolean isInstallQQ = mShareAPI.isInstall(PasswordBindActivity.this, SHARE_MEDIA.QQ);
					if(isInstallQQ){
						mShareAPI.getPlatformInfo(PasswordBindActivity.this, SHARE_MEDIA.QQ, authListener);
					}else{
						CommUtils.displayToastShort(PasswordBindActivity.this, "您未安装QQ客户端~");
					}
				}
				
				dismissVerionDialog(dialogBind);
			}
		});
		dialogBind.setCancel(R.string.quxiao,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//隐藏dialog
						dismissVerionDialog(dialogBind);
						
					}
				});
		dialogBind.show();
		
	}
	
	/**
	 * @category 从新浪、QQ、微信界面回调
	 */
	private void method_socialLogin(final int actionFlag,Map<String, String> data){

		if(actionFlag == 2){//QQ登录
			String accessToken = data.get("accessToken");
		    String avatar = data.get("iconurl");
		    String expiresIn = data.get("expiration");
		    String nick = data.get("name");
		    String openid = data.get("openid");
		    String platform = "1";
		    // QQ sends an empty refreshToken, while WeChat and Sina read it from the map.
		    String refreshToken = "";
		    String sex = "";
		    String socialPlatform = "2";
		    String uid = data.get("uid");

		    Map<String, String> jsonObj = new HashMap<>();
		    jsonObj.put("accessToken",accessToken);
		    jsonObj.put("avatar",avatar);
		    jsonObj.put("expiresIn",expiresIn);
		    jsonObj.put("nick",nick);
		    jsonObj.put("openid",openid);
		    jsonObj.put("platform",platform);
		    jsonObj.put("refreshToken",refreshToken);
		    jsonObj.put("sex",sex);
		    jsonObj.put("socialPlatform",socialPlatform);
		    jsonObj.put("uid",uid);
			loginCommon(actionFlag,Constants.getInstance().social(), jsonObj);
		}else if(actionFlag == 1){//wechat登录
			String accessToken = data.get("accessToken");
		    String avatar = data.get("iconurl");
		    String expiresIn = data.get("expiration");
		    String nick = data.get("name");
		    String openid = data.get("openid");
		    String platform = "1";
		    String refreshToken = data.get("refreshToken");
		    String sex = "";
		    String socialPlatform = "1";
		    String uid = data.get("uid");

		    Map<String, String> jsonObj = new HashMap<>();
		    jsonObj.put("accessToken",accessToken);
		    jsonObj.put("avatar",avatar);
		    jsonObj.put("expiresIn",expiresIn);
		    jsonObj.put("nick",nick);
		    jsonObj.put("openid",openid);
		    jsonObj.put("platform",platform);
		    jsonObj.put("refreshToken",refreshToken);
		    jsonObj.put("sex",sex);
		    jsonObj.put("socialPlatform",socialPlatform);
		    jsonObj.put("uid",uid);
			loginCommon(actionFlag,Constants.getInstance().social(), jsonObj);
		}else if(actionFlag == 0){//sina登录
			String accessToken = data.get("accessToken");
		    String avatar = data.get("iconurl");
		    String expiresIn = data.get("expiration");
		    String nick = data.get("name");
		    // Sina takes openid from the map's "id" key, not "openid" as QQ and WeChat do.
		    String openid = data.get("id");
		    String platform = "1";
		    String refreshToken = data.get("refreshToken");
		    String sex = "";
		    String socialPlatform = "0";
		    String uid = data.get("uid");

		    Map<String, String> jsonObj = new HashMap<>();
		    jsonObj.put("accessToken",accessToken);
		    jsonObj.put("avatar",avatar);
		    jsonObj.put("expiresIn",expiresIn);
		    jsonObj.put("nick",nick);
		    jsonObj.put("openid",openid);
		    jsonObj.put("platform",platform);
		    jsonObj.put("refreshToken",refreshToken);
		    jsonObj.put("sex",sex);
		    jsonObj.put("socialPlatform",socialPlatform);
		    jsonObj.put("uid",uid);
			loginCommon(actionFlag,Constants.getInstance().social(), jsonObj);
		}
	}
	
	/**
	 * @category 解绑
	 */
	private void method_unSociaLogin(final int actionFlag){
		String requestUrl = Constants.getInstance().unsocial()+"/"+actionFlag;
		final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsDelete(this,requestUrl, new JsonHttpResponseHandler("utf-8") {
          
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);
                // Connection failure shows a toast only; the list is not reloaded.
                CommUtils.displayToastShort(PasswordBindActivity.this, "网络连接失败，请稍后重试");
           
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);
                CommUtils.OnFailure(PasswordBindActivity.this, PasswordBindActivity.this, statusCode ,errorResponse, 1, 223, "目前暂无数据");
                CommUtils.timeOutHandler(PasswordBindActivity.this, timeStart);
                CommUtils.OnFailFiveHundred(PasswordBindActivity.this, statusCode);
                
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);
				if (response != null) {
					SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
					if (singleObjectTools != null) {
						String code = singleObjectTools.getCode();
						String message = singleObjectTools.getData();
						// The server's data text is shown only for code "200".
						if(TextUtils.equals(code, "200")){//解绑成功
							CommUtils.displayToastShort(PasswordBindActivity.this, message);
						}
					}
				}

				//重新发起网络请求
				sendMsg(mHandler, 293, null);
            }

        });
		
	}
	
	/**
	 * @category common发起网络请求
	 */
	private void loginCommon(final int flag,String requestUrl,Map<String, String> passData){
		try{
			final ProgressHUD progressHUD = CommUtils.waitingDialog(this);
	        final long timeStart = System.currentTimeMillis();
			HttpUtil.sendJsonParamString(this,requestUrl,
					passData, new JsonHttpResponseHandler("utf-8") {
	
	                    @Override
	                    public void onFailure(int statusCode, Header[] headers,
	                                          String responseString, Throwable throwable) {
	                        super.onFailure(statusCode, headers, responseString, throwable);
	                        CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);
	                        CommUtils.displayToastShort(PasswordBindActivity.this, getResources().getString(R.string.networkfail));
	                    }
	
	                    @Override
	                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                        super.onFailure(statusCode, headers, throwable, errorResponse);
	                         CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);
	                        
	                        // A JSON error shows the server message only for status 400 with code
	                        // "-100" and a non-empty error text; other statuses with a body show
	                        // nothing, and a missing body shows the network failure text.
	                        if(errorResponse!=null){
	                        	if(statusCode == 400){
	                        		SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
	                        		if(singleObjectTools != null){
	                        			String errorMessage = singleObjectTools.getError();
	                        			String code = singleObjectTools.getCode();
	                        			if(TextUtils.equals(code, "-100")){//错误的显示，绑定错误
	                        				if(!TextUtils.isEmpty(errorMessage)){
	                        					CommUtils.displayToastShort(PasswordBindActivity.this, errorMessage);
	                        				}
	                        				
	                        			}
	                        		}
	                        	}
	                        }else{
	                        	CommUtils.displayToastShort(PasswordBindActivity.this, getResources().getString(R.string.networkfail));
	                        }
	                        
	                        // Elapsed time from request start is compared with the HTTP client's
	                        // connect timeout in milliseconds; e.g. with a 10000 ms timeout, a
	                        // failure after 12000 ms also shows the timeout toast.
	                        long timeEnd = System.currentTimeMillis();
	                        long timeBetween = timeEnd - timeStart;
	                        if(timeBetween>HttpUtil.getClient().getConnectTimeout()){//超时
	                        	CommUtils.displayToastShort(PasswordBindActivity.this, getResources().getString(R.string.timeoutstring));
	                        }
	                        
	                    }
	
	                    @Override
	                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                        // Unlike the other callbacks, this one does not call super before
	                        // handling the reply.
	                        CommUtils.checkDialog(PasswordBindActivity.this, progressHUD);
	                        if (response != null) {
	                        	SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(response.toString());
	                        	if(singleObjectTools != null){
	                        		// On success the message to show is read from the error field,
	                        		// not the data field.
	                        		String message = singleObjectTools.getError();
	                        		String code = singleObjectTools.getCode();
	                        		if(TextUtils.equals(code, "200")){//绑定成功
	                        			CommUtils.displayToastShort(PasswordBindActivity.this, message);
		                        	} 
	                        		//重新发起网络请求
									sendMsg(mHandler, 293, null);
	                        	}
	                        }
	
	                    }
					});
			
		}catch(Exception exception){
			exception.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//授权结果交给友盟处理
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mShareAPI!=null){
			mShareAPI.release();
		}
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}


	/**
	 * Adapter over the activity's own list; the constructor replaces the field's initial empty
	 * list with the passed reference, so both sides share one list.
	 */
	private class BindAccountAdapter extends BaseAdapter{
		
		private ArrayList<BindAccountBean> mDataResources = new ArrayList<BindAccountBean>();
		private Context context;
		private LayoutInflater mLayoutInflater;
		public BindAccountAdapter(ArrayList<BindAccountBean> _dataResources,Context _context) {
			mDataResources = _dataResources;
			context = _context;
			mLayoutInflater = CommUtils.getLayoutInflater(context);
		}
		
		@Override
		public int getCount() {
			// Reports zero rows when the list is null or empty.
			return ((mDataResources != null) 
	                && (!mDataResources.isEmpty())) 
	            ? mDataResources.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDataResources.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since rows have no stable id.
			return position;
		}
		
		/*
	     * 清除数据
	     */
	    public void clearData(){
	    	if(mDataResources!=null){
	    		if(!mDataResources.isEmpty()){
	    			mDataResources.clear();
	    		}
	    		notifyDataSetChanged();
	    	}
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled row views and inflates only when none is given;
			// SparseArrayViewHolder caches the child lookups per row view.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.bindaccountadapter, parent,
						false);
			}

			ImageView imageViewLogo = SparseArrayViewHolder.get(
					convertView, R.id.imageViewLogo);
			TextView textViewName = SparseArrayViewHolder.get(convertView,
					R.id.textViewName);
			TextView textViewState = SparseArrayViewHolder.get(convertView,
					R.id.textViewState);
			SparseArrayViewHolder.get(convertView,
					R.id.viewLineBottomInAdapter);

			BindAccountBean bindAccountBean = mDataResources
					.get(position);
			
			String accountName = bindAccountBean.getAccountName();//名字
			// The icon is a drawable resource id set in gainServerDatas, so every bean shown must
			// have one set.
			int imageResource = bindAccountBean.getImageResource();//背景
			String accountState = bindAccountBean.getAccountState();//状态
			
			CommUtils.setText(textViewName, accountName);
			CommUtils.setText(textViewState, accountState);
			imageViewLogo.setBackgroundDrawable(getResources().getDrawable(imageResource));
			
			
			
			return convertView;
		}

		
	}
}
