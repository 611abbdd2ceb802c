/**
 * Stand-in for the UMeng share SDK's ShareAction, i.e. the share board and the platforms' apps:
 * open() "picks" a platform (the setting below, else the first one displayed) and reports onStart
 * at once. The platform's answer comes later, on the main thread: WeChat's through the app's
 * wxapi.WXEntryActivity and Weibo's through its WBShareActivity, which this starts as those apps
 * would (their base classes hand it on with answer()); the other platforms' directly.
 *
 * Settings (public static, set by a run or a test):
 *   chosen   null  the platform picked on the board
 *   errCode  0     the platform's answer: 0 shared, -2 cancelled by the user, else failed
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    public static SHARE_MEDIA chosen = null;
    public static int errCode = 0;

    /** The share waiting for its platform's answer. */
    private static UMShareListener pending;
    private static SHARE_MEDIA pendingPlatform;

    private final Activity activity;
    private SHARE_MEDIA[] displayList = {SHARE_MEDIA.WEIXIN};
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        final SHARE_MEDIA platform = chosen != null ? chosen : displayList[0];
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        pending = callback;
        pendingPlatform = platform;
        String screen = platform.name().startsWith("WEIXIN") ? ".wxapi.WXEntryActivity"
                : platform == SHARE_MEDIA.SINA ? ".WBShareActivity" : null;
        if (screen != null) {
            activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + screen));
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    answer();
                }
            });
        }
    }

    /** Gives the waiting share its platform's answer (errCode). */
    public static void answer() {
        UMShareListener listener = pending;
        pending = null;
        if (listener == null) {
            return;
        }
        if (errCode == 0) {
            listener.onResult(pendingPlatform);
        } else if (errCode == -2) {
            listener.onCancel(pendingPlatform);
        } else {
            listener.onError(pendingPlatform, new Exception("errCode " + errCode));
        }
    }
}
