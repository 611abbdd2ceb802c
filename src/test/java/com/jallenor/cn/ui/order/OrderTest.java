/*
 * Covers the order list for each state and the all-orders list, the buttons on each row, and the
 * order screen with its timeline and detail. Every test starts from the orders that LoggedInTest's
 * backend seeds for PHONE and picks one by status. An order moves from 1 (unpaid) to 2 (paid)
 * through the checkout, and to 3 when received. Cancelling moves it to 4, and deleting removes it.
 * After each action, the test checks both the backend's order and the reloaded tab. The last test
 * covers refusals: a stale order, and an expired token that ends the session.
 */
package com.jallenor.cn.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Data;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.ui.shopcart.AccountPayActivity;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.jallenor.cn.ui.usercenter.OrderAutoActivity;
import com.mimerel.chiefsteward.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The orders of each state, an order's detail and timeline, and its buttons. */
public class OrderTest extends LoggedInTest {

    /** All orders, as the mine tab's 全部订单 opens them (no state). */
    private OrderAutoActivity allOrders() {
        // An empty bundle gives the screen extras without minecurstate, which it treats as all
        // orders.
        Intent all = new Intent(app, OrderAutoActivity.class);
        all.putExtras(new Bundle());
        return start(OrderAutoActivity.class, all);
    }

    @Test
    public void anUnpaidOrderIsPaidAgainThroughTheCheckoutAndThenReceived() throws Exception {
        // Status 1 is the unpaid state, whose row shows 去付款.
        Data.Order order = seeded(1);
        Session session = Session.get(app);
        final OrderAutoActivity unpaid = orders(session.getUnpaidOrder());
        waitUntil("the unpaid order", () -> page(unpaid) != null && findOrNull(page(unpaid), "去付款") != null);
        String row = texts(page(unpaid));
        System.out.println("The unpaid tab shows:\n" + row);
        assertTrue(row, row.contains("待付款") && row.contains("¥39.90") && row.contains("共1件商品"));

        tap(find(page(unpaid), "去付款"));
        final AccountPayActivity pay = startNext(unpaid, AccountPayActivity.class);
        // The bill's total loads asynchronously, so the pay button is tapped only once it shows
        // 39.90.
        waitUntil("the bill", () -> text(pay.getWindow().getDecorView(), R.id.textViewTotal).contains("39.90"));
        tap(pay.findViewById(R.id.textViewPay));
        waitUntil("the password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Dialog password = ShadowAlertDialog.getLatestAlertDialog();
        // No button is tapped after the password is typed; the test expects the full password
        // entry alone to submit the payment.
        editText(password.getWindow().getDecorView()).setText("888888");
        waitUntil("the paid order", () -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(OrderStatusActivity.class.getName(), shadowOf(pay).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(2, backend.order(order.ordersNo).status);
        // compareTo ignores BigDecimal's scale, so 460.10 matches however many decimals the
        // balance holds; the card's balance has gone down by the 39.90 paid.
        assertEquals(0, new BigDecimal("460.10").compareTo(backend.card("123456789").balance));
        // The paid order leaves the unpaid tab once the tab reloads, so the tab ends up empty.
        waitUntil("the unpaid tab to reload", () -> texts(page(unpaid)).contains("您还没有相关订单哦~"));

        final OrderAutoActivity toReceive = orders(session.getUndeliveryOrder());
        waitUntil("the order to receive", () -> page(toReceive) != null && findOrNull(page(toReceive), "确认收货") != null);
        assertTrue(texts(page(toReceive)).contains("待收货"));
        tap(find(page(toReceive), "确认收货"));
        confirm("确认已收到商品吗？");
        waitUntil("the received order to leave the tab", () -> texts(page(toReceive)).contains("您还没有相关订单哦~"));
        // Confirming receipt moves the order to status 3.
        assertEquals(3, backend.order(order.ordersNo).status);
    }

    @Test
    public void cancelAndDeleteButtonsChangeTheOrderOnTheBackendAndTheList() throws Exception {
        Data.Order order = seeded(1);
        final OrderAutoActivity unpaid = orders(Session.get(app).getUnpaidOrder());
        waitUntil("the unpaid order", () -> page(unpaid) != null && findOrNull(page(unpaid), "取消订单") != null);
        tap(find(page(unpaid), "取消订单"));
        // the dialog's 取消 keeps the order
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertEquals(1, backend.order(order.ordersNo).status);
        tap(find(page(unpaid), "取消订单"));
        confirm("确定要取消该订单吗？");
        waitUntil("the cancelled order to leave the tab", () -> texts(page(unpaid)).contains("您还没有相关订单哦~"));
        // Cancelling sets status 4, and the order leaves the unpaid tab.
        assertEquals(4, backend.order(order.ordersNo).status);

        final OrderAutoActivity list = allOrders();
        waitUntil("all orders", () -> page(list) != null && texts(page(list)).contains("已取消"));
        String rows = texts(page(list));
        // The cancelled order is listed before the finished one.
        assertTrue(rows, rows.contains("已完成") && rows.indexOf("已取消") < rows.indexOf("已完成"));
        tap(find(page(list), "删除订单"));
        confirm("确定要删除该订单吗？");
        waitUntil("the deleted order to leave the list", () -> !texts(page(list)).contains("已取消"));
        // Deleting removes the order from the backend entirely, so the lookup returns null.
        assertEquals(null, backend.order(order.ordersNo));
    }

    @Test
    public void anOrderOpensOnItsTimelineAndItsDetail() throws Exception {
        Data.Order order = seeded(3);
        final OrderAutoActivity list = allOrders();
        waitUntil("all orders", () -> page(list) != null && texts(page(list)).contains("已完成"));
        ListView rows = ((PullToRefreshListView) page(list).findViewById(R.id.refreshlistvieworderfragment)).getRefreshableView();
        // the pull header is row 0; the finished order is the second
        rows.performItemClick(null, 2, 2);
        final OrderStatusActivity status = startNext(list, OrderStatusActivity.class);
        final View screen = status.getWindow().getDecorView();
        // The timeline is listed newest first: receipt, then payment, then submission.
        waitUntil("the timeline", () -> texts(screen).contains("已确认收货"));
        String timeline = texts(screen);
        System.out.println("The timeline shows:\n" + timeline);
        assertTrue(timeline, timeline.indexOf("已确认收货") < timeline.indexOf("支付成功")
                && timeline.indexOf("支付成功") < timeline.indexOf("订单已提交"));
        // a pull that brings back an empty timeline ends too
        backend.order(order.ordersNo).timeline.clear();
        final PullToRefreshListView pull = (PullToRefreshListView) status.findViewById(R.id.refreshlistvieworderstate);
        // The pull reloads the cleared timeline; the wait below checks that the refresh ends even
        // though nothing comes back.
        pull(pull, false);
        waitUntil("the pull to end", () -> !pull.isRefreshing());
        assertFalse(texts(screen).contains("已确认收货"));

        tap(status.findViewById(R.id.textView_orderdetail));
        // The detail replaces the timeline on the same screen, so the screen's text is read again.
        waitUntil("the detail", () -> texts(screen).contains(order.ordersNo));
        String detail = texts(screen);
        System.out.println("The detail shows:\n" + detail);
        for (String shown : new String[]{order.checkCode, "朝阳门店", "会员卡支付", "送货上门", "收货地址:", "王小明",
                "烟台红富士苹果", "有机西兰花", "配送费", "¥37.10"}) {
            assertTrue(shown + " in:\n" + detail, detail.contains(shown));
        }
        // Once the detail shows, the timeline's entries are no longer on screen.
        assertTrue(!detail.contains("已确认收货"));
    }

    @Test
    public void aStaleButtonIsRefusedAndAnExpiredLoginLeadsToTheLogin() throws Exception {
        // The order is taken straight from the backend's data, so changing its status below
        // changes what the backend will answer.
        Data.Order order = seeded(1);
        final OrderAutoActivity unpaid = orders(Session.get(app).getUnpaidOrder());
        waitUntil("the unpaid order", () -> page(unpaid) != null && findOrNull(page(unpaid), "取消订单") != null);
        // cancelled meanwhile on another device
        order.status = 4;
        tap(find(page(unpaid), "取消订单"));
        confirm("确定要取消该订单吗？");
        // The backend refuses to cancel an order that is no longer unpaid, and the list shows its
        // message as a toast.
        waitUntil("the refusal", () -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));

        // Every later request carries this stored token, which the backend does not accept.
        PreferenceManager.getInstance().saveData("P_token", "expired");
        OrderAutoActivity again = orders(Session.get(app).getUnpaidOrder());
        waitUntil("the login", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login opened on an expired token carries index flag 257, and the session is logged
        // out.
        assertEquals(257, login.getIntExtra("extra_login_index_flag", 0));
        assertFalse(Session.get(app).isLogin());
    }

    /**
     * Searches depth-first and returns the first EditText found under view, or null when there is
     * none; the password dialog's field is found this way, with no id needed.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
