/* Stand-in for AndPermission 1.0.x: asked to explain a request the user has denied before. */
package com.yanzhenjie.permission;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
