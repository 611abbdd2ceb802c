/*
 * Drives the 管家预订 tab of the home activity. In the first test, a category list on one side drives
 * a grid of kinds on the other, and a kind opens the product screen with the kind's id and title.
 * In the second test, the backend config switches the service off, and the tab then offers to
 * change the address instead.
 */
package com.jallenor.cn.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.ShopTest;
import com.jallenor.cn.ui.delivery.DeliveryActivity;
import com.jallenor.cn.ui.shopcart.ShopGoodsDetailActivity;
import com.mimerel.chiefsteward.R;

import org.junit.Test;

/** The next-day tab (管家预订). */
public class NextDayTest extends ShopTest {

    @Test
    public void categoriesAndTheirKindsOpenTheirProducts() throws Exception {
        HomeTabActivity home = openHome();
        View page = tab(home, 2);
        // The first category is selected on open, so its kinds appear without any click.
        waitUntil("the first category's kinds", () -> texts(page).contains("大米\n食用油"));
        assertTrue(texts(page).contains("粮油调味\n日用百货"));

        ListView categories = (ListView) page.findViewById(R.id.listView_category);
        // Position 1 is 日用百货; performItemClick takes the view, its position and its id.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        waitUntil("日用百货's kinds", () -> texts(page).contains("纸品\n清洁用品"));
        // The grid is replaced rather than added to, so the earlier category's kinds are gone.
        assertFalse(texts(page).contains("食用油"));

        GridView kinds = ((PullToRefreshGridView) page.findViewById(R.id.expandablegridview)).getRefreshableView();
        // The second kind of 日用百货 is 清洁用品, whose id n22 is passed on to the product screen.
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        Intent products = startNext(home, ShopGoodsDetailActivity.class).getIntent();
        assertEquals("n22", products.getStringExtra("extra_category_id"));
        assertEquals("清洁用品", products.getStringExtra("category_title"));
    }

    @Test
    public void closedByTheConfigTheTabOffersAnotherAddress() throws Exception {
        // An isOpenSubscribe value of "0" in the config makes the tab show its closed screen.
        backend.data().config.put("isOpenSubscribe", "0");
        // Logged in, so the button leads straight to the address screen; in the home tab's case, a
        // missing login sends it to the login first.
        login("13800000001");
        HomeTabActivity home = openHome();
        View page = tab(home, 2);
        String screen = texts(page);
        assertTrue(screen, screen.contains("尚未开通服务,敬请期待哦~\n切换地址"));
        assertFalse(screen.contains("粮油调味"));
        page.findViewById(R.id.buttonTryAgain).performClick();
        startNext(home, DeliveryActivity.class);
    }
}
