/*
 * A password-recovery screen that sends a phone number to a code-request endpoint, then sends the
 * phone number and the typed code to a validation endpoint before opening PasswordSettingActivity.
 * Every click goes through one ClickEvent listener, which drops fast repeat clicks and dispatches
 * by view id to back, request-code or next handling. The shared downTimer is started when a code
 * is requested, and is cancelled by buttonAgain when that request fails and again in onDestroy.
 * The integer read from the launching intent decides whether the validated code is forwarded to
 * the next screen.
 */
package com.jallenor.cn.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.MessagDialogNew;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class PasswordRetrieveActivity extends ErrorActivity {

	// 重新获取按钮
	private Button btn_get_verify_code_again;
	
	// 手机编号
	private EditText et_phone_code;
	// 验证码
	private EditText et_verify_code;
	// 下一步
	private Button btn_next;

	/**
	 * Holds at most one error dialog at a time; showErrorDialogSingle closes the old one before
	 * replacing it, so repeated validation failures do not stack dialogs.
	 */
	private MessagDialogNew messageDialogErrorSingle;
	
	//判断是找回密码还是忘记密码
	private int isFromFrogetPsd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTopBar and initViews, because both look up their views
		// with findViewById.
		setContentView(R.layout.passwordretrieveactivity);
		initTopBar();
		initViews();

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// getInt returns 0 when the key is missing, so a bundle without it and an intent with
			// no extras both leave the field at 0.
			isFromFrogetPsd = bundle.getInt("extra_isjumpfromfrogetpsd");
		}
	}
	
	private void initTopBar() {
		String navTitle = "找回密码";
		// Passes the back icon, title and right button with VISIBLE, VISIBLE and GONE in the same
		// order, so the right button is hidden on this screen.
		TopBar.createTopBar(PasswordRetrieveActivity.this, new View[] {
				findViewById(R.id.top_bar_back),
				findViewById(R.id.top_bar_titlemiddle),
				findViewById(R.id.buttonRight) }, new int[] { View.VISIBLE,
				View.VISIBLE, View.GONE }, navTitle);
		ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
		imageViewBack.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.back));
		// The back layout and the back icon each get their own listener, and both route to
		// method_back.
		findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
		findViewById(R.id.top_bar_back).setOnClickListener(new ClickEvent());
	}

	@Override
	public void onClickNodata(View view) {
		
	}

	@Override
	public void initViews() {
		btn_get_verify_code_again = (Button) findViewById(R.id.btn_get_verify_code_again_retrieve);
		btn_get_verify_code_again.setOnClickListener(new ClickEvent());
		et_phone_code = (EditText) findViewById(R.id.et_verify_code_retrieve);
		et_verify_code = (EditText) findViewById(R.id.et_retrieve);
		btn_next = (Button) findViewById(R.id.btn_next_retrieve);
		btn_next.setOnClickListener(new ClickEvent());
		
	}
	
	@Override
	public void gainDatas() {
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps onTick and onFinish from updating the button after the
		// activity is gone.
		if (downTimer != null) {
			downTimer.cancel();
		}
		super.onDestroy();
	}
	
	private class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// When DoubleClickListener reports a fast repeat, the click is ignored entirely,
			// including back presses.
			if (DoubleClickListener.isFastDoubleClick()) {
				return;
			} else {		
				switch (v.getId()) {
				case R.id.layoutbuttonback:
					method_back();
					break;
				case R.id.top_bar_back:
					method_back();
					break;
				case R.id.btn_get_verify_code_again_retrieve:
					if(et_phone_code != null) {
						String phoneCur = et_phone_code.getText().toString().trim();
						// Checks run in a fixed order: empty, then format, then validity. The
						// first failure shows a single dialog and returns, so the later checks
						// never run.
						if (TextUtils.isEmpty(phoneCur)) {
							showErrorDialogSingle("手机号码不能为空");
							return;
						}
						if (!CommUtils.isMobileNumber(phoneCur)) {
							showErrorDialogSingle("电话格式不对");
							return;
						}
						if (!CommUtils.isMobileNO(phoneCur)) {
							showErrorDialogSingle("请输入有效手机号");
							return;
						}
						if (CommUtils.isNetworkAvailable(PasswordRetrieveActivity.this)) {
							// The countdown starts and the button is disabled before the request
							// goes out, so the user cannot fire a second request while one is
							// pending. If the network is unavailable, a toast is shown and the
							// timer is not started.
							if (downTimer != null) {
								downTimer.start();                                      //开始计时
								btn_get_verify_code_again.setEnabled(false);
								
								/**获取验证码接口**/
								forgotCode();
							}
						} else {
							CommUtils.displayToastShort(PasswordRetrieveActivity.this,
									getResources().getString(R.string.networkfail));
						}
					}
					break;
				case R.id.btn_next_retrieve:
					// 先读取输入，hideIM 会清空输入框
					String phoneCurrent = et_phone_code.getText().toString().trim();
					String codePass = et_verify_code.getText().toString().trim();
					// Both fields have already been read into locals, so the checks below still
					// see the typed values even though hideIM clears the inputs.
					hideIM();
					if (TextUtils.isEmpty(phoneCurrent)) {
						showErrorDialogSingle("手机号码不能为空");
						return;
					}
					if (!CommUtils.isMobileNumber(phoneCurrent)) {
						showErrorDialogSingle("电话格式不对");
						return;
					}
					if (!CommUtils.isMobileNO(phoneCurrent)) {
						showErrorDialogSingle("请输入有效手机号");
						return;
					}
					// The code is only checked for being non-empty here; whether it is correct is
					// decided by the server in method_next.
					if (TextUtils.isEmpty(codePass)) {
						showErrorDialogSingle("请输入验证码");
						return;
					}
					// 验证码验证
					method_next(phoneCurrent,codePass);
					break;
				}
			}
		}
	}
	
	/**
	 * 下一步
	 */
	private void method_next(String phone,final String codeCur) {
		// Sends phone and code as a map to the validation URL. A progress dialog stays up until
		// one of the callbacks closes it with checkDialog.
		if (CommUtils.isNetworkAvailable(PasswordRetrieveActivity.this)) {
			String url = Constants.getInstance().forgotCodeValid();
			Map<String,String> jsonObj = new HashMap<String,String>();
			jsonObj.put("phone",phone);
			jsonObj.put("code",codeCur);
			final ProgressHUD progressHUD = CommUtils
					.waitingDialog(PasswordRetrieveActivity.this);
			// The request start time is passed to timeOutHandler on JSON failures.
			final long timeStart = System.currentTimeMillis();
			HttpUtil.sendJsonParamString(PasswordRetrieveActivity.this, url,jsonObj, new JsonHttpResponseHandler("utf-8") {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Failure with a non-JSON body shows only the generic network-failure toast.
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommUtils.checkDialog(PasswordRetrieveActivity.this,
							progressHUD);
					CommUtils
							.displayToastShort(PasswordRetrieveActivity.this,
									getResources().getString(
											R.string.networkfail));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CommUtils.checkDialog(PasswordRetrieveActivity.this,
							progressHUD);
					// Failure with a JSON body hands the status code and body to
					// CommUtils.OnFailure.
					CommUtils.OnFailure(PasswordRetrieveActivity.this,
							PasswordRetrieveActivity.this, statusCode,
							errorResponse, 0, 0, "");
					CommUtils.timeOutHandler(PasswordRetrieveActivity.this,
							timeStart);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					CommUtils.checkDialog(PasswordRetrieveActivity.this,
							progressHUD);

					// If the body is null or getSingleObject returns null, only the progress
					// dialog is closed and nothing is shown.
					if (null != response) {
						SingleObjectTools singleTools = SingleObjectTools
								.getSingleObject(response.toString());
						if (null != singleTools) {
							String error = singleTools.getError();
							String code = singleTools.getCode();

							// Only code "200" moves on, and the server's error text is shown as a
							// toast even then; any other code leaves the user on this screen and
							// shows the server's error text as a toast.
							if (TextUtils.equals(code, "200")) {
								CommUtils.displayToastShort(PasswordRetrieveActivity.this,error);
								// codeCur is declared final in the method signature so this
								// callback can forward it.
								intentToSetPassword(codeCur,isFromFrogetPsd);
							} else {
								CommUtils.displayToastShort(PasswordRetrieveActivity.this,error);
							}
						}
					}
				}

			});
		} else {
			showErrorDialogSingle(getResources().getString(
					R.string.nonewwork));
		}
	}
	
	private void intentToSetPassword(String codePass,int isFromFrogetPsd) {
		Intent intentToSetPassword = new Intent();
		intentToSetPassword.setClass(this, PasswordSettingActivity.class);
		// For example, 1 forwards the validated code as "phonecode", 0 forwards an empty string,
		// and any other value adds no extra. This activity is not finished, so pressing back on
		// the next screen returns here.
		if(isFromFrogetPsd == 1) {
			intentToSetPassword.putExtra("phonecode", codePass);
		} else if (isFromFrogetPsd == 0) {
			intentToSetPassword.putExtra("phonecode","");
		}
		startActivity(intentToSetPassword);
	}
	
	/**
	 * 错误提示框开启
	 * 
	 * @param messageStr
	 */
	private void showErrorDialogSingle(String messageStr) {
		dissMissDialogOut();
		messageDialogErrorSingle = new MessagDialogNew(this, messageStr, 0,
				false, false);
		messageDialogErrorSingle.show();
	}
	
	/**
	 * 关闭指定的错误提示框
	 */
	private void dissMissDialogOut() {
		if (messageDialogErrorSingle != null) {
			if (messageDialogErrorSingle.isShowing()) {
				messageDialogErrorSingle.dismiss();
			}
			// Clearing the reference means the next call to dissMissDialogOut starts from an empty
			// state.
			messageDialogErrorSingle = null;
		}
	}
	
	/**
	 * 获取验证码的接口
	 */
	private void forgotCode() {
		if (CommUtils.isNetworkAvailable(PasswordRetrieveActivity.this)) {
				// Reads the phone field again and repeats the click handler's checks before
				// building the request.
				String phoneCurrent = et_phone_code.getText().toString().trim();
				if (TextUtils.isEmpty(phoneCurrent)) {
					showErrorDialogSingle("电话号码不能为空");
					return;
				}				
				
				if (!CommUtils.isMobileNumber(phoneCurrent)) {
					showErrorDialogSingle("电话格式不对");
					return;
				}
				
				if(!CommUtils.isMobileNO(phoneCurrent)) {
					showErrorDialogSingle("请输入有效手机号");
				}
				
				// The trimmed phone text is appended after "/3/" on the code-request base URL, and
				// a GET is sent with no body.
				String codeUrl = Constants.getInstance().forgotCode() + "/3" + "/" + phoneCurrent;
				
				final ProgressHUD progressHUD = CommUtils.waitingDialog(PasswordRetrieveActivity.this);
				final long timeStart = System.currentTimeMillis();
				HttpUtil.sendNoParamsGet(PasswordRetrieveActivity.this, codeUrl, new JsonHttpResponseHandler("utf-8"){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						CommUtils.checkDialog(PasswordRetrieveActivity.this,
								progressHUD);
						CommUtils.displayToastShort(PasswordRetrieveActivity.this,
								getResources()
										.getString(R.string.networkfail));
						// Re-enables the button right away, so the user can retry without waiting
						// out the 60 seconds.
						buttonAgain();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						CommUtils.checkDialog(PasswordRetrieveActivity.this,
								progressHUD);

						// A server message is shown only for status 400 with code "-100" and a
						// non-empty error text. Other statuses that come with a body show nothing,
						// and a missing body shows the network-failure toast.
						if (null != errorResponse) {
							if (statusCode == 400) {
								SingleObjectTools singleTools = SingleObjectTools.getSingleObject(errorResponse.toString());
								if (null != singleTools) {
									String errorString = singleTools.getError();
									String code = singleTools.getCode();
									if (TextUtils.equals(code, "-100")) {
										if (!TextUtils.isEmpty(errorString)) {
											CommUtils
													.displayToastShort(PasswordRetrieveActivity.this,
															errorString);
										}
									}
								}
							}
						} else {
							CommUtils
									.displayToastShort(PasswordRetrieveActivity.this,
											getResources().getString(
													R.string.networkfail));
						}
						// Compares elapsed time with the client's connect timeout; for example, a
						// 10000 ms timeout and 12000 ms elapsed also shows the timeout toast.
						long timeEnd = System.currentTimeMillis();
						long timeFly = timeEnd - timeStart;
						if (timeFly > HttpUtil
								.getClient().getConnectTimeout()) {
							CommUtils
									.displayToastShort(PasswordRetrieveActivity.this,
											getResources().getString(
													R.string.timeoutstring));
						}
						buttonAgain();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// On success the countdown keeps running, so the button stays disabled
						// until onFinish. Only a code other than "200" shows the server text.
						CommUtils.checkDialog(PasswordRetrieveActivity.this,
								progressHUD);
						if (null != response) {
							SingleObjectTools singleTools = SingleObjectTools
									.getSingleObject(response.toString());
							if (null != singleTools) {
								String errorInfo = singleTools.getError();
								String code = singleTools.getCode();
								if (!TextUtils.equals(code, "200")) {
										CommUtils
												.displayToastShort(PasswordRetrieveActivity.this,
														errorInfo);
								}
							}
						}
					}				
				});
		} else {
			showErrorDialogSingle(getResources().getString(
					R.string.nonewwork));
		}
	}

	/**
	 * Runs for 60 s with 1 s ticks. The label shows whole seconds left because integer division
	 * floors, so 59999 ms shows "剩余59秒".
	 */
	CountDownTimer downTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (btn_get_verify_code_again != null) {
            	btn_get_verify_code_again.setText("剩余" + millisUntilFinished / 1000L + "秒");
            }
        }

        @Override
        public void onFinish() {
            if (btn_get_verify_code_again != null) {
            	btn_get_verify_code_again.setEnabled(true);
            	btn_get_verify_code_again.setText("重新获取");

            }
        }
	};
	
	/**
	 * 重新获取按钮状态改变
	 */
	private void buttonAgain() {
		// downTimer is set by its field initialiser, so this branch runs. Cancelling stops
		// onFinish from firing, and the next two lines set the same state onFinish would.
		if (downTimer != null) {
			downTimer.cancel();
			btn_get_verify_code_again.setEnabled(true);
			btn_get_verify_code_again.setText("重新获取");
		}

	}
	
	/**
	 * 键盘隐藏
	 */
	private void hideIM() {
		if (et_phone_code != null) {
			// Each field is emptied and then the keyboard is hidden for it.
			et_phone_code.setText("");
			CommUtils.hideIM(PasswordRetrieveActivity.this, et_phone_code);
		}
		if (et_verify_code != null) {
			et_verify_code.setText("");
			CommUtils.hideIM(PasswordRetrieveActivity.this, et_verify_code);
		}
	}
	
	/**
	 * 返回
	 */
	private void method_back() {
		// Clears the inputs and hides the keyboard before closing the screen.
		hideIM();
		finish();
	}
}
