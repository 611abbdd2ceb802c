/** Stand-in for the UMeng share SDK's SocializeUtils: null-safe show and dismiss of a progress dialog. */
package com.umeng.socialize.utils;

import android.app.ProgressDialog;

public class SocializeUtils {

    public static void safeShowDialog(ProgressDialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void safeCloseDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
