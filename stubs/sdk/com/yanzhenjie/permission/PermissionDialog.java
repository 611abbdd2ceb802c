/*
 * Stand-in for AndPermission 1.0.x: its rationale dialog (go on with or cancel the request) and its
 * setting dialog (open the app's settings page, for a permission the user denied for good).
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionDialog {

    private final AlertDialog.Builder builder;

    PermissionDialog(Context context, String message, String positive, final Rationale rationale) {
        builder = new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                });
    }

    static PermissionDialog setting(final Activity activity, final int requestCode) {
        return new PermissionDialog(activity, "权限已被拒绝，请在设置中授权。", "去设置", new Rationale() {
            @Override
            public void cancel() {
            }

            @Override
            public void resume() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public void show() {
        builder.show();
    }
}
