/*
 * Carries an int message code from the constructor plus a LoginTools object, which stays null
 * until setLoginTools is called.
 */
package com.jallenor.cn.event;

import com.jallenor.cn.response.LoginTools;

public class LoginBus {

    private int mMsg;
    private LoginTools loginTools;

    public LoginBus(int mMsg) {
        this.mMsg = mMsg;
    }

    public LoginTools getLoginTools() {
        return loginTools;
    }

    public void setLoginTools(LoginTools loginTools) {
        this.loginTools = loginTools;
    }

    public int getMsg() {
        return mMsg;
    }

    public void setmMsg(int mMsg) {
        this.mMsg = mMsg;
    }
}
