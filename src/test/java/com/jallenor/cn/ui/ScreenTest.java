package com.jallenor.cn.ui;



import com.jallenor.cn.AppTest;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.utils.CommUtils;



/** Taps as a user does (the app ignores a tap within 500 ms of the last), and the app's config. */
public abstract class ScreenTest extends AppTest {

    /** The backend's public prefix, as the config gives it. */
    protected static final String BASE = "https://api.shop.example/v1/";


    /** Asks for the config as the home screen does and waits for it and the device's token. */
    protected void configure() throws Exception {
        CommUtils.getSystemConfig(app, Session.get(app));
        waitUntil("the config", () -> !PreferenceManager.getInstance().getSaveStringData("P_token", "").isEmpty());
    }
}
