/*
 * Exercises the return form of a finished order and the after-sale list fed by what the form
 * submits. One test follows the user's path from the finished-orders tab through the confirm
 * dialog to the form. The other two open the form directly with the same extras the row would
 * pass. The checks run in the form's own order: goods selected, quantity bounds, description,
 * name, phone. A form opened after the refund time-out is refused by the backend. The tests assert
 * the backend's recorded services and the list's text.
 */
package com.jallenor.cn.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Data;

import com.jallenor.cn.Session;
import com.jallenor.cn.ui.usercenter.AfterServiceActivity;
import com.jallenor.cn.ui.usercenter.OrderAutoActivity;
import com.mimerel.chiefsteward.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Returning goods of a finished order within the refund time-out, and the after-sale list. */
public class AfterSaleTest extends LoggedInTest {

    /** The form as the order row's 退换货 opens it. */
    private ReturnGoodsActivity form(Data.Order order) {
        // Builds the intent the order row would send, so the form can be tested without going
        // through the list.
        Intent intent = new Intent(app, ReturnGoodsActivity.class);
        intent.putExtra("extra_ordernumber", order.ordersNo);
        // The form receives a fixed creation time here. In the time-out test, the refusal comes
        // from the backend even though this time is given.
        intent.putExtra("extra_creattime", "2020-01-01 10:00:00");
        return start(ReturnGoodsActivity.class, intent);
    }

    private static View row(ReturnGoodsActivity form, int index) {
        // getChildAt reads only laid-out rows, so the index must point to a row that is already on
        // screen.
        return ((ListView) form.findViewById(R.id.tuihuolistview)).getChildAt(index);
    }

    private static void type(ReturnGoodsActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void goodsOfAFinishedOrderAreReturnedAndShowInTheAfterSaleList() throws Exception {
        // Status 3 is the finished state, the only one whose row offers 退换货.
        Data.Order order = seeded(3);
        final OrderAutoActivity finished = orders(Session.get(app).getFinishOrder());
        // The page may not exist yet, and the button appears only once the orders have loaded.
        waitUntil("the finished order", () -> page(finished) != null && findOrNull(page(finished), "退换货") != null);
        tap(find(page(finished), "退换货"));
        // The form starts only after this dialog has been confirmed.
        confirm("确定要申请退换货吗？");
        final ReturnGoodsActivity form = startNext(finished, ReturnGoodsActivity.class);
        final View screen = form.getWindow().getDecorView();
        waitUntil("the goods", () -> texts(screen).contains("有机西兰花"));
        String shown = texts(screen);
        System.out.println("The return form shows:\n" + shown);
        // The form fills in the order number and the delivery contact from the order, so the user
        // does not retype them.
        assertTrue(shown, shown.contains(order.ordersNo) && shown.contains("烟台红富士苹果") && shown.contains("王小明")
                && shown.contains("13800000001"));

        // two apples bought, one returned
        tap(row(form, 0).findViewById(R.id.imageViewSelectItemgood));
        tap(row(form, 0).findViewById(R.id.iv_shopcart_item_removetoshopcartgood));
        assertEquals("1", text(row(form, 0), R.id.itemgoodcount));
        type(form, R.id.et_return_goods_describe, "苹果有磕碰");
        tap(form.findViewById(R.id.tv_return_submit));
        waitUntil("the confirmation", () -> dialog().contains("退货申请已提交，请耐心等待审核！"));
        waitUntil("the form to close", form::isFinishing);
        // Only one service was submitted, so it is at index 0 and carries the description, the
        // name and a single item of p103 with a count of 1.
        Data.Service service = backend.services(PHONE).get(0);
        assertEquals(order.ordersNo, service.ordersNo);
        assertEquals("苹果有磕碰", service.desc);
        assertEquals("王小明", service.name);
        assertEquals(1, service.items.size());
        assertEquals("p103", service.items.get(0).productId);
        assertEquals(1, service.items.get(0).num);

        // the mine tab's 售后服务 row
        final AfterServiceActivity list = start(AfterServiceActivity.class);
        // The list shows the order number only once its rows have loaded.
        waitUntil("the after-sale list", () -> texts(list.getWindow().getDecorView()).contains("订单编号:" + order.ordersNo));
        String rows = texts(list.getWindow().getDecorView());
        System.out.println("The after-sale list shows:\n" + rows);
        assertTrue(rows, rows.contains("审核中") && rows.contains("共1件商品") && rows.contains("¥12.80")
                && rows.contains("烟台红富士苹果"));
    }

    @Test
    public void theFormRefusesWhatItChecks() throws Exception {
        final ReturnGoodsActivity form = form(seeded(3));
        waitUntil("the goods", () -> texts(form.getWindow().getDecorView()).contains("有机西兰花"));
        // The name is cleared up front, so later submits can reach the name check once the earlier
        // checks pass.
        type(form, R.id.tv_return_name, "");
        View submit = form.findViewById(R.id.tv_return_submit);
        tap(submit);
        // With no goods selected, submitting is refused before any field is checked.
        assertTrue(dialog().contains("请选择需退货的商品"));

        // one broccoli bought: the count stays 1
        tap(row(form, 1).findViewById(R.id.imageViewSelectItemgood));
        tap(row(form, 1).findViewById(R.id.iv_shopcart_item_removetoshopcartgood));
        assertEquals("不能再减了", ShadowToast.getTextOfLatestToast());
        tap(row(form, 1).findViewById(R.id.iv_shopcart_item_addtoshopcartgood));
        assertEquals("已超出购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(form, 1), R.id.itemgoodcount));

        // The goods are now selected, so the next refusal is the empty description.
        tap(submit);
        assertTrue(dialog().contains("描述信息不能为空"));
        type(form, R.id.et_return_goods_describe, "不新鲜");
        tap(submit);
        assertTrue(dialog().contains("姓名不能为空"));
        type(form, R.id.tv_return_name, "王小明");
        // The phone is cleared so that the last check, the phone, is the one that refuses.
        type(form, R.id.edit_return_numberpass, "");
        tap(submit);
        assertTrue(dialog().contains("电话不能为空"));
        // Lets any pending request run, showing that no refused submit reached the backend.
        settle();
        assertTrue(backend.services(PHONE).isEmpty());
    }

    @Test
    public void pastTheRefundTimeOutTheButtonGoesAndTheBackendRefuses() throws Exception {
        Data.Order order = seeded(3);
        // Setting the finish time 73 hours in the past puts the order beyond the time-out this
        // test's name refers to.
        order.finishTime = System.currentTimeMillis() - 73 * 3600000L;
        final OrderAutoActivity finished = orders(Session.get(app).getFinishOrder());
        waitUntil("the finished order", () -> page(finished) != null && texts(page(finished)).contains("已完成"));
        // Past the time-out, the row leaves out 退换货 entirely.
        assertNull(findOrNull(page(finished), "退换货"));

        // a form opened before the time-out passed
        final ReturnGoodsActivity form = form(order);
        waitUntil("the refusal", () -> texts(form.getWindow().getDecorView()).contains("已超过退货时限"));
        assertTrue(backend.services(PHONE).isEmpty());

        // and an empty after-sale list
        final AfterServiceActivity list = start(AfterServiceActivity.class);
        // No service was recorded, so the list shows its empty text.
        waitUntil("the empty list", () -> texts(list.getWindow().getDecorView()).contains("您还没有相关订单哦~"));
    }
}
