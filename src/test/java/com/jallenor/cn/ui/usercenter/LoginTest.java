/*
 * Drives LoginActivity in Robolectric against the test backend, and checks both the app's Session
 * and the backend session bound to the app's token. Each test opens the login screen with an
 * extra_login_index_flag code, as the screens that need a login do. It then logs in by SMS code,
 * by phone and password, or through the social button. Afterwards it checks where control goes
 * next: which EventLogin code is posted, which screen starts, or which broadcast is sent.
 * UMShareAPI.ACCOUNT and UMShareAPI.installed are static and shared by all tests, so a snapshot
 * taken when the instance is built is written back after each test.
 */
package com.jallenor.cn.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.Data;

import com.jallenor.cn.Session;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.ui.HomeTabActivity;
import com.mimerel.chiefsteward.R;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Login by SMS code, by password and by a social account; then the asking screen goes on. */
public class LoginTest extends UserCenterTest {

    /**
     * Copy of the static account map, taken when JUnit builds the test instance and so before the
     * test body edits it; restoreAccount puts it back.
     */
    private final Map<String, String> account = new HashMap<>(UMShareAPI.ACCOUNT);

    @After
    public void restoreAccount() {
        // Clearing first removes keys a test added, not only values it changed, so the next test
        // starts from the same account map.
        UMShareAPI.ACCOUNT.clear();
        UMShareAPI.ACCOUNT.putAll(account);
        // One test sets installed to false to reach the not-installed toast; resetting it lets
        // later social logins go through.
        UMShareAPI.installed = true;
    }

    /**
     * Common end of an SMS login: fill phone and code through smsCode, submit, then wait until
     * LoginActivity finishes, which signals the login went through; callers check session or
     * events afterwards.
     */
    private void smsLogin(LoginActivity login, String phone) throws Exception {
        smsCode(login, R.id.et_verify_code, R.id.btn_get_verify_code_again, R.id.et, phone);
        tap(login, R.id.btn_next);
        waitUntil("the login", login::isFinishing);
    }

    @Test
    public void bySmsCodeFromTheMineTabThenTheAddressesOpen() throws Exception {
        // Logged out (null phone), so the address row must route through the login screen instead
        // of opening directly.
        HomeTabActivity home = mineTab(null);
        tap(home, R.id.rl_shouhuo);
        LoginActivity login = startNext(home, LoginActivity.class);
        smsCode(login, R.id.et_verify_code, R.id.btn_get_verify_code_again, R.id.et, "13800000001");
        // Right after a code is sent, the button to ask again is disabled.
        assertFalse(login.findViewById(R.id.btn_get_verify_code_again).isEnabled());
        tap(login, R.id.btn_next);
        waitUntil("the login", login::isFinishing);

        // The app-side Session and the backend session for the app's token must both name customer
        // 1001, the customer the backend holds for this phone.
        Session session = Session.get(app);
        assertTrue(session.isLogin());
        assertEquals("1001", session.getCustomerId());
        assertEquals("小明", session.getNiceName());
        assertEquals("1001", backendCustomer().customerId);
        // The push token is uploaded after the login completes, so it is polled rather than read
        // once.
        waitUntil("the push token upload", () -> backend.customerByPhone("13800000001").deviceToken != null);
        // EventLogin 231: the mine tab goes on to the addresses
        startNext(home, ReceiptAddressActivty.class);
    }

    @Test
    public void aWrongCodeOrAMissingFieldIsRefused() throws Exception {
        // Checks the validation in order: empty phone, then a malformed phone when asking for a
        // code, then a phone failing the number check on submit, then a missing code.
        LoginActivity login = loginScreen(260);
        tap(login, R.id.btn_next);
        assertTrue(dialog(), dialog().contains("手机号码不能为空"));
        type(login, R.id.et_verify_code, "1380000");
        tap(login, R.id.btn_get_verify_code_again);
        assertTrue(dialog(), dialog().contains("电话格式不对"));
        type(login, R.id.et_verify_code, "12800000001");
        tap(login, R.id.btn_next);
        assertTrue(dialog(), dialog().contains("请输入有效手机号"));
        type(login, R.id.et_verify_code, "13800000001");
        tap(login, R.id.btn_next);
        assertTrue(dialog(), dialog().contains("请输入验证码"));

        smsCode(login, R.id.et_verify_code, R.id.btn_get_verify_code_again, R.id.et, "13800000001");
        // Types a code sure to differ from the sent one: 000001 if the backend sent 000000,
        // otherwise 000000.
        type(login, R.id.et, backend.lastSmsCode("13800000001").equals("000000") ? "000001" : "000000");
        tap(login, R.id.btn_next);
        waitUntil("the refusal", () -> "验证码错误".equals(toast()));
        // A refused code keeps the screen open and leaves both the app session and the backend
        // session empty.
        assertFalse(login.isFinishing());
        assertFalse(Session.get(app).isLogin());
        assertNull(backendCustomer());
    }

    @Test
    public void byPhoneAndPasswordFromTheLoginScreen() throws Exception {
        LoginActivity login = loginScreen(260);
        // This link opens PasswordLoginActivity.
        tap(login, R.id.textViewCodeLogin);
        final PasswordLoginActivity byPassword = startNext(login, PasswordLoginActivity.class);
        // Waits until the screen's checkCode field is no longer empty before any submit.
        waitUntil("the salt", () -> !"".equals(field(byPassword, PasswordLoginActivity.class, "checkCode")));
        type(byPassword, R.id.et_verify_code_find, "13800000001");
        type(byPassword, R.id.et_find, "654321");
        tap(byPassword, R.id.btn_next_find);
        // 654321 is a wrong password for this phone; the refusal arrives as a toast and no login
        // is recorded.
        waitUntil("the refusal", () -> "账号或密码错误".equals(toast()));
        assertFalse(Session.get(app).isLogin());

        type(byPassword, R.id.et_find, "123456");
        tap(byPassword, R.id.btn_next_find);
        // PasswordLoginActivity hands the login to LoginActivity (LoginBus 285), which ends as 260 asks
        waitUntil("the login", login::isFinishing);
        // Both screens finish: the password screen and the LoginActivity beneath it.
        assertTrue(byPassword.isFinishing());
        assertEquals("1001", Session.get(app).getCustomerId());
        assertEquals("1001", backendCustomer().customerId);
    }

    @Test
    public void bySocialAccountWhichBindsAPhoneWhenTheBackendAnswers210() throws Exception {
        // A uid not yet bound to any customer, so the social login stops at the bind-phone stage.
        UMShareAPI.ACCOUNT.put("uid", "wx-uid-new");
        UMShareAPI.ACCOUNT.put("openid", "wx-openid-new");
        final LoginActivity login = loginScreen(260);
        tap(login, R.id.imageViewWechart);
        waitUntil("the bind stage", () -> text(login, R.id.top_bar_titlemiddle).equals("绑定手机"));
        assertEquals("请绑定手机号~", toast());
        // In the bind stage the login content panel is hidden.
        assertFalse(login.findViewById(R.id.layoutlogincontent).isShown());
        // back leads to the login panel, not out
        login.onBackPressed();
        // Back returns the title to the verify stage and keeps the activity alive, so a second tap
        // must reach the bind stage again.
        assertEquals("验证手机", text(login, R.id.top_bar_titlemiddle));
        assertFalse(login.isFinishing());
        tap(login, R.id.imageViewWechart);
        waitUntil("the bind stage", () -> text(login, R.id.top_bar_titlemiddle).equals("绑定手机"));

        // An SMS login made in the bind stage creates customer 1002 for this phone and stores the
        // social account on it.
        smsLogin(login, "13800000002");
        assertEquals("1002", Session.get(app).getCustomerId());
        assertEquals("1002", backendCustomer().customerId);
        Data.Social social = backend.customerByPhone("13800000002").socials.get(0);
        assertEquals("1", social.socialPlatform);
        assertEquals("wx-uid-new", social.uid);

        // now bound: the same account logs straight in
        Session.get(app).setLogin(false);
        LoginActivity again = start(LoginActivity.class, login.getIntent());
        tap(again, R.id.imageViewWechart);
        waitUntil("the login", again::isFinishing);
        assertTrue(Session.get(app).isLogin());

        // With the social client reported as missing, the tap ends in a toast and no login.
        UMShareAPI.installed = false;
        LoginActivity third = start(LoginActivity.class, login.getIntent());
        tap(third, R.id.imageViewWechart);
        assertEquals("您未安装微信客户端~", toast());
    }

    /** Records the EventLogin codes that LoginActivity posts. */
    public static class Heard {
        /**
         * Cleared by the test before each login, so each round sees only its own posts.
         */
        final List<Integer> codes = new ArrayList<>();

        /**
         * EventBus calls this for every EventLogin posted while the instance is registered.
         */
        @Subscribe
        public void on(EventLogin event) {
            codes.add(event.getMsg());
        }
    }

    @Test
    public void afterLoginTheScreenThatAskedGoesOn() throws Exception {
        Heard heard = new Heard();
        configAndToken();
        // Registered after the start-up work; loginScreen repeats that work each round.
        EventBus.getDefault().register(heard);
        // code asked with -> code posted (-1: none)
        int[][] posts = {{232, 232}, {247, 248}, {2301, 2301}, {260, -1}, {235, -1}};
        // Each row logs in from a screen opened with post[0] and expects exactly post[1] posted,
        // or nothing for -1; for example, 247 posts 248 and 260 posts none.
        for (int[] post : posts) {
            heard.codes.clear();
            smsLogin(loginScreen(post[0]), "13800000001");
            // Comparing list strings checks count and value together: [232] for 232, and [] for
            // 260.
            assertEquals("code " + post[0], post[1] < 0 ? "[]" : "[" + post[1] + "]", heard.codes.toString());
        }
        // no code: home; 258 (after the host switch): home on its first tab
        LoginActivity plain = start(LoginActivity.class);
        smsLogin(plain, "13800000001");
        assertEquals(HomeTabActivity.class.getName(),
                shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
        LoginActivity afterSwitch = loginScreen(258);
        smsLogin(afterSwitch, "13800000001");
        // With flag 258, the home intent carries loginkey 251.
        assertEquals(251, shadowOf(afterSwitch).getNextStartedActivity().getIntExtra("loginkey", 0));
        // 254 (the coupon page): a broadcast reloads it
        smsLogin(loginScreen(254), "13800000001");
        boolean refreshed = false;
        // Scans every broadcast sent so far, since earlier logins may have sent others; one with
        // action refresh.webview is enough.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            refreshed |= "refresh.webview".equals(sent.getAction());
        }
        assertTrue(refreshed);
    }

    /**
     * Goes through the decor view so the shared text lookup works for an activity.
     */
    private static String text(LoginActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
