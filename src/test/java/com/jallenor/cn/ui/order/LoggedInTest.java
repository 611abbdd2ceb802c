package com.jallenor.cn.ui.order;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Data;

import com.jallenor.cn.AppTest;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.ui.usercenter.OrderAutoActivity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app as its start leaves it (system config, shop 201 of 上海), customer 1001 logged in. */
public abstract class LoggedInTest extends AppTest {
    protected static final String PHONE = "13800000001";

    @Before
    public void loggedIn() throws Exception {
        CommUtils.getSystemConfig(app, Session.get(app));
        waitUntil("the system config", () -> !PreferenceManager.getInstance().getSaveStringData("P_token", "").isEmpty());
        Session.get(app).setShopid("2", "201", true);
        login(PHONE);
    }

    /** The order list at a state, opened as the mine tab's rows open it. */
    protected OrderAutoActivity orders(String state) {
        Intent intent = new Intent(app, OrderAutoActivity.class);
        intent.putExtra("minecurstate", Integer.parseInt(state));
        return start(OrderAutoActivity.class, intent);
    }

    /** The view of the tab shown, once there is one. */
    protected static View page(OrderAutoActivity list) {
        ViewPager pager = (ViewPager) list.findViewById(R.id.id_viewpager);
        Fragment tab = pager == null ? null : list.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + pager.getCurrentItem());
        return tab == null ? null : tab.getView();
    }

    protected Data.Order seeded(int status) {
        for (Data.Order o : backend.orders(PHONE)) {
            if (o.status == status) {
                return o;
            }
        }
        throw new AssertionError("no order in state " + status);
    }

    /** A tap, later than the last one by more than DoubleClickListener's interval; then a frame passes. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("not shown: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The shown view with this text under root (TextViews and Buttons). */
    protected static TextView find(View root, String text) {
        TextView found = findOrNull(root, text);
        assertNotNull("no \"" + text + "\" in:\n" + texts(root), found);
        return found;
    }

    protected static TextView findOrNull(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findOrNull(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the confirming button of the app's two-button MessagDialogNew. */
    protected static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), message);
        tap(dialog.findViewById(R.id.btn_cancel));
    }
}
