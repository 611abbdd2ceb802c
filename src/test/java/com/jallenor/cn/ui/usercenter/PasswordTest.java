/*
 * Tests the password and binding screens against the test backend. It covers retrieving a
 * forgotten password by SMS code, setting one from the settings, binding and unbinding a social
 * account in the bind list, and moving a customer to a new phone. A stored password is checked by
 * comparing the MD5 hex of the typed text with what the backend holds. The bind tests write the
 * static uid in UMShareAPI.ACCOUNT to choose which social account is offered, and that uid is put
 * back after each test.
 */
package com.jallenor.cn.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.cn.Session;
import com.jallenor.cn.ui.HomeTabActivity;
import com.mimerel.chiefsteward.R;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Retrieve and set a password, bind and unbind a social account, bind a phone. */
public class PasswordTest extends UserCenterTest {

    /**
     * Read when the test instance is built, before any test body changes it.
     */
    private final String uid = UMShareAPI.ACCOUNT.get("uid");

    @After
    public void restoreAccount() {
        // Only uid is restored, since it is the only key these tests write.
        UMShareAPI.ACCOUNT.put("uid", uid);
    }

    /**
     * Lowercase hex of the MD5 digest of the UTF-8 bytes; %032x pads to 32 digits because
     * BigInteger drops leading zeros, so a digest starting with byte 0x0a still prints as 0a
     * followed by the rest.
     */
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    /**
     * Fills the new and confirm fields and submits; used both with valid pairs and with each
     * refused pair.
     */
    private static void passwords(Activity screen, String password, String confirm) {
        type(screen, R.id.edittext_passwordcur, password);
        type(screen, R.id.edittextpasswordconfirm, confirm);
        tap(screen, R.id.btn_next_setpassword);
    }

    /** The screen logged in with the password set and went home (loginkey 252). */
    private void loggedInHome(Activity screen, String phone, String password) throws Exception {
        // peek leaves the intent queued, so the next line can take it and check it.
        waitUntil("home", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        // Both password screens tested here put loginkey 252 on the home intent.
        assertEquals(252, home.getIntExtra("loginkey", 0));
        // Compared ignoring case, so the stored hex may be upper or lower case.
        assertTrue(md5(password).equalsIgnoreCase(backend.customerByPhone(phone).password));
        // The backend session for the app's token must belong to this same customer.
        assertEquals(backend.customerByPhone(phone), backendCustomer());
        assertEquals(phone, Session.get(app).getUserPhone());
        assertTrue(Session.get(app).isLogin());
    }

    @Test
    public void aForgottenPasswordIsSetAnewBySmsCodeThenLogsIn() throws Exception {
        LoginActivity login = loginScreen(260);
        // textViewFind opens password retrieval.
        tap(login, R.id.textViewFind);
        PasswordRetrieveActivity retrieve = startNext(login, PasswordRetrieveActivity.class);
        smsCode(retrieve, R.id.et_verify_code_retrieve, R.id.btn_get_verify_code_again_retrieve, R.id.et_retrieve, "13800000002");
        tap(retrieve, R.id.btn_next_retrieve);
        // The backend checks the code before the next screen starts; waiting with peek keeps the
        // intent for startNext.
        waitUntil("the code check", () -> shadowOf(retrieve).peekNextStartedActivity() != null);
        PasswordSettingActivity setting = startNext(retrieve, PasswordSettingActivity.class);
        passwords(setting, "abc12345", "abc12345");
        loggedInHome(setting, "13800000002", "abc12345");

        // Then a plain password login with the new password must reach customer 1002.
        Session.get(app).setLogin(false);
        LoginActivity again = loginScreen(260);
        tap(again, R.id.textViewCodeLogin);
        final PasswordLoginActivity byPassword = startNext(again, PasswordLoginActivity.class);
        waitUntil("the salt", () -> !"".equals(field(byPassword, PasswordLoginActivity.class, "checkCode")));
        type(byPassword, R.id.et_verify_code_find, "13800000002");
        type(byPassword, R.id.et_find, "abc12345");
        tap(byPassword, R.id.btn_next_find);
        waitUntil("the login", again::isFinishing);
        assertEquals("1002", Session.get(app).getCustomerId());
    }

    @Test
    public void retrievalRefusesAnUnknownPhoneAndAWrongCodeAndChecksThePasswords() throws Exception {
        configAndToken();
        // Started directly with extra_isjumpfromfrogetpsd set to 1, not through the login screen.
        PasswordRetrieveActivity retrieve = start(PasswordRetrieveActivity.class,
                new Intent(app, PasswordRetrieveActivity.class).putExtra("extra_isjumpfromfrogetpsd", 1));
        type(retrieve, R.id.et_verify_code_retrieve, "13900000009");
        // A phone with no customer is refused when asking for a code, and the ask button stays
        // enabled for another try.
        tap(retrieve, R.id.btn_get_verify_code_again_retrieve);
        waitUntil("the refusal", () -> "该手机号尚未注册".equals(toast()));
        assertTrue(retrieve.findViewById(R.id.btn_get_verify_code_again_retrieve).isEnabled());
        smsCode(retrieve, R.id.et_verify_code_retrieve, R.id.btn_get_verify_code_again_retrieve, R.id.et_retrieve, "13800000002");
        String code = backend.lastSmsCode("13800000002");
        type(retrieve, R.id.et_retrieve, code.equals("000000") ? "000001" : "000000");
        tap(retrieve, R.id.btn_next_retrieve);
        waitUntil("the refusal", () -> "验证码错误".equals(toast()));
        // A wrong code starts no screen.
        assertNull(shadowOf(retrieve).getNextStartedActivity());

        PasswordSettingActivity setting = start(PasswordSettingActivity.class,
                new Intent(app, PasswordSettingActivity.class).putExtra("phonecode", "99" + code));
        // Each row holds the new password, its confirmation and the expected message: empty,
        // missing confirmation, mismatch, and fewer than six characters (abc12 has five).
        String[][] refused = {{"", "", "请输入您的密码"}, {"abc12345", "", "请再次输入您的密码"},
                {"abc12345", "abc12346", "您的密码不一致"}, {"abc12", "abc12", "密码不能少于6个字符长度"}};
        for (String[] c : refused) {
            passwords(setting, c[0], c[1]);
            assertTrue(dialog(), dialog().contains(c[2]));
        }
        passwords(setting, "abc12345", "abc12345");
        waitUntil("the refusal", () -> "验证码错误或已失效".equals(toast()));
        // The refused submit leaves no password stored for this phone.
        assertNull(backend.customerByPhone("13800000002").password);
    }

    @Test
    public void thePasswordIsSetFromTheSettings() throws Exception {
        configAndToken();
        login("13800000002");
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.layoutSettingPassword);
        PasswordSetCenterActivity center = startNext(settings, PasswordSetCenterActivity.class);
        type(center, R.id.et_verify_code_setting, "13800000002");
        passwords(center, "pw654321", "pw654321");
        // Without a code, the submit is refused before the passwords are judged.
        assertTrue(dialog(), dialog().contains("请输入验证码"));
        type(center, R.id.et_retrieve_setting, "123");
        // With a code typed, empty passwords are refused next.
        passwords(center, "", "");
        assertTrue(dialog(), dialog().contains("请输入新密码"));
        passwords(center, "pw654321", "pw654321");
        // The made-up code 123 passes the local checks and is refused by the backend.
        waitUntil("the refusal", () -> "验证码错误或已失效".equals(toast()));

        // A real code then sets the password and logs in, ending on home with loginkey 252.
        smsCode(center, R.id.et_verify_code_setting, R.id.btn_get_verify_code_again_settting, R.id.et_retrieve_setting, "13800000002");
        passwords(center, "pw654321", "pw654321");
        loggedInHome(center, "13800000002", "pw654321");
    }

    /**
     * Logs 13800000002 in, opens the bind list from settings, and waits until it holds four data
     * rows, not counting header and footer views.
     */
    private ListView bindList() throws Exception {
        configAndToken();
        login("13800000002");
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.layoutSettingBind);
        PasswordBindActivity bind = startNext(settings, PasswordBindActivity.class);
        final ListView list = ((PullToRefreshListView) bind.findViewById(R.id.lvbindinglist)).getRefreshableView();
        waitUntil("the accounts", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        return list;
    }

    /** The row's texts: name and state. */
    private static String row(ListView list, int index) {
        // Offsets by the header count, builds a fresh view for the row, and joins its texts with
        // newlines turned into spaces.
        return texts(list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list)).replace('\n', ' ').trim();
    }

    /** Taps the row, confirms in the dialog and waits until the row's state changes. */
    private void confirmOn(final ListView list, final int index, String question) throws Exception {
        final String before = row(list, index);
        // Adapter positions include the headers, so the data index is shifted.
        int position = index + list.getHeaderViewsCount();
        // performItemClick runs the item listener as a real tap would, which brings up the confirm
        // dialog.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(dialog(), dialog().contains(question));
        // Confirms in the latest dialog, then polls until the row's text differs from before.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        waitUntil("the change", () -> !row(list, index).equals(before));
    }

    @Test
    public void aSocialAccountIsBoundAndUnbound() throws Exception {
        // This uid is not on any customer yet, so the bind goes through.
        UMShareAPI.ACCOUNT.put("uid", "wx-uid-1002");
        ListView list = bindList();
        // Rows 0, 1 and 3 are checked; row 2 is not read here.
        assertEquals("QQ 未绑定", row(list, 0));
        assertEquals("微信 未绑定", row(list, 1));
        assertEquals("手机号码 13800000002", row(list, 3));

        // Binding stores one social entry carrying the uid set above.
        confirmOn(list, 1, "您确定要绑定微信吗?");
        assertEquals("微信 已绑定", row(list, 1));
        assertEquals("wx-uid-1002", backend.customerByPhone("13800000002").socials.get(0).uid);
        assertEquals("1", backend.customerByPhone("13800000002").socials.get(0).socialPlatform);

        // Tapping the now-bound row asks to unbind; afterwards the customer has no social entries.
        confirmOn(list, 1, "您确定要解绑微信吗?");
        assertEquals("微信 未绑定", row(list, 1));
        assertTrue(backend.customerByPhone("13800000002").socials.isEmpty());
    }

    @Test
    public void anAccountOfAnotherCustomerIsNotBound() throws Exception {
        // A uid the backend already has on another customer, so binding must be refused.
        UMShareAPI.ACCOUNT.put("uid", "wx-uid-1001");
        ListView list = bindList();
        int position = 1 + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // The refusal shows as a toast, and the row stays unbound.
        waitUntil("the refusal", () -> "该账号已绑定其他用户".equals(toast()));
        assertEquals("微信 未绑定", row(list, 1));
        assertTrue(backend.customerByPhone("13800000002").socials.isEmpty());
    }

    @Test
    public void aNewPhoneIsBoundBySmsCodeThenLogsIn() throws Exception {
        configAndToken();
        login("13800000001");
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.layoutSettingPhone);
        PasswordPhoneBingActivity phone = startNext(settings, PasswordPhoneBingActivity.class);
        // A phone failing the number check is refused before any code is asked for.
        type(phone, R.id.et_verify_code_phone, "12800000003");
        tap(phone, R.id.btn_get_verify_code_again_phone);
        assertTrue(dialog(), dialog().contains("请输入有效手机号"));
        smsCode(phone, R.id.et_verify_code_phone, R.id.btn_get_verify_code_again_phone, R.id.et_phone, "13800000003");
        assertFalse(phone.findViewById(R.id.btn_get_verify_code_again_phone).isEnabled());
        String code = backend.lastSmsCode("13800000003");
        type(phone, R.id.et_phone, code.equals("000000") ? "000001" : "000000");
        tap(phone, R.id.btn_next_phonebind);
        waitUntil("the refusal", () -> "验证码错误".equals(toast()));
        // After the wrong code, no customer answers to the new phone yet.
        assertNull(backend.customerByPhone("13800000003"));

        type(phone, R.id.et_phone, code);
        tap(phone, R.id.btn_next_phonebind);
        waitUntil("the binding", phone::isFinishing);
        // The same customer 1001 now answers to the new phone.
        assertEquals("1001", backend.customerByPhone("13800000003").customerId);
        // A freshly started settings screen shows the new phone.
        assertEquals("13800000003", ((TextView) start(SettingActivity.class).findViewById(R.id.textViewSettingPhone)).getText().toString());

        // With the app login cleared, an SMS login with the new phone must land on customer 1001.
        Session.get(app).setLogin(false);
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("extra_login_index_flag", 260));
        smsCode(login, R.id.et_verify_code, R.id.btn_get_verify_code_again, R.id.et, "13800000003");
        tap(login, R.id.btn_next);
        waitUntil("the login", login::isFinishing);
        assertEquals("1001", backendCustomer().customerId);
    }
}
