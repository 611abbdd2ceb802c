/** Stand-in for the UMeng share SDK's WeChat callback screen: hands WeChat's answer to the waiting share. */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.ShareAction;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareAction.answer();
        finish();
    }
}
