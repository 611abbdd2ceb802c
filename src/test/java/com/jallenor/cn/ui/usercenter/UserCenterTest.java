package com.jallenor.cn.ui.usercenter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import backend.BackendServer;
import backend.Data;

import com.jallenor.cn.AppTest;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.utils.CommUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Helpers for the account screens: taps as a user makes them, SMS codes, the device's token. */
public abstract class UserCenterTest extends AppTest {


    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's start-up work: the config (URL prefixes) and the device's token "P_token". */
    protected void configAndToken() throws Exception {
        CommUtils.getSystemConfig(app, Session.get(app));
        waitUntil("the device token", () -> !token().isEmpty());
    }

    protected static String token() {
        return PreferenceManager.getInstance().getSaveStringData("P_token", "");
    }

    /** LoginActivity as intentToLogin opens it, after the start-up work. */
    protected LoginActivity loginScreen(int flag) throws Exception {
        configAndToken();
        return start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("extra_login_index_flag", flag));
    }

    private ActivityController<HomeTabActivity> home;

    @After
    public void stopHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /** Back on the home screen from the screens it opened. */
    protected void backHome() {
        home.pause().resume();
    }

    /** The home screen on the mine tab, after the start-up work (logged in as phone, if given). */
    protected HomeTabActivity mineTab(String phone) throws Exception {
        this.home = Robolectric.buildActivity(HomeTabActivity.class).setup();
        HomeTabActivity home = this.home.get();
        waitUntil("the device token", () -> !token().isEmpty());
        if (phone != null) {
            login(phone);
            Session.get(app).setNickName(backend.customerByPhone(phone).nickName);
        }
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home tab started on its own
        }
        // the 我的 tab (Robolectric's TabHost keeps no tab views to tap)
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("frag_5");
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Types the phone, asks for the SMS code and types the code the backend sent. */
    protected void smsCode(Activity activity, int phoneId, int buttonId, int codeId, final String phone)
            throws Exception {
        type(activity, phoneId, phone);
        tap(activity, buttonId);
        waitUntil("the SMS code", () -> backend.lastSmsCode(phone) != null);
        type(activity, codeId, backend.lastSmsCode(phone));
    }

    /** The customer the backend binds to the app's userToken. */
    @SuppressWarnings("unchecked")
    protected Data.Customer backendCustomer() throws Exception {
        Object sess = ((Map<String, ?>) field(backend, BackendServer.class, "sessions")).get(token());
        assertNotNull("no backend session for the app's token", sess);
        return (Data.Customer) field(sess, sess.getClass(), "cust");
    }

    protected static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
