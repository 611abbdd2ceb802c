/*
 * Stand-in for AndPermission 1.0.x: a permission request. send() asks the platform, whose answer
 * reaches the activity's or fragment's onRequestPermissionsResult; when the user denied it before,
 * the rationale listener is asked first and the request goes on with Rationale.resume().
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

public class Request implements Rationale {

    private final Activity activity;
    private final Fragment fragment;
    private int requestCode;
    private String[] permissions;
    private RationaleListener rationaleListener;

    Request(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public void send() {
        if (rationaleListener != null) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationaleListener.showRequestPermissionRationale(requestCode, this);
                    return;
                }
            }
        }
        resume();
    }

    @Override
    public void cancel() {
    }

    @Override
    public void resume() {
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
