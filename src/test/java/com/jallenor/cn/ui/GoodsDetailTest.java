/*
 * Drives the goods screens as a user does: from a kind in the home tab's grid to that kind's goods
 * list, on to a product's web page, and then to the cart. Each test opens home and polls the main
 * looper until the backend's answers show. It follows each intent a screen starts by passing it to
 * startNext. The cart count passes between screens through the app's session. The first test ends
 * by checking that home's cart tab hands that cart to the backend.
 */
package com.jallenor.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jallenor.cn.Session;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.ui.shopcart.ShopGoodsDetailActivity;
import com.jallenor.cn.ui.shopcart.WebViewShopDetailActivity;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.mimerel.chiefsteward.R;

import java.util.Collections;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A category's goods and a product's detail page. */
public class GoodsDetailTest extends ShopTest {

    /**
     * The customer that login signs in and whose cart on the backend is checked at the end.
     */
    private static final String PHONE = "13800000001";

    /**
     * An Activity overload of AppTest's text(View, int), reading a TextView's text by its id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aProductShownAddedAndOnToTheCart() throws Exception {
        login(PHONE);
        HomeTabActivity home = openHome();
        View nextDay = tab(home, 2);
        // The kinds arrive by HTTP, so the looper is run until their names show in the tab.
        waitUntil("the kinds", () -> texts(nextDay).contains("食用油"));
        GridView kinds = ((PullToRefreshGridView) nextDay.findViewById(R.id.expandablegridview)).getRefreshableView();
        // Clicks the grid's second visible child, as position 1 with id 1, so the app opens that
        // kind's goods.
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        ShopGoodsDetailActivity goods = startNext(home, ShopGoodsDetailActivity.class);
        View screen = goods.getWindow().getDecorView();
        waitUntil("the kind's goods", () -> texts(screen).contains("压榨花生油"));
        // The kind's name shows, and the two prices appear as neighbouring texts, joined by the
        // newline that texts puts after each one.
        assertTrue(texts(screen), texts(screen).contains("食用油") && texts(screen).contains("¥89.00\n¥99.00"));
        // inRow picks the view with this id in the row that shows the product's name; one click
        // adds one piece, so the screen's total reads 1.
        inRow(screen, "压榨花生油", R.id.imageViewAddtocart2).performClick();
        assertEquals("1", text(goods, R.id.textviewTotalNumberinDetail));

        // the product's page: its name, its page from the backend, one more piece
        inRow(screen, "压榨花生油", R.id.imageviewshuiguo).performClick();
        // The goods screen started the detail page for the clicked row; startNext checks its class
        // and starts it.
        WebViewShopDetailActivity detail = startNext(goods, WebViewShopDetailActivity.class);
        WebView page = (WebView) detail.findViewById(R.id.webview);
        waitUntil("the product's page", () -> shadowOf(page).getLastLoadedUrl() != null);
        // The page's address comes from the backend and ends with the product's own page.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("h5/product/p402.html"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("压榨花生油"));
        // The count starts at 1 because the session already holds the piece added on the goods
        // screen.
        assertEquals("1", text(detail, R.id.tv_shopcart_item_countinweb));
        detail.findViewById(R.id.iv_shopcart_item_addinweb).performClick();
        assertEquals("2", text(detail, R.id.tv_shopcart_item_countinweb));
        // The screen's total follows the row's count.
        assertEquals("2", text(detail, R.id.textviewTotalNumberinweb));

        // on to the cart: home comes back on its cart tab, which hands the cart to the backend
        detail.findViewById(R.id.imageViewshopcartdetailinweb).performClick();
        // Going to the cart finishes the detail page and starts home in its place.
        assertTrue(detail.isFinishing());
        assertEquals(HomeTabActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        backHome();
        // The backend's cart changes only after the cart tab sends it, so this is polled; it maps
        // product id to count.
        waitUntil("the backend's cart", () -> Collections.singletonMap("p402", 2).equals(backend.cart(PHONE)));
        // Home's badge shows the same total of 2.
        assertEquals("2", badge(home));
    }

    @Test
    public void aBannersProductTakesItsStockFromTheBackend() throws Exception {
        HomeTabActivity home = openHome();
        // The pager of banners sits on home's page with tag frag_1.
        AutoScrollViewPager banners = (AutoScrollViewPager) page(home, "frag_1").findViewById(R.id.scroll_pager);
        waitUntil("the banners", () -> banners.getAdapter() != null);
        // No animation, so the tap lands on the second banner at once.
        banners.setCurrentItem(1, false);
        tap(banners);
        // the banner knows only the product's id: no name, no stock
        WebViewShopDetailActivity detail = startNext(home, WebViewShopDetailActivity.class);
        // With no name passed, the page shows the fixed title checked here.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("详细信息"));
        waitUntil("the product's page", () -> shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        detail.findViewById(R.id.iv_shopcart_item_addinweb).performClick();
        assertEquals("1", text(detail, R.id.tv_shopcart_item_countinweb));
        // The piece is kept in the session under the product's id.
        assertEquals(1, Session.get(app).getShopCartEntity("p101").getNumber());
        detail.findViewById(R.id.iv_shopcart_item_removeinweb).performClick();
        assertEquals("0", text(detail, R.id.tv_shopcart_item_countinweb));
        // Removing the last piece drops the entry from the session's cart, and the total view
        // hides.
        assertTrue(Session.get(app).getShopCarAll().isEmpty());
        assertEquals(View.GONE, detail.findViewById(R.id.textviewTotalNumberinweb).getVisibility());

        // on to the cart, logged out: home's cart tab asks for the login
        detail.findViewById(R.id.iv_shopcart_item_addinweb).performClick();
        // No login happened in this test, so the cart tab can't show the cart.
        detail.findViewById(R.id.imageViewshopcartdetailinweb).performClick();
        assertTrue(detail.isFinishing());
        backHome();
        // getIntExtra returns 0 when the extra is missing, so this also checks that the flag was
        // sent.
        assertEquals(247, startNext(home, LoginActivity.class).getIntent().getIntExtra("extra_login_index_flag", 0));
    }

    @Test
    public void aKindWithoutGoodsAndAnOffSaleProductShowNothing() throws Exception {
        // All products of category n22 are removed before home asks for them, so that kind lists
        // no goods.
        backend.data().products.removeIf(p -> "n22".equals(p.categoryId));
        HomeTabActivity home = openHome();
        View nextDay = tab(home, 2);
        waitUntil("the categories", () -> texts(nextDay).contains("日用百货"));
        ListView categories = (ListView) nextDay.findViewById(R.id.listView_category);
        // The second category is chosen, so the grid loads its kinds.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        waitUntil("the kinds", () -> texts(nextDay).contains("清洁用品"));
        GridView kinds = ((PullToRefreshGridView) nextDay.findViewById(R.id.expandablegridview)).getRefreshableView();
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        ShopGoodsDetailActivity goods = startNext(home, ShopGoodsDetailActivity.class);
        waitUntil("no goods", () -> texts(goods.getWindow().getDecorView()).contains("目前暂无数据"));

        // a product gone off sale, opened from its row in the cart
        ShopGoodsBean offSale = new ShopGoodsBean();
        offSale.setProductId("p203");
        offSale.setProductName("精品西红柿");
        Intent intent = new Intent(app, WebViewShopDetailActivity.class)
                .putExtra("shopgood_bean", offSale).putExtra("extra_jumpfrom_where", "extra_jumpfrom_shopcartlist");
        WebViewShopDetailActivity detail = start(WebViewShopDetailActivity.class, intent);
        // The backend refuses this product, and the refusal shows as a toast.
        waitUntil("the refusal", () -> "该商品已下架".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is loaded into the page; a try-again button shows instead.
        assertNull(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(detail.findViewById(R.id.buttonTryAgain).isShown());
    }
}
