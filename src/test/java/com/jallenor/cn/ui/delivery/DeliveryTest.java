/*
 * Exercises the delivery-mode screen opened from the home tab or the cart: choosing a saved
 * address or a pick-up store must switch the session's shop id, the home title and the cart. Each
 * test builds the home tab through DeliveryBase, mostly logs in 13800000001, and drives
 * DeliveryActivity; returnTo hands its result to the home tab, except from the cart, where the
 * screen finishes itself and the cart shows the choice. The asserted shop ids tie places to
 * stores: Tiananmen and the seeded Beijing address give 101, 海淀门店 is 102, and 浦东门店 is 201.
 */
package com.jallenor.cn.ui.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.jallenor.cn.Session;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.mimerel.chiefsteward.R;

import backend.Data;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The delivery mode, home delivery to a saved address or pick-up at a store. */
public class DeliveryTest extends DeliveryBase {

    /**
     * Switches the home tab to frag_4 and returns the whole screen text once 配送方式 shows there, so
     * callers can check the address or store with the products in one string.
     */
    private String cartTab() throws Exception {
        final HomeTabActivity home = homeTab.get();
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("frag_4");
        waitUntil("the cart", () -> screen(home).contains("配送方式"));
        settle();
        return screen(home);
    }

    /**
     * Choosing the seeded address moves the shop to 101. The title joins the place and the detail
     * with no space, whereas the row puts a space between them.
     */
    @Test
    public void homeDeliveryToASavedAddressChangesShopTitleAndCart() throws Exception {
        HomeTabActivity home = home();
        login("13800000001");
        inCart("p101");
        DeliveryActivity delivery = openFromTitle();
        final ListView list = delivery.findViewById(R.id.refreshlistviewnewsfreshdelivery);
        waitUntil("the addresses", () -> list.getAdapter().getCount() == 1);
        assertTrue(rows(list), rows(list).contains("王小明\n13800000001\n朝阳区朝阳门 朝阳门外大街1号院2单元301"));

        tapItem(list, 0);
        returnTo(home, delivery);
        waitUntil("the shop of the address", () -> "101".equals(Session.get(app).getShopId()));
        assertEquals("朝阳区朝阳门朝阳门外大街1号院2单元301", text(home, R.id.top_bar_titlenew));
        String cart = cartTab();
        assertTrue(cart, cart.contains("王小明") && cart.contains("智利车厘子"));
        // The product put in the local cart before opening the screen ends up in this account's
        // backend cart with a count of 1.
        assertEquals(Integer.valueOf(1), backend.cart("13800000001").get("p101"));
    }

    /**
     * Located at Tiananmen, the store list's row 0 is the 附近的自提点 header, then 朝阳门店, then 海淀门店, so
     * position 2 picks 海淀门店 and shop 102, whose name becomes the title.
     */
    @Test
    public void pickUpAtAStoreChangesShopTitleAndCart() throws Exception {
        atTiananmen();
        HomeTabActivity home = home();
        assertEquals("101", Session.get(app).getShopId());
        login("13800000001");
        inCart("p101");
        DeliveryActivity delivery = openFromTitle();
        tap(delivery.findViewById(R.id.btn_newadd_address_dianpu));
        ListView list = stores(delivery);
        // This text shows the located place name, the first poi name that atTiananmen sets.
        assertEquals("天安门广场", text(delivery, R.id.textView));
        String rows = rows(list);
        assertTrue(rows, rows.matches("(?s)附近的自提点\n.*朝阳门店.*海淀门店.*"));

        tapItem(list, 2);
        returnTo(home, delivery);
        assertEquals("102", Session.get(app).getShopId());
        assertEquals("海淀门店", text(home, R.id.top_bar_titlenew));
        String cart = cartTab();
        assertTrue(cart, cart.contains("海淀门店") && cart.contains("智利车厘子"));
    }

    /**
     * Opened from the cart, the relocate row is hidden and a choice finishes the screen by itself,
     * with no returnTo. The title stays 购物车 until the tab changes. In the second round, store
     * position 1 is the first store after the header, 浦东门店, giving shop 201.
     */
    @Test
    public void fromTheCartTheChoiceGoesBackToTheCart() throws Exception {
        HomeTabActivity home = home();
        login("13800000001");
        inCart("p101");
        assertTrue(cartTab().contains("智利车厘子"));
        tap(home.findViewById(R.id.layouttopppp));
        DeliveryActivity delivery = startNext(home, DeliveryActivity.class);
        final ListView list = delivery.findViewById(R.id.refreshlistviewnewsfreshdelivery);
        waitUntil("the addresses", () -> list.getAdapter().getCount() == 1);
        assertFalse(delivery.findViewById(R.id.layoutdingwei).isShown());
        tapItem(list, 0);
        assertTrue(delivery.isFinishing());
        waitUntil("the cart of the address", () -> screen(home).contains("王小明"));
        assertEquals("101", Session.get(app).getShopId());
        assertEquals("购物车", text(home, R.id.top_bar_titlenew));

        tap(home.findViewById(R.id.layoutaddressbottom));
        delivery = startNext(home, DeliveryActivity.class);
        tap(delivery.findViewById(R.id.btn_newadd_address_dianpu));
        tapItem(stores(delivery), 1);
        assertTrue(delivery.isFinishing());
        waitUntil("the cart of the store", () -> screen(home).contains("浦东门店"));
        assertEquals("201", Session.get(app).getShopId());
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("frag_1");
        assertEquals("浦东门店", text(home, R.id.top_bar_titlenew));
    }

    /**
     * When locating fails, the prompt's confirm opens the address list, which asks a logged-out
     * user to log in. After logging in and posting the login event, the same screen shows the
     * addresses.
     */
    @Test
    public void whenLocatingFailsTheAddressIsPickedByHand() throws Exception {
        LocationClient.failed = true;
        HomeTabActivity home = firstRun();
        waitUntil("the location prompt", () -> dialog().contains("获取定位失败了,请手动获取地址吧~"));
        assertEquals("定位失败", text(home, R.id.top_bar_titlenew));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_location));
        // logged out: the address list asks for the login first
        final DeliveryActivity delivery = startNext(home, DeliveryActivity.class);
        waitUntil("the login", () -> shadowOf(delivery).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(delivery).getNextStartedActivity().getComponent().getClassName());
        login("13800000001");
        EventBus.getDefault().post(new EventLogin(257));
        final ListView list = delivery.findViewById(R.id.refreshlistviewnewsfreshdelivery);
        waitUntil("the addresses", () -> list.getAdapter().getCount() == 1);

        // the store list cannot locate either: its prompt leads back to the addresses
        tap(delivery.findViewById(R.id.btn_newadd_address_dianpu));
        waitUntil("the store list's prompt", () -> dialog().contains("获取定位失败了,请手动获取地址吧~"));
        assertEquals("获取地址失败...", text(delivery, R.id.textView));
        // The getSaveIntData defaults, 0 here and 1 below, are the opposite of the expected
        // values, so each assertion fails if the flag was never written. The flag is 1 while the
        // store list is open and 0 back on the addresses.
        assertEquals(1, PreferenceManager.getInstance().getSaveIntData("pref_title_devertype_flag", 0));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_location));
        waitUntil("the addresses again", () -> list.isShown());
        assertEquals(0, PreferenceManager.getInstance().getSaveIntData("pref_title_devertype_flag", 1));
    }

    /**
     * The backend's record is moved to 40.3, 116.9 before the screen loads it; no store serves
     * that point, so the shop id is left empty and both the toast and the home screen say so.
     */
    @Test
    public void anAddressNoStoreServesLeavesNoShop() throws Exception {
        HomeTabActivity home = home();
        login("13800000001");
        Data.Address far = backend.addresses("13800000001").get(0);
        far.latitude = "40.3";
        far.longitude = "116.9";
        DeliveryActivity delivery = openFromTitle();
        final ListView list = delivery.findViewById(R.id.refreshlistviewnewsfreshdelivery);
        waitUntil("the addresses", () -> list.getAdapter().getCount() == 1);
        tapItem(list, 0);
        returnTo(home, delivery);
        waitUntil("the refusal", () -> "抱歉,当前地址尚未开通服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Session.get(app).getShopId());
        assertTrue(screen(home).contains("抱歉,当前地址尚未开通服务,敬请期待哦~"));
    }

    /**
     * Clearing the backend list before the screen opens leads to the empty-list prompt.
     */
    @Test
    public void withoutSavedAddressesTheListAsksForOne() throws Exception {
        home();
        login("13800000001");
        backend.addresses("13800000001").clear();
        DeliveryActivity delivery = openFromTitle();
        waitUntil("the empty list", () -> screen(delivery).contains("暂无地址，请添加地址"));
    }

    /**
     * The home page's 当前门店 header, 朝阳门店, 附近其他门店 header and 海淀门店 place 海淀门店 at position 3. The home
     * tab is paused and stopped while the store list covers it, and only after it resumes are the
     * shop 102 and the title checked.
     */
    @Test
    public void theNearbyStoresOfTheHomePageSwitchTheShop() throws Exception {
        atTiananmen();
        HomeTabActivity home = home();
        tap(home.findViewById(R.id.rl_hyk));
        homeTab.pause().stop();
        StoreListActivity stores = startNext(home, StoreListActivity.class);
        ListView list = stores(stores);
        String rows = rows(list);
        assertTrue(rows, rows.matches("(?s)当前门店\n.*朝阳门店.*附近其他门店\n.*海淀门店.*"));
        tapItem(list, 3);
        assertTrue(stores.isFinishing());
        homeTab.restart().start().resume();
        assertEquals("102", Session.get(app).getShopId());
        assertEquals("海淀门店", text(home, R.id.top_bar_titlenew));
    }
}
