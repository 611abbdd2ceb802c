/*
 * Tests the screens that show a WebView, and the calls their pages make back into the app.
 * Robolectric's WebView only records what it is told to load, so the helpers play the browser's
 * part. loaded waits for the URL the screen asked for. open fetches that page from the backend
 * itself, then feeds the title, 100% progress and page-finished into whichever clients the screen
 * set. js finds the page's first Android.name(...) call and invokes the matching
 * @JavascriptInterface method on the bridge object the screen registered under "Android". Tests
 * call them in that order, passing open's HTML to js.
 */
package com.jallenor.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jallenor.cn.Session;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.TabsEntity;
import com.jallenor.cn.ui.coupon.CouponWebViewActivity;
import com.jallenor.cn.ui.shopcart.WebViewShopDetailActivity;
import com.jallenor.cn.ui.usercenter.HelpCenterActivity;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.jallenor.cn.ui.usercenter.OrderAutoActivity;
import com.jallenor.cn.ui.usercenter.QuestionAcivity;
import com.jallenor.cn.views.MessagDialogNew;
import com.mimerel.chiefsteward.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The help centre and the web pages, with what their pages call on the app. */
public class WebPagesTest extends ScreenTest {

    /** Waits for the screen's WebView to load the page the backend named, and returns its URL. */
    private String loaded(WebView web) throws Exception {
        // The last loaded URL stays null until the screen calls loadUrl, so this also waits for
        // any request the screen makes first.
        waitUntil("the page to load", () -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Gets the loaded page as the WebView does and tells the screen its title and its end. */
    private String open(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is read over a plain URL connection, so the backend must be serving at BASE.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The non-greedy group takes the first title only; a page without one passes an empty
        // title.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        // Each callback is only sent if the screen installed that client; a screen without one
        // gets nothing.
        if (shadowOf(web).getWebChromeClient() != null) {
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.find() ? title.group(1) : "");
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        }
        if (shadowOf(web).getWebViewClient() != null) {
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }
        // Idling runs whatever the callbacks posted to the main thread before the caller checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return html;
    }

    /** Runs the page's first call of Android.name(...) on the object the screen gave the page. */
    private void js(WebView web, String html, String name) throws Exception {
        // The arguments are the raw text between the parentheses, so a call written Android.f('a',
        // 2) yields "'a'" and " 2"; nested parentheses are not handled.
        Matcher call = Pattern.compile("Android\\." + name + "\\(([^)]*)\\)").matcher(html);
        assertTrue("the page calls " + name, call.find());
        // An empty argument list must give zero values, because splitting "" would give one empty
        // argument.
        String[] args = call.group(1).isEmpty() ? new String[0] : call.group(1).split(",");
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // getMethods covers the public methods, inherited ones included, and the first annotated
        // method with that name is used.
        for (final Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                final Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    String a = args[i].trim().replace("'", "");
                    // Quotes and surrounding spaces are stripped, so the example above gives "a"
                    // and, for an int parameter, 2; any other parameter type receives the string.
                    values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(a) : a;
                }
                // The bridge can be a non-public class, and reflective calls to its public methods
                // would otherwise be refused.
                m.setAccessible(true);
                // The page's script calls in on the WebView's own thread.
                Thread bridgeThread = new Thread(() -> {
                    try {
                        m.invoke(bridge, values);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                bridgeThread.start();
                // join makes the call finish before the looper is idled and the test checks its
                // effects.
                bridgeThread.join();
                // Work the bridge method posted to the main thread runs here.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A page calling a method that no annotated bridge method matches fails the test.
        throw new AssertionError("the screen gives the page no " + name);
    }

    private Intent web(String flag) {
        // The flag decides which page WebviewActivity shows; these tests use isfeedbackurl,
        // isjumpfrompartnership, isjumpfromwallet and isjumpfromwallet_recharge.
        return new Intent(app, WebviewActivity.class).putExtra("webviewrequestFlag", flag);
    }

    @Test
    public void theHelpCentreOpensTheFaqAndCallsCustomerService() throws Exception {
        configure();
        HelpCenterActivity help = start(HelpCenterActivity.class);
        tap(help.findViewById(R.id.layoutquestion));
        QuestionAcivity faq = startNext(help, QuestionAcivity.class);
        WebView web = (WebView) faq.findViewById(R.id.webview);
        assertEquals(BASE + "h5/faq.html", loaded(web));
        String page = open(web);
        assertTrue(page, page.contains("如何退换货？") && page.contains("72小时内"));
        // Every link inside the page loads the FAQ page again.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BASE + "h5/other.html"));
        // The URL asked for in the override is not what gets loaded; the FAQ address is loaded
        // again.
        assertEquals(BASE + "h5/faq.html", shadowOf(web).getLastLoadedUrl());

        tap(help.findViewById(R.id.layoutcustomerservice));
        MessagDialogNew dialog = (MessagDialogNew) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("400-123-4567"));
        tap(dialog.getBtn_confirm()); // the left one cancels
        assertFalse(dialog.isShowing());
        tap(help.findViewById(R.id.layoutcustomerservice));
        dialog = (MessagDialogNew) ShadowDialog.getLatestDialog();
        tap(dialog.getBtn_cancel()); // the right one calls
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is dialled without its dashes.
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void feedbackIsSentFromItsPageWhoseEndLeadsHome() throws Exception {
        configure();
        WebviewActivity feedback = start(WebviewActivity.class, web("isfeedbackurl"));
        assertEquals("意见反馈", text(feedback.getWindow().getDecorView(), R.id.top_bar_titlemiddle));
        WebView web = (WebView) feedback.findViewById(R.id.webview);
        assertEquals(BASE + "h5/feedback.html", loaded(web));
        js(web, open(web), "methodFeedBack");
        // The bridge call alone moves the WebView on to the page that confirms the feedback was
        // sent.
        assertEquals(BASE + "h5/feedbackDone.html", shadowOf(web).getLastLoadedUrl());
        js(web, open(web), "methodToHome");
        Intent home = shadowOf(feedback).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        // This page's way home carries loginkey 252, while the specials' methodToMine below
        // carries 253.
        assertEquals(252, home.getIntExtra("loginkey", 0));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void partnershipLoadsItsPageAndItsButtonOpensTheHelpCentre() throws Exception {
        configure();
        // Logging in before the start keeps this screen from asking for a login first.
        login("13800000001");
        WebviewActivity partner = start(WebviewActivity.class, web("isjumpfrompartnership"));
        assertEquals("加盟合作", text(partner.getWindow().getDecorView(), R.id.top_bar_titlemiddle));
        // The code asks the coupon rules' address for this page.
        assertEquals(BASE + "h5/couponRule.html", loaded((WebView) partner.findViewById(R.id.webview)));
        assertEquals("客服电话", text(partner.getWindow().getDecorView(), R.id.buttonRight));
        tap(partner.findViewById(R.id.buttonRight));
        startNext(partner, HelpCenterActivity.class);
    }

    @Test
    public void theWalletAsksForLoginThenShowsTheCustomersCards() throws Exception {
        configure();
        WebviewActivity wallet = start(WebviewActivity.class, web("isjumpfromwallet"));
        waitUntil("the login to be asked", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(wallet).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The same flag 257 is posted in EventLogin below, and that event is what makes the wallet
        // load its page.
        assertEquals(257, toLogin.getIntExtra("extra_login_index_flag", 0));

        login("13800000001");
        EventBus.getDefault().post(new EventLogin(257)); // as the finished login tells
        WebView web = (WebView) wallet.findViewById(R.id.webview);
        // The customer id in the query comes from the login above.
        assertEquals(BASE + "h5/wallethome.html?customerId=1001", loaded(web));
        String page = open(web);
        // The backend's page lists the first two cards but not the third.
        assertTrue(page, page.contains("123456789") && page.contains("223456789") && !page.contains("323456789"));
    }

    @Test
    public void theWalletFromCheckoutGoesBackToTheUnpaidOrders() throws Exception {
        configure();
        login("13800000001");
        WebviewActivity wallet = start(WebviewActivity.class, web("isjumpfromwallet_recharge")
                .putExtra("isjumpfrompaymentwallet", "isjumpfrompaymentwallet"));
        WebView web = (WebView) wallet.findViewById(R.id.webview);
        assertEquals(BASE + "h5/walletcard.html?customerId=1001", loaded(web));
        open(web);
        assertEquals("会员卡充值", text(wallet.getWindow().getDecorView(), R.id.top_bar_titlemiddle));
        // The back button hands the order tabs on, so the request for them has to finish first, or
        // the list checked below would be empty.
        settle(); // the order tabs
        tap(wallet.findViewById(R.id.layoutbuttonback));
        Intent orders = shadowOf(wallet).getNextStartedActivity();
        assertEquals(OrderAutoActivity.class.getName(), orders.getComponent().getClassName());
        // The orders screen is opened on state 1, with the tabs passed along.
        assertEquals(1, orders.getIntExtra("minecurstate", 0));
        List<TabsEntity> tabs = orders.getParcelableArrayListExtra("extra_tabsentity");
        assertNotNull(tabs);
        assertFalse(tabs.isEmpty());
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void theSpecialsPageOpensProductsFillsTheCartAndAsksForLogin() throws Exception {
        configure();
        // The session gets parent 2 and shop 201, of which only the shop id goes into the page's
        // address.
        Session.get(app).setShopid("2", "201", true);
        // as the home tab's 特卖 entry opens it
        Intent intent = new Intent(app, CouponWebViewActivity.class).putExtra("extra_webview_flag", 1)
                .putExtra("extra_temai_applink", "");
        CouponWebViewActivity specials = start(CouponWebViewActivity.class, intent);
        assertEquals("特卖", text(specials.getWindow().getDecorView(), R.id.top_bar_titlemiddle));
        WebView web = (WebView) specials.findViewById(R.id.webview);
        // isLogin=0 because nobody has logged in during this test.
        assertEquals(BASE + "h5/special.html?shopId=201&isLogin=0", loaded(web));
        String page = open(web);

        js(web, page, "addToShopCart");
        // Adding to the cart works without a login and puts one p101 in the session's cart.
        assertEquals(1, Session.get(app).getShopCartEntity("p101").getNumber());
        // The count in this screen's own title bar follows the cart.
        assertEquals("1", text(specials.getWindow().getDecorView(), R.id.textviewTotalNumberinwebtemai));

        js(web, page, "methodToProductDetail");
        Intent detail = shadowOf(specials).getNextStartedActivity();
        assertEquals(WebViewShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        ShopGoodsBean product = detail.getParcelableExtra("shopgood_bean");
        assertEquals("p101", product.getProductId());

        js(web, page, "methodToLogin");
        Intent toLogin = shadowOf(specials).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login started from this page carries flag 254, where the wallet's carries 257.
        assertEquals(254, toLogin.getIntExtra("extra_login_index_flag", 0));

        js(web, page, "methodToMine");
        // methodToMine goes home with loginkey 253 and closes the specials screen.
        assertEquals(253, shadowOf(specials).getNextStartedActivity().getIntExtra("loginkey", 0));
        assertTrue(specials.isFinishing());
    }
}
