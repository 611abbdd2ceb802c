/*
 * Drives a phone-and-password login screen. On creation it lays out the views, wires a shared
 * click handler to every button, and fetches a server value into checkCode that later salts the
 * password hash. Pressing the next button validates the trimmed phone and password, hashes the
 * password with that value, and posts the phone, the hash, the session user name and type 3 as
 * JSON. A reply with code "200" is wrapped in a LoginBus and posted on RxBus before the screen
 * finishes, so the RxBus subscriber completes the login. The three third-party buttons likewise
 * only post a LoginBus with their own code and finish.
 */
package com.jallenor.cn.ui.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.LoginBus;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.LoginTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.EncryptUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class PasswordLoginActivity extends ErrorActivity {
	/**
	 * et_phone_code is bound to R.id.et_verify_code_find and read as the phone number, while
	 * et_verify_code is bound to R.id.et_find and read as the password; see initViews.
	 */
	private EditText et_phone_code, et_verify_code;
	private Button btn_next;
	/**
	 * Progress dialog that umAuthListener shows and closes around an authorization; it is created
	 * in onCreate so it exists before any callback.
	 */
	private ProgressDialog dialogListener;
	private UMShareAPI mShareAPI;
	private MessagDialogNew messageDialogErrorSingle;
	private Session mSession;
	/**
	 * Filled by gainDatas; it stays empty until that request returns code "200", and until then
	 * nothing is appended in the password hash.
	 */
	private String checkCode="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because Android rejects window features
		// requested after content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpasswordactivity);
		mSession = Session.get(this);
		dialogListener = new ProgressDialog(this);
		initTopBar();
		initViews();
		// 初始化
		mShareAPI = UMShareAPI.get(this);
		// Started at the end of onCreate so checkCode can arrive while the user types; a login
		// sent before the reply arrives is hashed without it.
		gainDatas();
		
		
		
	}

	private void initTopBar() {
		String navTitle="密码登陆";
		// The int array pairs with the three views: 0 (View.VISIBLE) keeps the back button and
		// title shown, and View.GONE hides the right button.
		TopBar.createTopBar(
				this,
				new View[] { findViewById(R.id.top_bar_back),
						findViewById(R.id.top_bar_titlemiddle),
						findViewById(R.id.buttonRight) },
				new int[] { 0, 0, View.GONE }, navTitle);
		ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		// 设置事件
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
	}

	private final class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks that DoubleClickListener reports as fast repeats are dropped, so a double tap
			// on the next button does not send two login requests.
			if (!DoubleClickListener.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.layoutbuttonback:

					method_back();

					break;
				case R.id.top_bar_back:

					method_back();

					break;
				case R.id.btn_next_find:
					// Passing false hides the keyboard but keeps the typed phone and password in
					// place for loginByPassword to read.
					hideIM(false);
					loginByPassword();
					break;
				case R.id.textViewFind_find:
					Intent intentToPasswordRetrieve = new Intent();
					intentToPasswordRetrieve.setClass(PasswordLoginActivity.this,
							PasswordRetrieveActivity.class);
					// Passes extra_isjumpfromfrogetpsd = 1 to PasswordRetrieveActivity; this
					// activity is not finished, so going back from there returns here.
					intentToPasswordRetrieve.putExtra("extra_isjumpfromfrogetpsd", 1);
					startActivity(intentToPasswordRetrieve);
					break;
				// The code-login link simply closes this screen, returning to the activity below
				// it.
				case R.id.textViewCodeLogin_find:
					method_back();
					break;
				case R.id.imageViewWechart_find:
					loginWechart();
					break;
				case R.id.imageViewSina_find:
					loginSina();
					break;
				case R.id.imageViewQQ_find:
					loginQQ();
					break;
				default:
					break;
				}
			}

		}

	}

	private void setCodeLogin() {
		TextView textViewFind = (TextView) findViewById(R.id.textViewFind_find);
		textViewFind.setOnClickListener(new ClickEvent());

		TextView textViewCodeLogin = (TextView) findViewById(R.id.textViewCodeLogin_find);
		textViewCodeLogin.setOnClickListener(new ClickEvent());
	}

	/**
	 * 设置友盟登录
	 */
	private void setUMLogin(boolean flag) {
		LinearLayout layoutlogincontent = (LinearLayout) findViewById(R.id.layoutlogincontent_find);
		// With flag true the third-party row is shown and its three icons get click handlers; with
		// false the row is hidden and no handlers are attached. initViews always passes true.
		if (flag) {
			layoutlogincontent.setVisibility(View.VISIBLE);
			ImageView imageViewWechart = (ImageView) findViewById(R.id.imageViewWechart_find);
			imageViewWechart.setOnClickListener(new ClickEvent());

			ImageView imageViewSina = (ImageView) findViewById(R.id.imageViewSina_find);
			imageViewSina.setOnClickListener(new ClickEvent());

			ImageView imageViewQQ = (ImageView) findViewById(R.id.imageViewQQ_find);
			imageViewQQ.setOnClickListener(new ClickEvent());
		} else {
			layoutlogincontent.setVisibility(View.GONE);
		}
	}

	/**
	 * 第三方登录:微信登录
	 * 
	 */
	private void loginWechart() {
		// The WEIXIN client must be installed before anything is posted; without it only a toast
		// appears and the screen stays open.
		boolean isInstallWeChart = mShareAPI.isInstall(
				PasswordLoginActivity.this, SHARE_MEDIA.WEIXIN);
		if (isInstallWeChart) {
			// Posts LoginBus code 288 and finishes, leaving the authorization itself to the RxBus
			// subscriber; the isFinishing check avoids a second finish.
			RxBus.getInstance().post(new LoginBus(288));
			if (!isFinishing()) {
				finish();
			}
		} else {
			CommUtils.displayToastShort(PasswordLoginActivity.this,
					"您未安装微信客户端~");
		}

	}

	/**
	 * 第三方登录:QQ
	 * 
	 */
	private void loginQQ() {
		boolean isInstallQQ = mShareAPI.isInstall(PasswordLoginActivity.this,
				SHARE_MEDIA.QQ);
		if (isInstallQQ) {
			RxBus.getInstance().post(new LoginBus(286));
			if (!isFinishing()) {
				finish();
			}
		} else {
			CommUtils.displayToastShort(PasswordLoginActivity.this,
					"您未安装QQ客户端~");
		}
	}

	/**
	 * 第三方登录:新浪
	 * 
	 */
	private void loginSina() {
		// Unlike the WEIXIN and QQ paths, no installation check runs before code 287 is posted.
		RxBus.getInstance().post(new LoginBus(287));
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Each callback shows or closes dialogListener through SocializeUtils and toasts the outcome:
	 * authorized, failed or cancelled.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {
			SocializeUtils.safeShowDialog(dialogListener);
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			SocializeUtils.safeCloseDialog(dialogListener);
			CommUtils.displayToastShort(PasswordLoginActivity.this, "授权成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			SocializeUtils.safeCloseDialog(dialogListener);
			CommUtils.displayToastShort(PasswordLoginActivity.this, "授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			SocializeUtils.safeCloseDialog(dialogListener);
			CommUtils.displayToastShort(PasswordLoginActivity.this, "授权取消");
		}
	};

	/**
	 * 登录
	 */
	private void loginByPassword() {
		// Checks run in the order network, empty phone, isMobileNumber, isMobileNO, empty
		// password, and only the first failing one is shown as a dialog. Both inputs are trimmed,
		// so a password made only of spaces counts as empty.
		if (CommUtils.isNetworkAvailable(PasswordLoginActivity.this)) {
			String phone = et_phone_code.getText().toString().trim();
			String password = et_verify_code.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showErrorDialogSingle("电话号码不能为空");
			} else if (!CommUtils.isMobileNumber(phone)) {
				showErrorDialogSingle("电话格式不对");
			} else {
				if (!CommUtils.isMobileNO(phone)) {
					showErrorDialogSingle("请输入有效手机号");
				} else if (TextUtils.isEmpty(password)) {
					showErrorDialogSingle("请输入密码");
				} else {
					/**
					 * 密码先做两次MD5，拼接验证码后再做一次MD5
					 */
					String psdLast1 = EncryptUtils.encryptMD5ToString(password);
					String psdLast2 = EncryptUtils.encryptMD5ToString(psdLast1);
					// checkCode is appended to the hex string of the second hash, not to the raw
					// password, so the value sent is MD5(MD5(MD5(p)) + checkCode) for a typed
					// password p.
					String psdLast3 = psdLast2 + checkCode;
					String psdLast4 = EncryptUtils.encryptMD5ToString(psdLast3);
					loginByPassword(phone, psdLast4);
				}

			}
		} else {
			showErrorDialogSingle(getResources().getString(R.string.nonewwork));
		}

	}

	/**
	 * Receives the already hashed password and repeats the network check, because this overload
	 * sends the request itself.
	 */
	private void loginByPassword(final String phoneCur,final String passwordCur) {
		if (CommUtils.isNetworkAvailable(PasswordLoginActivity.this)) {
			String requestUrl = Constants.getInstance().loginByPassword();
			Map<String,Object> jsonobject = new HashMap<>();
			// loginName comes from the stored session user name, not from the typed phone, which
			// is sent separately.
			jsonobject.put("loginName", mSession.getUsername());
			jsonobject.put("password", passwordCur);
			jsonobject.put("phone", phoneCur);
			jsonobject.put("type", 3);
			// The waiting dialog appears before the request and is closed through checkDialog at
			// the start of every callback.
			ProgressHUD progressHUD = CommUtils
					.waitingDialog(PasswordLoginActivity.this);
			// Start time captured for the elapsed-time comparison in the JSON onFailure.
			final long timeStart = System.currentTimeMillis();
			
			HttpUtil.sendJsonParams(PasswordLoginActivity.this, requestUrl,jsonobject,new JsonHttpResponseHandler(
					"utf-8") {
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommUtils.checkDialog(PasswordLoginActivity.this,
							progressHUD);
					CommUtils.displayToastShort(PasswordLoginActivity.this,
							getResources().getString(R.string.networkfail));

				}

				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CommUtils.checkDialog(PasswordLoginActivity.this,
							progressHUD);
					// A JSON error body is toasted only when the status is 400, the code is "-100"
					// and the message is non-empty; any other JSON error shows nothing, while a
					// missing body falls back to the network-failure toast.
					if (errorResponse != null) {
						if (statusCode == 400) {
							SingleObjectTools singleObjectTools = SingleObjectTools
									.getSingleObject(errorResponse.toString());
							if (singleObjectTools != null) {
								String errorMessage = singleObjectTools
										.getError();
								if (TextUtils.equals(
										singleObjectTools.getCode(), "-100")) {
									if (!TextUtils.isEmpty(errorMessage)) {
										CommUtils.displayToastShort(
												PasswordLoginActivity.this,
												errorMessage);
									}
								}
							}
						}
					} else {
						CommUtils.displayToastShort(
								PasswordLoginActivity.this,
								getResources().getString(R.string.networkfail));
					}
					long timeEnd = System.currentTimeMillis();
					long timeBetween = timeEnd - timeStart;
					// Elapsed time is compared with the client's connect timeout. For example,
					// with a timeout of 10000 and a call that took 12000 ms, the timeout toast is
					// shown after any error toast above.
					if (timeBetween > HttpUtil.getClient()
							.getConnectTimeout()) {
						CommUtils.displayToastShort(
								PasswordLoginActivity.this,
								getResources().getString(R.string.timeoutstring));
					}
				};

				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					CommUtils.checkDialog(PasswordLoginActivity.this,
							progressHUD);

					if (response != null) {
						LoginTools loginTools = LoginTools.getLoginData(response
								.toString());
						if (loginTools != null) {
							// Only code "200" counts as success: the parsed LoginTools travels in
							// LoginBus 285 to RxBus subscribers and the screen closes. A null
							// response or unparsable LoginTools shows nothing at all.
							if (TextUtils.equals(loginTools.getCode(),
									"200")) {
								LoginBus loginBus = new LoginBus(
										285);
										loginBus.setLoginTools(loginTools);
										RxBus.getInstance().post(loginBus);
										if (!PasswordLoginActivity.this.isFinishing()) {
											PasswordLoginActivity.this.finish();
										}
							} else {
								CommUtils.displayToastShort(
										PasswordLoginActivity.this, "登录失败");
							}

						}
					}

				};
			});

		} else {
			showErrorDialogSingle(getResources().getString(R.string.nonewwork));
		}

	}

	/**
	 * Dismisses any earlier error dialog first, so at most one is held in messageDialogErrorSingle
	 * and shown at a time.
	 */
	private void showErrorDialogSingle(String errorMessage) {
		dissMissDialogOut();
		messageDialogErrorSingle = new MessagDialogNew(
				PasswordLoginActivity.this, errorMessage, 0, false, false);
		messageDialogErrorSingle.show();
	}

	private void dissMissDialogOut() {
		if (messageDialogErrorSingle != null) {
			if (messageDialogErrorSingle.isShowing()) {
				messageDialogErrorSingle.dismiss();
			}
			// Cleared even when the dialog was already hidden, so the next call always builds a
			// fresh dialog.
			messageDialogErrorSingle = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the UMShareAPI obtained in onCreate.
		if (mShareAPI != null) {
			mShareAPI.release();
		}
	}

	@Override
	public void onBackPressed() {
		// method_back clears the fields and hides the keyboard before the default back handling
		// runs.
		method_back();
		super.onBackPressed();
	}

	/**
	 * flag true also empties both fields; the null checks guard against views that were never
	 * bound.
	 */
	private void hideIM(boolean flag) {
		if (et_phone_code != null) {
			if (flag) {
				et_phone_code.setText("");
			}
			CommUtils.hideIM(PasswordLoginActivity.this, et_phone_code);
		}
		if (et_verify_code != null) {
			if (flag) {
				et_verify_code.setText("");
			}
			CommUtils.hideIM(PasswordLoginActivity.this, et_verify_code);
		}

	}

	private void method_back() {
		hideIM(true);
		finish();
	}

	@Override
	public void onClickNodata(View v) {

	}

	@Override
	public void initViews() {
		et_phone_code = (EditText) findViewById(R.id.et_verify_code_find);
		et_verify_code = (EditText) findViewById(R.id.et_find);
		btn_next = (Button) findViewById(R.id.btn_next_find);
		// The next button, the links and the third-party icons each get their own ClickEvent
		// instance, and all of them dispatch by view id.
		btn_next.setOnClickListener(new ClickEvent());
		setCodeLogin();
		setUMLogin(true);
	}

	@Override
	public void gainDatas() {
		// Fetches the checkCode value with a parameterless GET; both failure overloads only call
		// super, so a failed fetch leaves checkCode empty.
		String requestUrl = Constants.getInstance().checkCode();
		HttpUtil.sendNoParamsGet(PasswordLoginActivity.this, requestUrl, new JsonHttpResponseHandler(
				"utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					SingleObjectTools singleObjectTools = SingleObjectTools
							.getSingleObject(response.toString());
					if (singleObjectTools != null) {
						if (TextUtils.equals(singleObjectTools.getCode(),
								"200")) {
							// Stored only when the reply code is "200"; any other code or an
							// unparsable body leaves the previous value.
							checkCode = singleObjectTools
									.getData();

						}

					}
				}

			};
		});
	}
}
