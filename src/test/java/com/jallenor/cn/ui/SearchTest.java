/*
 * Drives the search screen, which is opened from home's top bar. The keyword is typed and sent as
 * the keyboard's search action. Results fill a pull-to-refresh grid; the first page holds 20, and
 * each pull up asks for the next page until the app toasts that no more remain. Results are
 * counted through the grid's adapter.
 */
package com.jallenor.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mimerel.chiefsteward.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The search. */
public class SearchTest extends ShopTest {

    private static final String PHONE = "13800000001";

    /**
     * Sends the keyword as the search key on the keyboard would, from the focused field.
     */
    private SearchActivity search(HomeTabActivity home, String keyword) {
        home.findViewById(R.id.layoutbuttonrightnew).performClick();
        SearchActivity search = startNext(home, SearchActivity.class);
        EditText field = (EditText) search.findViewById(R.id.editTextSearchProduct);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field); // Robolectric's activity keeps its own focus
        field.setText(keyword);
        // IME_ACTION_SEARCH is what the app's editor listener answers with a search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    private static int results(SearchActivity search) {
        return ((GridView) ((PullToRefreshGridView) search.findViewById(R.id.refreshlistviewsearchproduct))
                .getRefreshableView()).getAdapter().getCount();
    }

    @Test
    public void aKeywordListsItsProductsPageByPageAndOneGoesToTheCart() throws Exception {
        // Twenty-one matching products, so the results take two pages: 20, then 1.
        addProducts(21, "c2", 610);
        login(PHONE);
        HomeTabActivity home = openHome();
        // Spaces around the keyword still find its products.
        SearchActivity search = search(home, " 蔬菜 ");
        waitUntil("the first page", () -> results(search) == 20);
        View screen = search.getWindow().getDecorView();
        assertTrue(texts(screen).contains("时令蔬菜0"));
        PullToRefreshGridView grid = (PullToRefreshGridView) search.findViewById(R.id.refreshlistviewsearchproduct);
        // pull scrolls to the end and drags up, which asks for the next page.
        pull(grid, true);
        waitUntil("the second page", () -> results(search) == 21);
        pull(grid, true);
        // A third page has nothing, so the count stays at 21 and the end toast shows.
        waitUntil("the end", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, results(search));

        // a result goes to the cart, then the cart tab opens with it
        inRow(screen, "时令蔬菜20", R.id.imageViewAddtocart2).performClick();
        assertEquals("1", ((TextView) search.findViewById(R.id.textviewTotalNumberinDetail)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the double-tap guard
        search.findViewById(R.id.imageViewshopcartdetailinsearch).performClick();
        assertTrue(search.isFinishing());
        backHome();
        // The cart tab is home's page with tag frag_4.
        waitUntil("the cart tab", () -> texts(page(home, "frag_4")).contains("时令蔬菜20"));
        assertEquals(Collections.singletonMap("p630", 1), backend.cart(PHONE));
    }

    @Test
    public void anEmptyKeywordIsRefusedAndAnUnknownOneFindsNothing() throws Exception {
        HomeTabActivity home = openHome();
        // A blank keyword is refused at once with a toast.
        SearchActivity search = search(home, "  ");
        assertEquals("请输入商品关键字~", ShadowToast.getTextOfLatestToast());
        // Any answer is given time to arrive; the grid still stays empty.
        settle();
        assertEquals(0, results(search));

        EditText field = (EditText) search.findViewById(R.id.editTextSearchProduct);
        field.setText("榴莲");
        // The confirm button on the right searches as the keyboard does.
        search.findViewById(R.id.layoutrightsure).performClick();
        waitUntil("no results", () -> texts(search.getWindow().getDecorView()).contains("目前暂无数据"));
        assertEquals(0, results(search));
    }
}
