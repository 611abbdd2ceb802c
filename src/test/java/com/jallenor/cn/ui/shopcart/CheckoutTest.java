/*
 * Robolectric tests of AccountPayActivity, opened either with the extras the cart sends for a
 * group or with the extras the order list sends for an unpaid order. Each test waits for the bill
 * total and picks a delivery slot from a popup wheel where one is needed. It may take a coupon
 * from CouponActivity and then pays with the wallet's password dialog, through WeChat or toward a
 * recharge. Outcomes are read from the next started activity, toasts and the backend's orders,
 * coupons and card balance. They are also read from EventPay messages that an RxBus subscription
 * copies into payEvents.
 */
package com.jallenor.cn.ui.shopcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.Data;

import com.bratavik.wheelview.views.WheelView;
import com.jallenor.cn.event.EventPay;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.ui.WebviewActivity;
import com.jallenor.cn.ui.coupon.CouponActivity;
import com.jallenor.cn.ui.order.OrderStatusActivity;
import com.mimerel.chiefsteward.R;
import com.mimerel.chiefsteward.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Checkout and payment. */
@Config(qualifiers = "w400dp-h1600dp")
public class CheckoutTest extends ShopCartTestBase {

    /**
     * Filled by the RxBus subscriptions in checkout() and unpaidOrder(). JUnit creates a new test
     * instance for each test method, so the list starts empty in every test.
     */
    private final List<Integer> payEvents = new ArrayList<>();

    /** The checkout as the cart opens it for its 管家到家 group (home delivery to 501). */
    private AccountPayActivity checkout() throws Exception {
        // Seeds two 管家到家 goods and one next-day product (p401). The subscription is made before
        // the activity opens so that any pay event it publishes is recorded.
        shopper(PHONE, "p101", 1, "p102", 2, "p401", 1);
        RxBus.getInstance().toObserverable(EventPay.class).subscribe(e -> payEvents.add(e.getMessage()));
        Intent intent = new Intent(app, AccountPayActivity.class);
        intent.putExtra("paymentdeliveries", 1);
        intent.putExtra("cartinfoisbigshopproducttype", "0");
        intent.putExtra("paymentcartinfoisbigshopid", "101");
        intent.putExtra("paymentcartinfoaddressid", "501");
        intent.putExtra("paymentremark", "放门口");
        return open(intent);
    }

    private AccountPayActivity open(Intent intent) throws Exception {
        AccountPayActivity pay = start(AccountPayActivity.class, intent);
        // The bill counts as loaded once textViewTotal has any text.
        waitUntil("the bill", () -> text(pay.getWindow().getDecorView(), R.id.textViewTotal).length() > 0);
        return pay;
    }

    /** Tomorrow, the first slot, in the day and time picker. */
    private void chooseTomorrow(AccountPayActivity pay) throws Exception {
        // Taps the time row, sets the first wheel of the popup it opens (id wv_address_province,
        // as it stands) to index 1 and confirms. The tests then read this as 明天 09:00-10:00.
        tap(pay.findViewById(R.id.layoutDeliveryTime));
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wv_address_province)).setCurrentItem(1);
        picker.findViewById(R.id.textViewconfirm).performClick();
    }

    private static EditText passwordField() {
        // The password dialog is the latest alert dialog, and its first EditText is the password
        // field.
        return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
    }

    /**
     * Searches depth-first in pre-order and returns the first match, which may be the starting
     * view itself. It returns null when no view of the type exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Data.Order lastOrder() {
        // Index 0 of the backend's order list; in these tests it is the newest order, and in
        // unpaidOrder() it is the seeded unpaid pick-up order.
        return backend.orders(PHONE).get(0);
    }

    @Test
    public void theOrderIsPlacedWithTimeCouponAndRemarkAndPaidFromTheWallet() throws Exception {
        AccountPayActivity pay = checkout();
        View root = pay.getWindow().getDecorView();
        assertShows(root, "确认订单", "收货地址", "王小明 先生 13800000001", "朝阳区朝阳门朝阳门外大街1号院2单元301",
                "智利车厘子", "x1", "新西兰奇异果", "x2", "放门口", "会员卡支付", "商品金额", "¥79.70", "合计:¥79.70");
        chooseTomorrow(pay);
        // The confirmed wheel position shows as day and slot in textViewDeliveryTime.
        assertEquals("明天 09:00-10:00", text(root, R.id.textViewDeliveryTime));

        tap(pay.findViewById(R.id.layoutCoupon));
        CouponActivity coupons = startNext(pay, CouponActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.refreshlistviewcoupon);
        waitUntil("the coupons", () -> list.getChildCount() > 0);
        View coupon = row(list, "满50元使用");
        // Choosing a coupon finishes CouponActivity and hands the choice back to the checkout.
        list.performItemClick(coupon, list.getPositionForView(coupon), 0);
        assertTrue(coupons.isFinishing());
        // The 满50元使用 coupon takes 10 off: 79.70 − 10 = 69.70.
        waitUntil("the bill with the coupon", () -> texts(root).contains("合计:¥69.70"));
        assertEquals("-¥10", text(root, R.id.textViewCoupon));

        tap(pay.findViewById(R.id.textViewPay));
        waitUntil("the wallet's password", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertShows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "大管家金卡 123456789");
        passwordField().setText("888888");
        // Entering the password is enough to submit, with no confirm tap.
        waitUntil("the order's status", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent status = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertTrue(status.getBooleanExtra("extra_order_ispaysuccess", false));
        // One EventPay with message 283 is published for a successful payment.
        assertEquals(List.of(283), payEvents);

        Data.Order order = backend.order(status.getStringExtra("extra_orderid"));
        assertEquals(2, order.status);
        assertEquals("放门口", order.remark);
        assertEquals("明天", order.deliveryDate);
        assertEquals("09:00-10:00", order.deliveryTime);
        // Only the two 管家到家 goods are in the order; p401 belongs to the other group and stays in
        // the local cart.
        assertEquals(2, order.items.size());
        assertEquals(0, order.finalAmount.compareTo(new BigDecimal("69.70")));
        assertTrue(backend.coupons(PHONE).get(0).used);
        // The card starts at 500, as the next test shows, and 500 − 69.70 = 430.30.
        assertEquals(0, backend.card("123456789").balance.compareTo(new BigDecimal("430.30")));
        // The ordered goods leave the cart; the next-day goods stay.
        assertEquals(0, localNumber("p101") + localNumber("p102"));
        assertEquals(1, localNumber("p401"));
    }

    @Test
    public void withoutATimeNothingIsPlacedAndAWrongPasswordIsRefused() throws Exception {
        AccountPayActivity pay = checkout();
        tap(pay.findViewById(R.id.textViewPay));
        assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());
        // The two orders are those the backend already held, so nothing was placed without a time.
        assertEquals(2, backend.orders(PHONE).size());
        // the shown picker takes focus, so back or a touch outside closes it
        tap(pay.findViewById(R.id.layoutDeliveryTime));
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) picker.getContentView().getRootView().getLayoutParams();
        // A zero FLAG_NOT_FOCUSABLE bit in the picker window's flags means the window can take
        // focus.
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        picker.getContentView().findViewById(R.id.textViewcancel).performClick();

        chooseTomorrow(pay);
        tap(pay.findViewById(R.id.textViewPay));
        waitUntil("the wallet's password", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Dialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password is refused by toast. The order has still been placed, with status 1 and
        // unpaid, and the card stays at 500.
        passwordField().setText("123456");
        waitUntil("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lastOrder().status);
        assertEquals(0, backend.card("123456789").balance.compareTo(new BigDecimal("500")));
        assertNull(shadowOf(pay).getNextStartedActivity());

        // The order is placed: another tap only pays it.
        tap(pay.findViewById(R.id.textViewPay));
        // Waiting for a dialog other than the first ensures the password goes into the new dialog.
        waitUntil("the password again", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        passwordField().setText("888888");
        waitUntil("the order's status", () -> shadowOf(pay).peekNextStartedActivity() != null);
        // Three orders rather than four means the second tap paid the order placed earlier instead
        // of placing another.
        assertEquals(3, backend.orders(PHONE).size());
        assertEquals(2, lastOrder().status);
    }

    @Test
    public void weChatPayIsCancelledAndTheOrderStaysUnpaid() throws Exception {
        AccountPayActivity pay = checkout();
        chooseTomorrow(pay);
        ListView payTypes = (ListView) pay.findViewById(R.id.listViewPayType);
        // The tap goes to the row's inner layout, the part that reacts to the choice.
        tap(row(payTypes, "微信支付").findViewById(R.id.layoutcontentciew));
        tap(pay.findViewById(R.id.textViewPay));
        waitUntil("WeChat", () -> shadowOf(pay).peekNextStartedActivity() != null);
        // The intent the checkout started is handed to WXPayEntryActivity. After settle(), the
        // checkout has started the order status page with the place-success flag, the order is
        // still unpaid, and no pay event was published.
        start(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
        settle();
        Intent status = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertTrue(status.getBooleanExtra("extra_order_isplacesuccess", false));
        assertEquals(1, backend.order(status.getStringExtra("extra_orderid")).status);
        assertTrue(payEvents.isEmpty());
    }

    /** The unpaid pick-up order (p401) as the order list's 去付款 opens it. */
    private AccountPayActivity unpaidOrder() throws Exception {
        // shopper() with no items leaves the local cart empty. The order number comes from the
        // backend's order at index 0, and the flag value 1 selects the order-list path.
        shopper(PHONE);
        RxBus.getInstance().toObserverable(EventPay.class).subscribe(e -> payEvents.add(e.getMessage()));
        Intent intent = new Intent(app, AccountPayActivity.class);
        intent.putExtra("extra_isjumpfromorderadapter", 1);
        intent.putExtra("extra_isjumpfromorderadapterno", lastOrder().ordersNo);
        return open(intent);
    }

    @Test
    public void anUnpaidOrderFromTheOrderListIsPaidHere() throws Exception {
        String ordersNo = lastOrder().ordersNo;
        AccountPayActivity pay = unpaidOrder();
        View root = pay.getWindow().getDecorView();
        assertShows(root, "订单支付", "自提门店", "朝阳门店", "东北大米", "x1", "会员卡支付", "合计:¥39.90", "去支付");
        // A pick-up order has no delivery time row to show.
        assertTrue(!pay.findViewById(R.id.layoutDeliveryTime).isShown());
        tap(pay.findViewById(R.id.textViewPay));
        waitUntil("the wallet's password", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        passwordField().setText("888888");
        waitUntil("the order's status", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent status = shadowOf(pay).getNextStartedActivity();
        assertEquals(ordersNo, status.getStringExtra("extra_orderid"));
        assertTrue(status.getBooleanExtra("extra_order_ispaysuccess", false));
        assertEquals(List.of(283), payEvents);
        assertEquals(2, backend.order(ordersNo).status);
        // 500 − 39.90 = 460.10.
        assertEquals(0, backend.card("123456789").balance.compareTo(new BigDecimal("460.10")));

        // Paid, it has no bill to pay any more.
        AccountPayActivity again = start(AccountPayActivity.class, new Intent(pay.getIntent()));
        waitUntil("the refusal", () -> texts(again.getWindow().getDecorView()).contains("该订单无需支付"));
    }

    @Test
    public void aWalletShortOfMoneyOpensTheRecharge() throws Exception {
        AccountPayActivity pay = unpaidOrder();
        // The balance is cut to 1 after the bill has loaded and before the pay tap.
        backend.card("123456789").balance = BigDecimal.ONE;
        tap(pay.findViewById(R.id.textViewPay));
        waitUntil("the wallet page", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent wallet = shadowOf(pay).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("isjumpfromwallet_recharge", wallet.getStringExtra("webviewrequestFlag"));
        assertEquals("会员卡余额不足", ShadowToast.getTextOfLatestToast());
        // The checkout finishes itself after starting the recharge page, and the order stays
        // unpaid with status 1.
        assertTrue(pay.isFinishing());
        assertEquals(1, lastOrder().status);
    }
}
