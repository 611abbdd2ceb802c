package com.jallenor.cn.ui.order;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.Data;

import com.jallenor.cn.AppTest;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.ui.usercenter.OrderAutoActivity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;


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

    /** Taps the confirming button of the app's two-button MessagDialogNew. */
    protected static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), message);
        tap(dialog.findViewById(R.id.btn_cancel));
    }
}
