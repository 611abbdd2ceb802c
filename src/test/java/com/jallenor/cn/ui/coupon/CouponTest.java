/*
 * Tests the coupon screens for a customer who is already logged in, with LoggedInTest supplying
 * the login and PHONE. coupons opens CouponActivity as the mine tab does. Its three tab pages,
 * tagged frag_1 to frag_3, hold the unused, used and expired coupons, and tab reads each page's
 * text, returning "" until that page exists so waitUntil can poll it. redeem types a code and taps
 * the button next to it. The backend's offline codes record the customer who redeemed them, and a
 * redeemed code adds a coupon to the customer's list.
 */
package com.jallenor.cn.ui.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import backend.Data;

import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.ui.WebviewActivity;
import com.jallenor.cn.ui.order.LoggedInTest;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.mimerel.chiefsteward.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The coupon lists by state, redeeming a code, the coupon centre and sharing a coupon. */
public class CouponTest extends LoggedInTest {

    /** The coupons, as the mine tab's 优惠券 row opens them. */
    private CouponActivity coupons() {
        Intent intent = new Intent(app, CouponActivity.class);
        // The extra is set to 0, the value the mine tab's row passes.
        intent.putExtra("extra_isjumpfromorder", 0);
        return start(CouponActivity.class, intent);
    }

    private static String tab(CouponActivity coupons, String tag) {
        Fragment tab = coupons.getSupportFragmentManager().findFragmentByTag(tag);
        // Returning "" instead of null while the page or its view is missing lets callers call
        // contains() right away.
        return tab == null || tab.getView() == null ? "" : texts(tab.getView());
    }

    private void redeem(CouponActivity coupons, String code) {
        ((EditText) coupons.findViewById(R.id.editText_couponnoused)).setText(code);
        tap(coupons.findViewById(R.id.textViewBundle));
    }

    @Test
    public void theListsByStateAndAnOfflineCodeRedeemed() throws Exception {
        final CouponActivity coupons = coupons();
        waitUntil("the unused coupons", () -> tab(coupons, "frag_1").contains("满50元使用"));
        String unused = tab(coupons, "frag_1");
        System.out.println("The unused coupons:\n" + unused);
        // The unused list must include these conditions and leave out the ones that belong to the
        // used and expired tabs.
        assertTrue(unused, unused.contains("满100元使用") && unused.contains("仅限北京大管家使用")
                && unused.contains("全场通用") && !unused.contains("满0元使用") && !unused.contains("满30元使用"));

        TabHost tabs = (TabHost) coupons.findViewById(android.R.id.tabhost);
        // what a tap on a tab does (Robolectric's TabHost keeps the indicators out of the TabWidget)
        tabs.setCurrentTab(1);
        waitUntil("the used coupon", () -> tab(coupons, "frag_2").contains("满0元使用"));
        // Each tab shows only its own state; the unused coupon is absent here.
        assertFalse(tab(coupons, "frag_2").contains("满50元使用"));
        tabs.setCurrentTab(2);
        waitUntil("the expired coupon", () -> tab(coupons, "frag_3").contains("满30元使用"));
        // An expired coupon shows when it ended.
        assertTrue(tab(coupons, "frag_3").contains("2020-12-31 23:59:59"));

        tabs.setCurrentTab(0);
        // The code field sits in the first tab's page, so the check waits until that page is back.
        waitUntil("the unused tab", () -> coupons.findViewById(R.id.editText_couponnoused) != null);
        redeem(coupons, "JN8888");
        // The redeemed coupon appears in the unused list once the list is reloaded.
        waitUntil("the redeemed coupon", () -> tab(coupons, "frag_1").contains("满60元使用"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // Index 4 is the fifth coupon; the customer starts with four (the refusal test still
        // counts 4), so redeeming appended one.
        Data.Coupon redeemed = backend.coupons(PHONE).get(4);
        assertEquals("t5", redeemed.couponId);
        // The offline code is marked as used by customer 1001.
        assertEquals("1001", backend.data().offlineCodes.get(0).usedBy);

        tap(coupons.findViewById(R.id.buttonRight));
        Intent rules = shadowOf(coupons).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), rules.getComponent().getClassName());
        // The button on the right opens the coupon rules in WebviewActivity with the iscouponurl
        // flag.
        assertEquals("iscouponurl", rules.getStringExtra("webviewrequestFlag"));
    }

    @Test
    public void anEmptyWrongOrTakenCodeIsRefused() throws Exception {
        final CouponActivity coupons = coupons();
        waitUntil("the unused coupons", () -> tab(coupons, "frag_1").contains("满50元使用"));
        redeem(coupons, "");
        // An empty code is refused on the spot, so the toast is checked without waiting.
        assertEquals("请输入优惠券号码", ShadowToast.getTextOfLatestToast());
        redeem(coupons, "JN0000");
        // An unknown code is refused by the backend, so the test waits for the reply's toast.
        waitUntil("the refusal", () -> "优惠券码无效".equals(ShadowToast.getTextOfLatestToast()));
        // Another customer is marked as having used the second code, so redeeming it must be
        // refused as already taken.
        backend.data().offlineCodes.get(1).usedBy = "1002";
        redeem(coupons, "JN6666");
        waitUntil("the refusal", () -> "该优惠券码已被兑换".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refusals added a coupon.
        assertEquals(4, backend.coupons(PHONE).size());
    }

    /** The coupon centre, as a home banner opens it. */
    private CouponWebViewActivity centre() {
        Intent intent = new Intent(app, CouponWebViewActivity.class);
        // Flag 3 opens the coupon centre.
        intent.putExtra("extra_webview_flag", 3);
        return start(CouponWebViewActivity.class, intent);
    }

    @Test
    public void theCouponCentreShowsTheShopsPageAndAsksForALogin() throws Exception {
        final CouponWebViewActivity centre = centre();
        final WebView web = (WebView) centre.findViewById(R.id.webview);
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .endsWith("/v1/h5/couponCentre.html?shopId=201&parentId=2"));
        assertEquals("优惠券", text(centre.getWindow().getDecorView(), R.id.top_bar_titlemiddle));

        // With a token the backend does not accept, a second centre ends up asking for a login and
        // leaves the session logged out.
        PreferenceManager.getInstance().saveData("P_token", "expired");
        final CouponWebViewActivity again = centre();
        waitUntil("the login", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Session.get(app).isLogin());
    }
}
