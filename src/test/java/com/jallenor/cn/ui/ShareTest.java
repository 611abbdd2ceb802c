/*
 * Shares from an order's screen and from the list of finished orders. ShareAction's static chosen
 * platform and errCode decide which platform answers and with what code. They are set back before
 * and after each test, so one test's answer can't reach the next. A platform answers by an intent
 * the sharing screen starts; the test starts it as the callback screen, which should finish at
 * once. A toast then tells the outcome.
 */
package com.jallenor.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.jallenor.cn.ui.order.OrderStatusActivity;
import com.jallenor.cn.ui.usercenter.OrderAutoActivity;
import com.jallenor.cn.views.ShareDialog;
import com.mimerel.chiefsteward.R;
import com.mimerel.chiefsteward.WBShareActivity;
import com.mimerel.chiefsteward.wxapi.WXEntryActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

/** Sharing an order's red packet or a product; the platforms answer through the callback screens. */
public class ShareTest extends ScreenTest {

    private static final String PHONE = "13800000001";

    /**
     * Runs both before and after each test, so every test starts with no chosen platform and code
     * 0.
     */
    @Before
    @After
    public void answerAsShared() {
        ShareAction.chosen = null;
        ShareAction.errCode = 0;
    }

    /**
     * The customer's first order in the given state; the test fails if there is none.
     */
    private String order(int status) {
        for (Data.Order o : backend.orders(PHONE)) {
            if (o.status == status) {
                return o.ordersNo;
            }
        }
        throw new AssertionError("no order in state " + status);
    }

    /** The order's screen as a finished payment opens it, with its share dialog. */
    private OrderStatusActivity paid(String ordersNo) throws Exception {
        // configure waits for the device's token in P_token, which login then replaces with the
        // customer's, so the order matters.
        configure();
        login(PHONE);
        Intent intent = new Intent(app, OrderStatusActivity.class).putExtra("extra_orderid", ordersNo)
                .putExtra("extra_order_ispaysuccess", true);
        return start(OrderStatusActivity.class, intent);
    }

    private ShareDialog shareDialog() {
        // Looks through all shown dialogs, since the latest dialog may be another one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ShareDialog && dialog.isShowing()) {
                return (ShareDialog) dialog;
            }
        }
        return null;
    }

    /** The platform's app comes back to the app through the given callback screen. */
    private void answeredThrough(Activity sharing, Class<? extends Activity> screen) throws Exception {
        // The platform's answer is started asynchronously, so this waits for its intent.
        waitUntil("the platform", () -> shadowOf(sharing).peekNextStartedActivity() != null);
        Activity callback = startNext(sharing, screen);
        assertTrue(callback.isFinishing());
    }

    @Test
    public void aPaidOrdersRedPacketIsSharedToWeChat() throws Exception {
        OrderStatusActivity status = paid(order(3));
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        ShareDialog dialog = shareDialog();
        tap(dialog.findViewById(R.id.textviewbuttonshare));
        answeredThrough(status, WXEntryActivity.class);
        // A successful share closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderOfTheListIsSharedToWeibo() throws Exception {
        configure();
        login(PHONE);
        // as the mine tab opens the finished orders
        OrderAutoActivity orders = start(OrderAutoActivity.class,
                new Intent(app, OrderAutoActivity.class).putExtra("minecurstate", 3));
        // The order's buttons arrive with the list's HTTP answer.
        waitUntil("the order's buttons", () -> findOrNull(orders.getWindow().getDecorView(), "分享红包") != null);
        tap(find(orders.getWindow().getDecorView(), "分享红包"));
        answeredThrough(orders, WBShareActivity.class);
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachAnswerOfThePlatformsIsTold() throws Exception {
        String ordersNo = order(3);
        // Each case gives a platform, the code it answers with, and the toast expected for it.
        Object[][] cases = {{SHARE_MEDIA.WEIXIN_FAVORITE, 0, "收藏成功"}, {SHARE_MEDIA.WEIXIN, -2, "分享取消"},
                {SHARE_MEDIA.WEIXIN_CIRCLE, -1, "分享失败"}, {SHARE_MEDIA.QQ, 0, "分享成功"}};
        for (Object[] c : cases) {
            ShareAction.chosen = (SHARE_MEDIA) c[0];
            ShareAction.errCode = (Integer) c[1];
            // Each case opens a new order screen with its own dialog.
            OrderStatusActivity status = paid(ordersNo);
            tap(shareDialog().findViewById(R.id.textviewbuttonshare));
            if (c[0] == SHARE_MEDIA.QQ) { // QQ answers the sharing screen itself
                waitUntil("the answer", () -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            } else {
                answeredThrough(status, WXEntryActivity.class);
            }
            // On failure, the message names the platform.
            assertEquals(c[0].toString(), c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anUnpaidOrdersRedPacketIsRefusedAndTheDialogCloses() throws Exception {
        OrderStatusActivity status = paid(order(1));
        ShareDialog dialog = shareDialog();
        tap(dialog.findViewById(R.id.textviewbuttonshare));
        waitUntil("the refusal", () -> "订单支付后才能分享红包".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the dialog open; the cancel button closes it, and no platform is
        // started.
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.imagesharecacel));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(status).getNextStartedActivity());
    }
}
