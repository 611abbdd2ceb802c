package com.jallenor.cn.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Data;

import com.jallenor.cn.AppTest;
import com.jallenor.cn.listener.PreferenceManager;
import com.mimerel.chiefsteward.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

/** Shopping screens: the home screen as a first run leaves it, and taps on its lists. */
public abstract class ShopTest extends AppTest {

    private ActivityController<HomeTabActivity> homeScreen;

    /** The state the launcher leaves on a first run (no shop yet), then the home screen filled. */
    protected HomeTabActivity openHome() throws Exception {
        PreferenceManager.getInstance().saveData("p_isfirstin", true);
        homeScreen = Robolectric.buildActivity(HomeTabActivity.class, new Intent(app, HomeTabActivity.class)).setup();
        final HomeTabActivity home = homeScreen.get();
        awaitConfig();
        final String product = backend.product("p101").productName;
        waitUntil("the home tab's products", () -> texts(home.getWindow().getDecorView()).contains(product));
        return home;
    }

    /** n more products of the category in the backend: 时令蔬菜0... with ids "p" + firstId... */
    protected void addProducts(int n, String category, int firstId) {
        for (int i = 0; i < n; i++) {
            Data.Product p = new Data.Product();
            p.productId = "p" + (firstId + i);
            p.productName = "时令蔬菜" + i;
            p.categoryId = category;
            p.salesPrice = BigDecimal.ONE;
            p.marketPrice = BigDecimal.ONE;
            p.storeNumber = 9;
            backend.data().products.add(p);
        }
    }

    /** Back on the home screen once the screens above it have finished. */
    protected void backHome() {
        homeScreen.pause().stop().restart().start().resume();
    }

    @After
    public void closeHome() {
        if (homeScreen != null) {
            homeScreen.pause().stop().destroy();
        }
    }

    /** Switches to the bottom tab at index as a tap does and returns its page once it is shown. */
    protected View tab(HomeTabActivity home, int index) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        final String tag = "frag_" + (index + 1);
        waitUntil(tag, () -> page(home, tag) != null && page(home, tag).isShown());
        return page(home, tag);
    }

    protected static View page(HomeTabActivity home, String tag) {
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(tag);
        return page == null ? null : page.getView();
    }

    /** The count on the cart tab (Robolectric's TabHost keeps the tabs' views as its children). */
    protected static String badge(HomeTabActivity home) {
        View cartTab = inRow(home.findViewById(android.R.id.tabhost), "购物车", R.id.textviewTotalNumber);
        return cartTab.isShown() ? ((TextView) cartTab).getText().toString() : "";
    }

    /** The view with the id in the innermost shown group that also shows the text (a list row). */
    protected static View inRow(View root, String text, int id) {
        assertTrue(text + " not shown", texts(root).contains(text));
        View row = root;
        outer:
        while (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (texts(child).contains(text) && child.findViewById(id) != null) {
                    row = child;
                    continue outer;
                }
            }
            break;
        }
        return row.findViewById(id);
    }

    /** A finger put down on the view and lifted again. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
