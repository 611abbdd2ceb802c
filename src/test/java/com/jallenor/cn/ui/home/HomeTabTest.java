/*
 * Drives the home tab the way a user would, against a backend whose data each test edits before or
 * during the run. It covers the banners, the product rows and their cart buttons, the
 * pull-to-reload, each row's link into another tab, the header entries, the flash sale, and the
 * screen shown when no shop serves the address. Each test opens the activity through helpers it
 * inherits from ShopTest. Because loading is asynchronous, each test waits with waitUntil for the
 * screen or backend state it needs before it asserts.
 */
package com.jallenor.cn.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.ShopTest;
import com.jallenor.cn.ui.coupon.CouponWebViewActivity;
import com.jallenor.cn.ui.delivery.StoreListActivity;
import com.jallenor.cn.ui.shopcart.WebViewShopDetailActivity;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.mimerel.chiefsteward.R;

import java.time.Duration;
import java.util.Collections;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home tab. */
public class HomeTabTest extends ShopTest {

    /**
     * The account logged in here is the one whose cart the backend is asked about.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void bannersRowsAndAddingToTheCart() throws Exception {
        // Logging in first ties the cart to this phone, so the badge and the backend's cart for
        // PHONE can both be checked later.
        login(PHONE);
        HomeTabActivity home = openHome();
        View page = page(home, "frag_1");
        String screen = texts(page);
        assertTrue(screen, screen.contains("新鲜水果") && screen.contains("¥39.90"));
        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.myListview)).getRefreshableView();
        // The pull list wraps its adapter to add a header, so only the wrapped adapter's count is
        // the product rows, three here.
        assertEquals(3, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());

        // banners: two pages with their indicator; a tap opens the page's target
        AutoScrollViewPager banners = (AutoScrollViewPager) page.findViewById(R.id.scroll_pager);
        // The banner adapter is set only once the banner data has arrived, so asserting on it at
        // once would find null.
        waitUntil("the banners", () -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());
        assertTrue(page.findViewById(R.id.indicator).isShown());
        // Moving without animation makes the page change at once, so the tap that follows lands on
        // page 0 and not on a page still scrolling.
        banners.setCurrentItem(0, false);
        tap(banners);
        // startNext checks the next started activity's class; this banner's target is expected to
        // carry flag 3.
        assertEquals(3, startNext(home, CouponWebViewActivity.class).getIntent().getIntExtra("extra_webview_flag", 0));
        banners.setCurrentItem(1, false);
        tap(banners);
        // getNextStartedActivity takes this intent off the queue, so a later startNext or peek
        // does not see it again.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p101", ((ShopGoodsBean) detail.getParcelableExtra("shopgood_bean")).getProductId());

        // a row's product goes to the cart: the badge counts it, the backend's cart gets it
        inRow(page, "智利车厘子", R.id.imageViewAddtocart2).performClick();
        // The second click makes two of the same product, so the badge reads 2 and the backend's
        // cart maps p101 to 2.
        inRow(page, "智利车厘子", R.id.imageViewAddtocart2).performClick();
        waitUntil("the badge", () -> "2".equals(badge(home)));
        // The cart tab is the one that hands the local cart to the backend, which is why the
        // backend check below comes after it.
        View cart = tab(home, 3);
        // This waits for any entry before comparing the whole map, so the assertion does not run
        // against a cart that is still empty.
        waitUntil("the backend's cart", () -> !backend.cart(PHONE).isEmpty());
        assertEquals(Collections.singletonMap("p101", 2), backend.cart(PHONE));
        waitUntil("the cart's rows", () -> texts(cart).contains("智利车厘子"));
    }

    /**
     * Asks the wrapped adapter for a fresh view at this position, passing no recycled view, so the
     * row can be clicked even when the list has not laid it out.
     */
    private static View row(View page, int position) {
        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.myListview)).getRefreshableView();
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(position, null, rows);
    }

    @Test
    public void pullReloadsAndARowsMoreOpensItsTabOnItsCategory() throws Exception {
        // Set before the screen loads. After remove(0) below, this floor is shown second and is
        // reached with row(page, 1); its category n2 is what 管家预订 must open on.
        backend.data().homeFloors.get(2).categoryId = "n2";
        HomeTabActivity home = openHome();
        View page = page(home, "frag_1");
        // Removed only after the first load, so the change can appear only through the pull below.
        backend.data().homeFloors.remove(0);
        // With false the pull reloads the list from the top; the time-speed tests pass true to
        // load the next page.
        pull((PullToRefreshListView) page.findViewById(R.id.myListview), false);
        // The first floor's title leaving the page shows that the reload has replaced the rows.
        waitUntil("the reloaded rows", () -> !texts(page).contains("新鲜水果"));
        assertTrue(texts(page).contains("乳品饮料"));

        // 乳品饮料 (more type 2) opens 管家到家 on its category, 日用百货 (type 3) 管家预订 on its own
        row(page, 0).findViewById(R.id.layoutyouxuanshuiguoclick).performClick();
        // frag_2 is created only when its tab first shows, so the page may still be null while the
        // wait runs.
        waitUntil("管家到家 on 乳品饮料", () -> page(home, "frag_2") != null && texts(page(home, "frag_2")).contains("纯牛奶"));
        // Returns to the home tab so that the second row's click comes from the home page again.
        tab(home, 0);
        row(page, 1).findViewById(R.id.layoutyouxuanshuiguoclick).performClick();
        waitUntil("管家预订 on 日用百货", () -> page(home, "frag_3") != null && texts(page(home, "frag_3")).contains("清洁用品"));
    }

    @Test
    public void withoutAShopForThePlaceTheTabOffersAnotherAddress() throws Exception {
        // With store 201 gone, the backend finds no shop for the stored place.
        backend.data().stores.removeIf(s -> s.shopInfoId.equals("201"));
        PreferenceManager.getInstance().saveData("p_isfirstin", true);
        HomeTabActivity home = start(HomeTabActivity.class);
        // The tab's first load needs the system config, so the test waits for it before looking
        // for the refusal.
        awaitConfig();
        waitUntil("the backend's refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("抱歉,当前地址尚未开通服务", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(page(home, "frag_1")), texts(page(home, "frag_1")).contains("尚未开通服务,敬请期待哦~\n切换地址"));
        // No shop was chosen, so the session's shop id stays empty.
        assertEquals("", Session.get(app).getShopId());
        // This is the 切换地址 button. With no login, the next screen is the login and not the address
        // list.
        page(home, "frag_1").findViewById(R.id.buttonTryAgain).performClick();
        // not logged in: the login comes first
        startNext(home, LoginActivity.class);
    }

    @Test
    public void aProductOutOfStockStaysOutOfTheCart() throws Exception {
        // 海南香蕉 has no stock, as the time-speed test shows by its 补货中 label.
        HomeTabActivity home = openHome();
        inRow(page(home, "frag_1"), "海南香蕉", R.id.imageViewAddtocart2).performClick();
        // Lets the refused request finish, so the empty badge and empty local cart asserted below
        // are final and not simply not yet filled.
        settle();
        assertEquals("该商品最大库存为0", ShadowToast.getTextOfLatestToast());
        assertEquals("", badge(home));
        assertTrue(Session.get(app).getShopCarAll().isEmpty());
    }

    /** A tap of its own: the app takes a second tap within half a second for a double tap. */
    private static void tapLater(View view) {
        // Advancing the main looper's clock by a full second puts this tap outside the double-tap
        // window of any earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void theHeadersEntriesAndFlashSaleOpenTheirScreens() throws Exception {
        HomeTabActivity home = openHome();
        View page = page(home, "frag_1");
        tapLater(page.findViewById(R.id.rl_tm));
        // The 天猫-like header entry (rl_tm) is expected to open the web view with flag 1, a
        // different flag from the banner's 3.
        assertEquals(1, startNext(home, CouponWebViewActivity.class).getIntent().getIntExtra("extra_webview_flag", 0));
        tapLater(page.findViewById(R.id.rl_hyk));
        startNext(home, StoreListActivity.class);
        // 优惠券 wants a login first
        tapLater(page.findViewById(R.id.rl_yhq));
        // Opening the coupons without a login goes to the login with index flag 250.
        assertEquals(250, startNext(home, LoginActivity.class).getIntent().getIntExtra("extra_login_index_flag", 0));
        // the flash sale counts down to its end and opens its product
        waitUntil("the flash sale", () -> !"00".equals(((TextView) page.findViewById(R.id.seconds_tv)).getText().toString()));
        page.findViewById(R.id.layoutqianggou).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("p301", ((ShopGoodsBean) detail.getParcelableExtra("shopgood_bean")).getProductId());
        tapLater(page.findViewById(R.id.rl_gjdj));
        // The last entry switches the tab host to 管家到家 in place rather than starting an activity.
        assertEquals("frag_2", ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }
}
