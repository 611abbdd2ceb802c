/** Stand-in for the UMeng share SDK's WeChat callback screen; the stand-in never starts it. */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
