/* Stand-in for AndPermission 1.0.x: a request waiting for the user's answer to its rationale. */
package com.yanzhenjie.permission;

public interface Rationale {

    void cancel();

    void resume();
}
