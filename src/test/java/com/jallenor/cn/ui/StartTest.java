/*
 * Drives the app's start in Robolectric, from SplashActivity through the optional ad page to
 * HomeTabActivity, against the backend that AppTest provides. The first-run test stores nothing
 * beforehand. The later-run tests go through laterRun, which saves a URL prefix and a shop id and
 * restarts the app, so the splash asks for an ad. Each step waits with waitUntil until the current
 * screen has started its next activity, then startNext brings that activity up.
 */
package com.jallenor.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jallenor.cn.AppTest;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.Shuffling;
import com.jallenor.cn.ui.coupon.CouponWebViewActivity;
import com.mimerel.chiefsteward.R;

import org.junit.Test;

/** The start, from the launcher to the home tab. */
public class StartTest extends AppTest {

    @Test
    public void firstRunLocatesFindsTheShopAndFillsTheHomeTab() throws Exception {
        // Unlike laterRun, nothing is saved in the preferences here before the start, which is
        // what makes this a first run.
        SplashActivity splash = start(SplashActivity.class);
        // No URL prefixes are known yet on a first run, so no ad: straight home after the delay.
        waitUntil("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeTabActivity home = startNext(splash, HomeTabActivity.class);
        // The config has to have arrived before the shop id and the first-run flag are checked
        // below.
        awaitConfig();

        final String product = backend.product("p101").productName;
        waitUntil("the home tab's products", () -> texts(home.getWindow().getDecorView()).contains(product));
        String screen = texts(home.getWindow().getDecorView());
        System.out.println("The home tab shows:\n" + screen);
        assertTrue(screen, screen.contains("东方明珠广播电视塔"));
        // The shop id 201 comes from the shop the backend finds for the location; laterRun seeds
        // the same id.
        assertEquals("201", com.jallenor.cn.Session.get(app).getShopId());
        // With true as the default, this only passes if the first run actually wrote false, not if
        // the key is simply absent.
        assertFalse(PreferenceManager.getInstance().getSaveBooleanData("p_isfirstin", true));
    }

    /** A later run: the prefixes of the first run's config are kept. */
    private SplashActivity laterRun() throws Exception {
        // A stored prefix is what lets the splash request an ad; the first-run comment above notes
        // that without one there is no ad.
        PreferenceManager.getInstance().saveData("public_url_prefix", "https://api.shop.example/v1/");
        PreferenceManager.getInstance().saveData("p_shopid", "201");
        // The restart comes after saving so that the start below reads these values.
        restartApp();
        return start(SplashActivity.class);
    }

    @Test
    public void theAdPageCountsDownToHomeAndATapOpensItsTarget() throws Exception {
        SplashActivity splash = laterRun();
        waitUntil("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // peek leaves the intent queued; it is reused below to open a second ad page with the same
        // extras.
        Intent toAd = shadowOf(splash).peekNextStartedActivity();
        Shuffling ad = toAd.getExtras().getParcelable("adverimageurl");
        // The ad handed to the ad page must carry the image URL of the backend's splashAd.
        assertEquals(backend.data().splashAd.get("imageUrl").getAsString(), ad.getImageUrl());

        AdvertiseMentImageActivity adPage = startNext(splash, AdvertiseMentImageActivity.class);
        // Nothing is tapped, so the activity started here can only come from the countdown running
        // out.
        waitUntil("the countdown to end", () -> shadowOf(adPage).peekNextStartedActivity() != null);
        assertEquals(HomeTabActivity.class.getName(),
                shadowOf(adPage).getNextStartedActivity().getComponent().getClassName());

        // A fresh ad page with the same ad lets the tap be tried without the countdown of the
        // first one getting in the way.
        AdvertiseMentImageActivity again = start(AdvertiseMentImageActivity.class, toAd);
        waitUntil("the ad image", () -> again.findViewById(R.id.textViewSecondes).isShown());
        again.findViewById(R.id.adverImage).performClick();
        // scroll type 1: the coupon centre
        startNext(again, CouponWebViewActivity.class);
    }

    @Test
    public void anAdWhoseImageCannotLoadGoesHome() throws Exception {
        // The backend serves nothing at this path, so the image fails to load, and the ad page
        // must still go on to home.
        backend.data().splashAd.addProperty("imageUrl", "https://api.shop.example/v1/no/such.png");
        SplashActivity splash = laterRun();
        waitUntil("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        AdvertiseMentImageActivity adPage = startNext(splash, AdvertiseMentImageActivity.class);
        waitUntil("the ad page to go on", () -> shadowOf(adPage).peekNextStartedActivity() != null);
        assertEquals(HomeTabActivity.class.getName(),
                shadowOf(adPage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAdTheSplashOpensHome() throws Exception {
        // With no splashAd in the backend, even a later run goes from the splash straight to home.
        backend.data().splashAd = null;
        SplashActivity splash = laterRun();
        waitUntil("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        startNext(splash, HomeTabActivity.class);
    }
}
