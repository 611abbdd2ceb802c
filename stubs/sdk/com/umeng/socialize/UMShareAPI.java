/**
 * Stand-in for the UMeng share SDK's UMShareAPI, i.e. social sign-in through WeChat, QQ and Sina.
 * No client app is left or returned from: getPlatformInfo reports onStart at once and then,
 * later on the main thread, onComplete with a copy of ACCOUNT; deleteOauth completes likewise.
 *
 * Setting (public static, set by a run or a test):
 *   installed  true   what isInstall answers for every platform
 *   ACCOUNT    the signed-in account, under the keys the code reads; defaults:
 *              uid "1001", openid "openid1001", id "1001", name "测试用户", iconurl "",
 *              accessToken "token1001", refreshToken "refresh1001", expiration "7200"
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static boolean installed = true;
    public static final Map<String, String> ACCOUNT = new HashMap<>();

    static {
        ACCOUNT.put("uid", "1001");
        ACCOUNT.put("openid", "openid1001");
        ACCOUNT.put("id", "1001");
        ACCOUNT.put("name", "测试用户");
        ACCOUNT.put("iconurl", "");
        ACCOUNT.put("accessToken", "token1001");
        ACCOUNT.put("refreshToken", "refresh1001");
        ACCOUNT.put("expiration", "7200");
    }

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return installed;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, 2, new HashMap<>(ACCOUNT), listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, 1, new HashMap<String, String>(), listener);
    }

    private void complete(final SHARE_MEDIA platform, final int action,
                          final Map<String, String> data, final UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }

    /** Nothing comes back from a client app, so there is nothing to forward, keep or free. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
