/*
 * Drives the 管家到家 tab: its categories, their tag filters, paging through a category's products,
 * and the quantity buttons. Those buttons change the local cart, which the cart tab then sends to
 * the backend. The category helper selects a category and waits until a given product shows, and
 * each test builds on that. The cart checks follow a fixed order: change locally, open the cart
 * tab, then reload it so the backend's copy catches up.
 */
package com.jallenor.cn.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.cn.Session;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.ShopTest;
import com.mimerel.chiefsteward.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The time-speed tab (管家到家). */
public class TimeSpeedTest extends ShopTest {

    /**
     * The logged-in phone whose backend cart the first test reads.
     */
    private static final String PHONE = "13800000001";

    /** The tab on the category at position, its products shown. */
    private View category(HomeTabActivity home, int position, String product) throws Exception {
        // Tab 1 is 管家到家.
        View page = tab(home, 1);
        // List rows exist only once the categories have loaded and been laid out; without this
        // wait, getChildAt(position) would return null.
        waitUntil("the categories", () -> ((ListView) page.findViewById(R.id.listview)).getChildCount() > position);
        ListView categories = (ListView) page.findViewById(R.id.listview);
        categories.performItemClick(categories.getChildAt(position), position, position);
        // Waiting for a product of the chosen category shows that the list now belongs to that
        // category and not the previous one.
        waitUntil(product, () -> texts(page).contains(product));
        return page;
    }

    private static int products(View page) {
        // Counts the wrapped adapter's rows, leaving out the pull header.
        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.ptrlv)).getRefreshableView();
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void categoriesPagesAndQuantitiesKeptInTheCarts() throws Exception {
        // With the ten products added, 新鲜蔬菜 holds twelve. The first load shows 10, the first pull
        // brings 12, and a further pull finds nothing and shows the end-of-list toast.
        addProducts(10, "c2", 210); // 新鲜蔬菜 gets a second page
        login(PHONE);
        HomeTabActivity home = openHome();
        View page = category(home, 0, "智利车厘子");
        String screen = texts(page);
        assertTrue(screen, screen.contains("新鲜水果\n新鲜蔬菜\n乳品饮料") && screen.contains("新西兰奇异果"));

        page = category(home, 1, "有机西兰花");
        assertEquals(10, products(page));
        // true loads the next page, appending to the list instead of reloading it.
        pull((PullToRefreshListView) page.findViewById(R.id.ptrlv), true);
        final View veg = page;
        // The lambda needs an effectively final variable, while page is reassigned above.
        waitUntil("the second page", () -> products(veg) == 12);
        pull((PullToRefreshListView) page.findViewById(R.id.ptrlv), true);
        waitUntil("the end of the list", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, products(page));

        // plus, plus, minus: one 时令蔬菜9 in the local cart and on the badge
        inRow(page, "时令蔬菜9", R.id.iv_shopcart_item_add).performClick();
        inRow(page, "时令蔬菜9", R.id.iv_shopcart_item_add).performClick();
        inRow(page, "时令蔬菜9", R.id.iv_shopcart_item_remove).performClick();
        waitUntil("the badge", () -> "1".equals(badge(home)));
        assertEquals("1", ((TextView) inRow(page, "时令蔬菜9", R.id.tv_shopcart_item_count)).getText().toString());
        assertEquals(1, Session.get(app).getShopCartEntity("p219").getNumber());

        // the cart tab hands the local cart to the backend; its plus changes both
        View cart = tab(home, 3);
        // Opening the cart tab alone sends the local count of 1 to the backend.
        waitUntil("the backend's cart", () -> Collections.singletonMap("p219", 1).equals(backend.cart(PHONE)));
        waitUntil("the cart's rows", () -> texts(cart).contains("时令蔬菜9"));
        inRow(cart, "时令蔬菜9", R.id.iv_shopcart_item_addtoshopcart).performClick();
        // Two units make ¥2.00, so the plus has changed the local quantity at once.
        waitUntil("the cart's total", () -> texts(cart).contains("合计:¥2.00"));
        assertEquals(2, Session.get(app).getShopCartEntity("p219").getNumber());
        PullToRefreshListView list = (PullToRefreshListView) cart.findViewById(R.id.shopcartlistview);
        // The backend still holds 1 until this reload sends it the new count of 2.
        pull(list, false);
        waitUntil("the backend's cart", () -> Collections.singletonMap("p219", 2).equals(backend.cart(PHONE)));

        // minus down to nothing: the row and the product leave both carts
        waitUntil("the reloaded cart", () -> !list.isRefreshing() && texts(cart).contains("时令蔬菜9"));
        // Two minuses take the quantity from 2 to 0, which removes the row and empties the local
        // cart.
        inRow(cart, "时令蔬菜9", R.id.iv_shopcart_item_removetoshopcart).performClick();
        inRow(cart, "时令蔬菜9", R.id.iv_shopcart_item_removetoshopcart).performClick();
        waitUntil("the emptied cart", () -> texts(cart).contains("购物车空空的"));
        assertFalse(texts(cart).contains("时令蔬菜9"));
        assertTrue(Session.get(app).getShopCarAll().isEmpty());
        // As before, the backend learns of the emptied cart only on a reload.
        pull(list, false);
        waitUntil("the backend's empty cart", () -> backend.cart(PHONE).isEmpty());
    }

    @Test
    public void aTagsProductsOneRestockingAndACategoryWithoutProducts() throws Exception {
        // Category position 2 is 乳品饮料; with its products removed, it shows the no-data text.
        backend.data().products.removeIf(p -> "c3".equals(p.categoryId));
        HomeTabActivity home = openHome();
        View page = category(home, 0, "智利车厘子");
        GridView tags = (GridView) page.findViewById(R.id.gridViewTags);
        assertTrue(texts(tags).contains("进口\n国产"));
        // Tag position 1 is 国产, which filters the list down to that tag's products.
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        waitUntil("国产's products", () -> texts(page).contains("海南香蕉"));
        assertFalse(texts(page).contains("智利车厘子"));
        // no stock: 补货中 instead of plus and minus
        assertEquals("补货中", ((TextView) inRow(page, "海南香蕉", R.id.textViewRestock)).getText().toString());
        // The plus and minus block is hidden while the label shows, so no out-of-stock product can
        // be added from the row.
        assertFalse(inRow(page, "海南香蕉", R.id.layoutaddcarts).isShown());

        View empty = category(home, 2, "目前暂无数据");
        assertFalse(texts(empty).contains("纯牛奶"));
    }
}
