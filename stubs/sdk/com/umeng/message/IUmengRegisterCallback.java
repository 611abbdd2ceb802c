/** Stand-in for the UMeng push SDK's IUmengRegisterCallback: outcome of the device registration. */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
