package com.jallenor.cn.ui.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.jallenor.cn.AppTest;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.SplashActivity;
import com.mimerel.chiefsteward.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the delivery, location and address tests share. */
public abstract class DeliveryBase extends AppTest {

    /** The device at 天安门广场 in Beijing (served by store 101), until the test ends. */
    protected static void atTiananmen() {
        LocationClient.latitude = 39.910031;
        LocationClient.longitude = 116.404126;
        LocationClient.city = "北京市";
        LocationClient.poiNames = new String[]{"天安门广场"};
    }

    @After
    public void backToTheOrientalPearl() {
        if (homeTab != null) {
            homeTab.pause().stop().destroy();
        }
        LocationClient.failed = false;
        LocationClient.latitude = 31.245414;
        LocationClient.longitude = 121.506379;
        LocationClient.city = "上海市";
        LocationClient.poiNames = new String[]{"东方明珠广播电视塔", "正大广场", "陆家嘴中心绿地"};
    }

    /** The home tab, kept to take it through the life cycle of a screen put on top of it. */
    protected ActivityController<HomeTabActivity> homeTab;

    /** The home tab after the first run's start, before the location arrives. */
    protected HomeTabActivity firstRun() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        waitUntil("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        homeTab = Robolectric.buildActivity(HomeTabActivity.class, next).setup();
        awaitConfig();
        return homeTab.get();
    }

    /** The home tab after the first run's start, located where the location stand-in is. */
    protected HomeTabActivity home() throws Exception {
        HomeTabActivity home = firstRun();
        waitUntil("the shop", () -> !Session.get(app).getShopId().isEmpty());
        settle();
        return home;
    }

    /** The delivery mode, opened by a tap on the home tab's title. */
    protected DeliveryActivity openFromTitle() {
        tap(homeTab.get().findViewById(R.id.top_bar_titlenew));
        return startNext(homeTab.get(), DeliveryActivity.class);
    }

    /** A later run: the URL prefixes of the first run's config kept, located in Shanghai before. */
    protected void laterRun() throws Exception {
        String base = "https://api.shop.example/v1/";
        PreferenceManager.getInstance().saveData("public_url_prefix", base);
        PreferenceManager.getInstance().saveData("need_login_url_common_prefix", base + "common/");
        PreferenceManager.getInstance().saveData("need_login_url_security_prefix", base + "security/");
        PreferenceManager.getInstance().saveData("p_curcity", "上海市");
        restartApp();
    }

    /** A product in the local cart, as its plus button leaves it. */
    protected void inCart(String productId) {
        ShopGoodsEntity entity = new ShopGoodsEntity();
        entity.setProductid(productId);
        entity.setNumber(1);
        Session.get(app).insertShopCar(entity, app);
    }

    /** A tap on a list row. */
    protected static void tapItem(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The texts of a list's rows. */
    protected static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }

    /** The shown one of the views with this id (fragments put on top of each other share ids). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T shown(Activity activity, int id) {
        return (T) shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The store list of a screen, once it has come. */
    protected ListView stores(final Activity a) throws Exception {
        waitUntil("the stores", () -> a.findViewById(R.id.refreshlistdianpuziti) != null
                && ((ListView) a.findViewById(R.id.refreshlistdianpuziti)).getAdapter() != null);
        return a.findViewById(R.id.refreshlistdianpuziti);
    }

    /** Hands the result of a finished screen to the one that started it. */
    protected static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

}
