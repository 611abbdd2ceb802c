/*
 * Callback interface with one method taking an Activity and phone-number string.
 */
package com.jallenor.cn.listener;

import android.app.Activity;

public interface ItemClickListener {
    public void callPhone(Activity activity, String phoneNumber);
}
