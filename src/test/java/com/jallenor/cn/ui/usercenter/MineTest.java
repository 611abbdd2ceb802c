/*
 * Checks HomeTabActivity's mine tab and the settings screens it leads to, both logged out and
 * logged in. After each row tap the test reads the intent Robolectric recorded as started. This
 * checks targets and extras without running the target screen, unless start is called with that
 * intent. Logged out, account rows route to LoginActivity with an extra_login_index_flag code
 * telling the login where to go on; logged in, they reach their own screens. The last test changes
 * the nickname and then logs out, using backHome so the home screen redraws what it shows.
 */
package com.jallenor.cn.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jallenor.cn.Session;
import com.jallenor.cn.response.TabsEntity;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.QRcodeActivity;
import com.jallenor.cn.ui.WebviewActivity;
import com.jallenor.cn.ui.coupon.CouponActivity;
import com.jallenor.cn.ui.home.MineFragment;
import com.mimerel.chiefsteward.R;

import org.junit.Test;

import java.util.List;

/** The mine tab and the settings (nickname, about, logout). */
public class MineTest extends UserCenterTest {

    /** Taps a row and returns what it started, checking the screen. */
    private static Intent opens(Activity from, int row, Class<?> screen) {
        tap(from, row);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
        // the intent of the tap just made.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The tv_phone view shows the nickname; it is empty when logged out.
     */
    private static String name(HomeTabActivity home) {
        return text(home.getWindow().getDecorView(), R.id.tv_phone);
    }

    @Test
    public void loggedOutTheRowsOfAnAccountAskForLogin() throws Exception {
        HomeTabActivity home = mineTab(null);
        assertEquals("", name(home));
        // Pairs of row id and the flag its login intent must carry; for example, the address row
        // asks with 231 and the coupon row with 233.
        int[][] rows = {{R.id.tv_head, 260}, {R.id.layoutallmyorder, 238}, {R.id.rl_daifukuan, 239},
                {R.id.rl_daishouhuo, 240}, {R.id.rl_daipingjia, 241}, {R.id.rl_tuihuo, 242},
                {R.id.rl_shouhuo, 231}, {R.id.rl_youhui, 233}};
        for (int[] row : rows) {
            assertEquals(row[1], opens(home, row[0], LoginActivity.class).getIntExtra("extra_login_index_flag", 0));
        }
        // the settings open without a login; there the account rows ask for it and logout is hidden
        SettingActivity settings = start(SettingActivity.class, opens(home, R.id.layoutsetting1, SettingActivity.class));
        assertFalse(settings.findViewById(R.id.buttonLoginOut).isShown());
        for (int row : new int[]{R.id.layoutSettingNickName, R.id.layoutSettingPhone, R.id.layoutSettingBind, R.id.layoutSettingCard}) {
            // Every account row on the settings screen uses the same flag, 246.
            assertEquals(246, opens(settings, row, LoginActivity.class).getIntExtra("extra_login_index_flag", 0));
        }
    }

    @Test
    public void loggedInItShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        HomeTabActivity home = mineTab("13800000001");
        assertEquals("小明", name(home));
        // Finds the fragment by the tag that mineTab passed to setCurrentTabByTag.
        final MineFragment mine = (MineFragment) home.getSupportFragmentManager().findFragmentByTag("frag_5");
        // The order tabs arrive asynchronously into mDataResources, and the all-orders intent
        // carries that list, so the test waits until it is non-empty.
        waitUntil("the order tabs", () -> !((List<?>) field(mine, MineFragment.class, "mDataResources")).isEmpty());

        // The intent must carry every tab the backend serves, and the second tab's text is
        // checked.
        List<TabsEntity> tabs = opens(home, R.id.layoutallmyorder, OrderAutoActivity.class)
                .getParcelableArrayListExtra("extra_tabsentity");
        assertEquals(backend.data().orderTabs.size(), tabs.size());
        assertEquals("待付款", tabs.get(1).getText());
        // minecurstate picks the starting tab: 1, 2 and 3 for the three order-state rows, in
        // order.
        assertEquals(1, opens(home, R.id.rl_daifukuan, OrderAutoActivity.class).getIntExtra("minecurstate", -1));
        assertEquals(2, opens(home, R.id.rl_daishouhuo, OrderAutoActivity.class).getIntExtra("minecurstate", -1));
        assertEquals(3, opens(home, R.id.rl_daipingjia, OrderAutoActivity.class).getIntExtra("minecurstate", -1));
        opens(home, R.id.rl_tuihuo, AfterServiceActivity.class);
        opens(home, R.id.rl_shouhuo, ReceiptAddressActivty.class);
        assertEquals(0, opens(home, R.id.rl_youhui, CouponActivity.class).getIntExtra("extra_isjumpfromorder", -1));
        opens(home, R.id.rl_bangzhu, HelpCenterActivity.class);
        opens(home, R.id.rl_mycollection, MyCollectionActivity.class);
        // Three rows open the same web screen and differ only in webviewrequestFlag; the two
        // arrays are paired by index.
        int[] pages = {R.id.rl_yijian, R.id.rl_partnership, R.id.layoutwallet};
        String[] flags = {"isfeedbackurl", "isjumpfrompartnership", "isjumpfromwallet"};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(flags[i], opens(home, pages[i], WebviewActivity.class).getStringExtra("webviewrequestFlag"));
        }

        // Logged in, the head row opens settings instead of login.
        SettingActivity settings = start(SettingActivity.class, opens(home, R.id.tv_head, SettingActivity.class));
        opens(settings, R.id.layoutSettingPhone, PasswordPhoneBingActivity.class);
        opens(settings, R.id.layoutSettingBind, PasswordBindActivity.class);
        opens(settings, R.id.layoutSettingPassword, PasswordSetCenterActivity.class);
        opens(settings, R.id.layoutSettingCard, PayCardMineActivity.class);
        // QRcodeActivity is started as well as opened, so its creation runs in the test.
        start(QRcodeActivity.class, opens(settings, R.id.layoutSettingQRcode, QRcodeActivity.class));
        AboutMeActivity about = start(AboutMeActivity.class, opens(settings, R.id.layoutSettingAbout, AboutMeActivity.class));
        // The about screen must show the package's versionName, which is pinned here to 1.0.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("1.0", version);
        assertEquals(version, text(about.getWindow().getDecorView(), R.id.tv_versionname));
    }

    @Test
    public void theNicknameChangeShowsOnBothScreensAndLogoutClearsTheLogin() throws Exception {
        HomeTabActivity home = mineTab("13800000001");
        SettingActivity settings = start(SettingActivity.class, opens(home, R.id.tv_head, SettingActivity.class));
        View screen = settings.getWindow().getDecorView();
        assertEquals("小明", text(screen, R.id.textViewSettingNickName));
        assertEquals("13800000001", text(screen, R.id.textViewSettingPhone));

        ChangeNickNameActivity change = start(ChangeNickNameActivity.class,
                opens(settings, R.id.layoutSettingNickName, ChangeNickNameActivity.class));
        assertEquals("小明", text(change.getWindow().getDecorView(), R.id.editTextNiceName));
        // Whitespace-only input is refused with a toast.
        type(change, R.id.editTextNiceName, "  ");
        tap(change, R.id.buttonSaveNiceName);
        assertEquals("请输入昵称内容", toast());
        // Surrounding spaces are trimmed before saving, so the backend receives 大明.
        type(change, R.id.editTextNiceName, " 大明 ");
        tap(change, R.id.buttonSaveNiceName);
        waitUntil("the change", change::isFinishing);
        assertEquals("大明", backend.customerByPhone("13800000001").nickName);
        // The settings screen, still open beneath, updates its own nickname row without a restart.
        assertEquals("大明", text(screen, R.id.textViewSettingNickName));
        // Pausing and resuming home lets it redraw from the session before the name is read.
        backHome();
        assertEquals("大明", name(home));

        // Logout must clear both the app's login flag and the backend session for the token.
        tap(settings, R.id.buttonLoginOut);
        waitUntil("the logout", settings::isFinishing);
        assertFalse(Session.get(app).isLogin());
        assertNull(backendCustomer());
        backHome();
        assertEquals("", name(home));
        // After logout, the address row again asks for a login with 231.
        assertEquals(231, opens(home, R.id.rl_shouhuo, LoginActivity.class).getIntExtra("extra_login_index_flag", 0));
    }
}
