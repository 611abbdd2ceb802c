/*
 * Stand-in for AndPermission 1.0.x (com.yanzhenjie.permission), the run-time permission helper.
 * The only version the registry serves (1.0.7) no longer has onRequestPermissionsResult, which the
 * app's screens forward their results to; this keeps the members the app calls, on the platform's
 * own permission requests.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when a denied permission may no longer be asked for (the user chose "don't ask again"). */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Fragment fragment, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(fragment.getActivity(), deniedPermissions);
    }

    public static Request with(Activity activity) {
        return new Request(activity, null);
    }

    public static Request with(Fragment fragment) {
        return new Request(fragment.getActivity(), fragment);
    }

    public static PermissionDialog rationaleDialog(Context context, final Rationale rationale) {
        return new PermissionDialog(context, "没有这些权限应用无法继续运行，是否授权？", "授权", rationale);
    }

    public static PermissionDialog defaultSettingDialog(Activity activity, int requestCode) {
        return PermissionDialog.setting(activity, requestCode);
    }

    public static PermissionDialog defaultSettingDialog(Fragment fragment, int requestCode) {
        return PermissionDialog.setting(fragment.getActivity(), requestCode);
    }

    /** Hands a permission request's result to the listener: all granted, or the denied ones. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }
}
