/*
 * Robolectric tests drive the shopping cart, both as its own ShopCartActivity and as a tab of
 * HomeTabActivity, through the helpers of ShopCartTestBase. Each test seeds the local cart with
 * shopper(), opens the cart and waits for it to render. It then finds rows by the text they show,
 * taps, types or drags, and checks four things: the ordered screen texts, the local counts, the
 * backend's copy of the cart and the extras of the next started activity. The class-level
 * qualifier gives every test a 400dp-wide, 1600dp-high screen.
 */
package com.jallenor.cn.ui.shopcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.adapter.ShopCartListAdapter;
import com.jallenor.cn.ui.ShopCartActivity;
import com.jallenor.cn.ui.delivery.DeliveryActivity;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.views.SwipeListView;
import com.mimerel.chiefsteward.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The cart. */
@Config(qualifiers = "w400dp-h1600dp")
public class CartTest extends ShopCartTestBase {

    /**
     * Returns only once the decor view's texts include 去结算, so the group rows exist before a
     * caller looks one up.
     */
    private ShopCartActivity openCart() throws Exception {
        ShopCartActivity cart = start(ShopCartActivity.class);
        waitUntil("the cart", () -> texts(cart.getWindow().getDecorView()).contains("去结算"));
        return cart;
    }

    /** The cart tab of the home screen. */
    private HomeTabActivity openCartTab() throws Exception {
        HomeTabActivity home = start(HomeTabActivity.class);
        settle();
        // frag_4 is the tag of the cart tab, switched through the tab host the Session holds;
        // settle() runs first, and the cart is then awaited by the same 去结算 text as in openCart().
        Session.get(app).getFragmenttabHost().setCurrentTabByTag("frag_4");
        waitUntil("the cart", () -> texts(home.getWindow().getDecorView()).contains("去结算"));
        return home;
    }

    /**
     * The pull-to-refresh view wraps a plain ListView, and that inner list's rows are the delivery
     * groups.
     */
    private static ListView groups(Activity cart) {
        return ((PullToRefreshListView) cart.findViewById(R.id.shopcartlistview)).getRefreshableView();
    }

    /** The goods of the group (管家到家, 管家预订) that shows the product. */
    private static SwipeListView goods(Activity cart, String product) {
        // row() picks the first group whose texts contain the product, or fails with an
        // AssertionError, and the group's own SwipeListView of goods is taken from inside it.
        return (SwipeListView) row(groups(cart), product).findViewById(R.id.lv_shopping_cart_timespeed);
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    private static void drag(View view, float... xys) {
        // Every event shares the down time t, and event times step 50 ms per array index. Because
        // i counts floats, successive points are 100 ms apart. For drag(v, 100, 10, 100, 50) this
        // gives DOWN at (100,10) at t, MOVE at (100,50) at t+100 and UP at (100,50) at t+500. An
        // odd number of floats throws ArrayIndexOutOfBoundsException.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xys.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, xys[i], xys[i + 1], 0));
        }
        // The final point gets both a MOVE in the loop and the UP below.
        int last = xys.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, xys[last], xys[last + 1], 0));
    }

    private static void swipeLeft(SwipeListView list, View row) {
        // getTop() is relative to the list, so y is the row's vertical middle in the list's own
        // coordinates, which is where the list receives the events.
        float y = row.getTop() + row.getHeight() / 2f;
        // A right-to-left swipe through 90%, 80% and 30% of the list width; for a 400 px wide list
        // that is x = 360, 320, 120.
        drag(list, list.getWidth() * 0.9f, y, list.getWidth() * 0.8f, y, list.getWidth() * 0.3f, y);
    }

    @Test
    public void theCartChangesAndGoesToCheckout() throws Exception {
        // Arguments alternate product id and quantity: five products, with two of p102 and one of
        // each of the others.
        shopper(PHONE, "p101", 1, "p102", 2, "p203", 1, "p104", 1, "p401", 1);
        HomeTabActivity cart = openCartTab();
        View root = cart.getWindow().getDecorView();
        // The 管家到家 subtotal counts only goods in stock: 39.90 + 2 × 19.90 = 79.70, while the two
        // 补货中 rows add nothing. 管家预订 is a separate group with its own 39.90 total.
        assertShows(root, "购物车", "王小明\n先生\n13800000001\n朝阳区朝阳门朝阳门外大街1号院2单元301",
                "管家到家\n智利车厘子\n¥39.90\n1\n", "新西兰奇异果\n¥19.90\n2\n", "海南香蕉\n补货中",
                "精品西红柿\n补货中", "合计:¥79.70", "管家预订\n东北大米\n¥39.90\n1\n", "合计:¥39.90");

        // Rows are looked up again after each settle() instead of reusing a view reference,
        // because the click changes the quantities the list shows.
        row(goods(cart, "智利车厘子"), "智利车厘子").findViewById(R.id.iv_shopcart_item_addtoshopcart).performClick();
        settle();
        row(goods(cart, "智利车厘子"), "新西兰奇异果").findViewById(R.id.iv_shopcart_item_removetoshopcart).performClick();
        settle();
        // One more 39.90 and one less 19.90 give 2 × 39.90 + 1 × 19.90 = 99.70, and the local cart
        // follows with p101 at 2 and p102 at 1.
        assertTrue(texts(root), texts(row(groups(cart), "智利车厘子")).contains("合计:¥99.70"));
        assertEquals(2, localNumber("p101"));
        assertEquals(1, localNumber("p102"));

        // Goods out of stock or off sale hold the checkout until they are slid away and deleted.
        pay(cart, "智利车厘子");
        assertEquals("您有缺货商品,请删除后再支付~", ShadowToast.getTextOfLatestToast());
        // The list and row are fetched afresh on each pass, since the first deletion changes the
        // groups. The swipe must leave the row scrolled by exactly the right view's width, fully
        // open, before the item_right2 button under it is clicked.
        for (String gone : new String[]{"精品西红柿", "海南香蕉"}) {
            SwipeListView list = goods(cart, gone);
            View item = row(list, gone);
            swipeLeft(list, item);
            assertEquals(list.getRightViewWidth(), item.getScrollX());
            item.findViewById(R.id.item_right2).performClick();
            settle();
        }
        assertFalse(texts(root), texts(root).contains("补货中"));
        // p203 is gone from the local cart after its row was deleted, not just hidden.
        assertEquals(0, localNumber("p203"));

        // Pulled down, the cart goes to the backend again.
        drag(cart.findViewById(R.id.shopcartlistview), 100, 10, 100, 50, 100, 70, 100, 900);
        waitUntil("the backend's cart", () -> backend.cart(PHONE).size() == 3);
        assertEquals(Map.of("p101", 2, "p102", 1, "p401", 1), backend.cart(PHONE));

        // The remark typed into the group's et_cart_timespeed_beizhu field is expected back as the
        // paymentremark extra. The other extras carry delivery method 1, product type "0", store
        // 101 and the address id 501 that shopper() stored.
        View group = row(groups(cart), "智利车厘子");
        ((EditText) group.findViewById(R.id.et_cart_timespeed_beizhu)).setText("放门口");
        group.findViewById(R.id.btn_cart_timespeed_pay).performClick();
        waitUntil("the checkout", () -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(AccountPayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(1, checkout.getIntExtra("paymentdeliveries", 0));
        assertEquals("0", checkout.getStringExtra("cartinfoisbigshopproducttype"));
        assertEquals("101", checkout.getStringExtra("paymentcartinfoisbigshopid"));
        assertEquals("501", checkout.getStringExtra("paymentcartinfoaddressid"));
        assertEquals("放门口", checkout.getStringExtra("paymentremark"));
    }

    /**
     * Taps the pay button of the group whose texts contain the product; row() fails the test if no
     * group shows it.
     */
    private static void pay(Activity cart, String product) {
        row(groups(cart), product).findViewById(R.id.btn_cart_timespeed_pay).performClick();
    }

    @Test
    public void loggedOutTheCheckoutAsksForLoginFirst() throws Exception {
        shopper(PHONE, "p101", 1);
        ShopCartActivity cart = openCart();
        // Clearing the login data after the cart has opened makes the pay tap meet a logged-out
        // session.
        CommUtils.ClearLoginOutData(cart);
        pay(cart, "智利车厘子");
        waitUntil("the login", () -> shadowOf(cart).peekNextStartedActivity() != null);
        LoginActivity login = startNext(cart, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(PHONE);
        settle();
        login.findViewById(R.id.btn_get_verify_code_again).performClick();
        waitUntil("the SMS code", () -> backend.lastSmsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.et)).setText(backend.lastSmsCode(PHONE));
        settle();
        login.findViewById(R.id.btn_next).performClick();
        waitUntil("the login to end", login::isFinishing);
        // startNext() has taken the login intent, so the next recorded start is the checkout that
        // the cart opens once the login finishes.
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(AccountPayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("101", checkout.getStringExtra("paymentcartinfoisbigshopid"));
        assertEquals("501", checkout.getStringExtra("paymentcartinfoaddressid"));
    }

    @Test
    public void pickUpAtTheStoreChangesTheCartAndTheCheckout() throws Exception {
        shopper(PHONE, "p101", 1);
        ShopCartActivity cart = openCart();
        // Switching to 到店自提 replaces the address block with the store's name, hours and address,
        // and the order total stays 39.90.
        clickText(cart.getWindow().getDecorView(), "到店自提");
        waitUntil("the store", () -> texts(cart.getWindow().getDecorView()).contains("朝阳门店"));
        assertShows(cart.getWindow().getDecorView(), "朝阳门店", "08:00-22:00", "北京市朝阳区朝阳门外大街18号",
                "智利车厘子", "合计:¥39.90");
        pay(cart, "智利车厘子");
        waitUntil("the checkout", () -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        // Pick-up sends delivery method 2 and an empty address id instead of 501.
        assertEquals(2, checkout.getIntExtra("paymentdeliveries", 0));
        assertEquals("", checkout.getStringExtra("paymentcartinfoaddressid"));
    }

    @Test
    public void withoutAnAddressTheCheckoutIsRefused() throws Exception {
        shopper(PHONE, "p101", 1);
        // Both the backend's addresses and the stored address id 501 are removed, so the cart
        // shows 请选择收货地址.
        backend.addresses(PHONE).clear();
        PreferenceManager.getInstance().remove("pref_title_deverid");
        ShopCartActivity cart = openCart();
        settle();
        assertShows(cart.getWindow().getDecorView(), "请选择收货地址", "智利车厘子");
        pay(cart, "智利车厘子");
        settle();
        assertShows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入您的收货地址");
        // The refusal is a dialog, and no activity has been started.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void typedQuantitiesStayWithinTheStock() throws Exception {
        shopper(PHONE, "p101", 1);
        ShopCartActivity cart = openCart();
        // Typing into the quantity field is enough to trigger the update, with no other tap.
        EditText count = (EditText) cart.findViewById(R.id.tv_shopcart_item_counttoshopcartedit);
        count.setText("80");
        // 80 exceeds the stock of 50, so the count is clamped to 50 with a toast, and the total
        // becomes 50 × 39.90 = 1995.00.
        waitUntil("the stock's limit", () -> localNumber("p101") == 50);
        assertEquals("该商品最大库存为50", ShadowToast.getTextOfLatestToast());
        assertShows(cart.getWindow().getDecorView(), "合计:¥1995.00");
        // The field is looked up again before each entry, so the text goes to the field now in the
        // window.
        count = (EditText) cart.findViewById(R.id.tv_shopcart_item_counttoshopcartedit);
        count.setText("0");
        // A typed 0 is raised to 1 rather than removing the item.
        waitUntil("one at least", () -> localNumber("p101") == 1);
        count = (EditText) cart.findViewById(R.id.tv_shopcart_item_counttoshopcartedit);
        count.setText("3");
        waitUntil("three", () -> localNumber("p101") == 3);
        // 3 × 39.90 = 119.70.
        assertShows(cart.getWindow().getDecorView(), "合计:¥119.70");
    }

    @Test
    public void takingOutTheLastGoodsEmptiesTheCart() throws Exception {
        shopper(PHONE, "p101", 1);
        ShopCartActivity cart = openCart();
        // Removing the only unit of the only product empties the Session's cart and switches the
        // screen to the empty-cart message.
        cart.findViewById(R.id.iv_shopcart_item_removetoshopcart).performClick();
        settle();
        assertTrue(Session.get(app).getShopCarAll().isEmpty());
        assertShows(cart.getWindow().getDecorView(), "亲，购物车空空的耶，赶紧去挑好吃的吧~", "去逛逛");
        clickText(cart.getWindow().getDecorView(), "去逛逛");
        // 去逛逛 finishes the cart activity.
        assertTrue(cart.isFinishing());
    }

    @Test
    public void withoutAShopThePlaceIsNotServed() throws Exception {
        shopper(PHONE, "p101", 1);
        // With the stored shop id removed, the screen never shows 去结算, so start() is followed by
        // settle() instead of openCart().
        PreferenceManager.getInstance().remove("p_shopid");
        ShopCartActivity cart = start(ShopCartActivity.class);
        settle();
        assertShows(cart.getWindow().getDecorView(), "抱歉,当前地址尚未开通服务,敬请期待哦~", "切换地址");
        clickText(cart.getWindow().getDecorView(), "切换地址");
        // startNext() expects the 切换地址 tap to have started DeliveryActivity.
        startNext(cart, DeliveryActivity.class);
    }

    @Test
    public void aNextDayRowsIconsAddAndRemoveAndPayingWantsADeliveryMethod() throws Exception {
        // Both adapters are built directly on a plain activity, outside any cart screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The next-day adapter's row icons only show a toast each and do not change any count.
        View row = new ShopCartPagerNextDayAdapter(activity, activity, List.of("东北大米")).getView(0, null, new ListView(activity));
        row.findViewById(R.id.iv_shopcart_item_add).performClick();
        assertEquals("添加商品", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.iv_shopcart_item_remove).performClick();
        assertEquals("减少商品", ShadowToast.getTextOfLatestToast());

        // An empty first argument makes method_intentToPayAccount show 请选择配送方式 and start nothing.
        new ShopCartListAdapter(activity, activity, new ArrayList<>()).method_intentToPayAccount("", "0", "101", "501");
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
