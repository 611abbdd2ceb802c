/** Stand-in for the UMeng share SDK's Weibo callback screen: hands Weibo's answer to the waiting share. */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.ShareAction;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareAction.answer();
        finish();
    }
}
