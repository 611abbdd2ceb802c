/** Stand-in for the UMeng share SDK's Weibo callback screen; the stand-in never starts it. */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
