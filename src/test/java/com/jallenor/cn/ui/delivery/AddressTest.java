/*
 * Exercises the receipt-address screens against the backend: each test logs in with PHONE, drives
 * the list or the add form by typing, ticking check boxes and tapping, then checks what the
 * backend keeps for that phone and what the list shows. Finished forms hand their result back
 * through returnTo before the list is read again. The helpers list, rowsOf and firstRow reach the
 * address rows once they have loaded; type and save fill a field and submit the form. The tests
 * expect PHONE to start with one saved address, that of 王小明.
 */
package com.jallenor.cn.ui.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bratavik.wheelview.views.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.cn.Session;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.jallenor.cn.ui.usercenter.ReceiptAddressActivty;
import com.mimerel.chiefsteward.R;

import backend.Data;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The receipt addresses, listed, added, changed and deleted, each kept by the backend. */
public class AddressTest extends DeliveryBase {

    /**
     * Both login and backend.addresses use this number, so the addresses checked are the ones the
     * logged-in screens wrote.
     */
    private static final String PHONE = "13800000001";

    /**
     * Logs in first and then starts the list, returning it only once the seeded 王小明 row appears
     * among the joined row texts, so callers can tap rows at once.
     */
    private ReceiptAddressActivty list() throws Exception {
        laterRun();
        login(PHONE);
        final ReceiptAddressActivty receipt = start(ReceiptAddressActivty.class);
        waitUntil("the addresses", () -> rows(rowsOf(receipt)).contains("王小明"));
        return receipt;
    }

    /**
     * The pull-to-refresh wrapper holds the real ListView; that inner view carries the adapter and
     * the header views that firstRow has to skip.
     */
    private static ListView rowsOf(ReceiptAddressActivty receipt) {
        return ((PullToRefreshListView) receipt.findViewById(R.id.receiptaddresslistview)).getRefreshableView();
    }

    /** The first address row as the list lays it out. */
    private View firstRow(ReceiptAddressActivty receipt) throws Exception {
        final ListView rows = rowsOf(receipt);
        // Header views are children too, so a real row exists only when the child count exceeds
        // the header count; the first row is the child right after the headers.
        waitUntil("the rows laid out", () -> rows.getChildCount() > rows.getHeaderViewsCount());
        return rows.getChildAt(rows.getHeaderViewsCount());
    }

    private static void type(AddAddressActivity add, int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    /**
     * The top bar's right button is the form's save; each call submits the form as it stands at
     * that moment.
     */
    private void save(AddAddressActivity add) {
        tap(add.findViewById(R.id.buttonRight));
    }

    /**
     * Adds a second address, with its city taken from the wheel and its place from those near the
     * device, and checks the record the backend keeps.
     */
    @Test
    public void anAddressIsAddedWithItsCityAndAPlaceNearTheDevice() throws Exception {
        ReceiptAddressActivty receipt = list();
        tap(receipt.findViewById(R.id.textViewAdd));
        final AddAddressActivity add = startNext(receipt, AddAddressActivity.class);
        assertEquals("添加地址", text(add, R.id.top_bar_titlemiddle));
        type(add, R.id.et_add_address_name, "赵六");
        type(add, R.id.et_add_address_phone, "13700000006");
        ((CheckBox) add.findViewById(R.id.checkboxtagMan)).setChecked(true);
        tap(add.findViewById(R.id.et_add_address_city));
        waitUntil("the city wheel", () -> add.findViewById(R.id.llt_max).isShown());
        ((WheelView) add.findViewById(R.id.wv_address_province)).setCurrentItem(1);
        tap(add.findViewById(R.id.textViewconfirm));
        assertEquals("上海市", text(add, R.id.et_add_address_city));

        // the city where the device was located: the map and the places near it
        tap(add.findViewById(R.id.et_add_address_district));
        final LocationFragmentActivity picker = startNext(add, LocationFragmentActivity.class);
        final ListView near = picker.findViewById(R.id.lv);
        // The adapter is set only after the places arrive, so both null and empty are waited out
        // before the first place is tapped.
        waitUntil("the places near the device", () -> near.getAdapter() != null && near.getAdapter().getCount() > 0);
        tapItem(near, 0);
        // The picked place reaches the district field only through the result that returnTo hands
        // to the form.
        returnTo(add, picker);
        assertEquals("东方明珠广播电视塔", text(add, R.id.et_add_address_district));
        type(add, R.id.et_add_address_address, "3号楼1201");
        save(add);
        waitUntil("the save", () -> add.isFinishing());

        List<Data.Address> kept = backend.addresses(PHONE);
        // The seeded address plus the new one; the new record is appended at index 1.
        assertEquals(2, kept.size());
        Data.Address a = kept.get(1);
        // All the fields are joined into one string so that a single assertion reports every
        // mismatch. Sex is 0 for the man box and city is 2 for 上海市. The place name is kept in
        // flagContractor, and the coordinates equal the default device location that DeliveryBase
        // restores.
        assertEquals("赵六 13700000006 0 2 上海市 东方明珠广播电视塔 3号楼1201 31.245414 121.506379",
                a.consignee + " " + a.mobilePhone + " " + a.sex + " " + a.city + " " + a.cityName + " "
                        + a.flagContractor + " " + a.address + " " + a.latitude + " " + a.longitude);
        returnTo(receipt, add);
        // A row joins consignee, phone and place plus detail with newlines.
        waitUntil("the new address", () -> rows(rowsOf(receipt)).contains("赵六\n13700000006\n东方明珠广播电视塔 3号楼1201"));
    }

    /**
     * Edits the seeded address's detail in place, then deletes it, leaving the account with no
     * address.
     */
    @Test
    public void anAddressIsChangedAndDeleted() throws Exception {
        ReceiptAddressActivty receipt = list();
        tap(firstRow(receipt).findViewById(R.id.layoutrightcontent));
        final AddAddressActivity edit = startNext(receipt, AddAddressActivity.class);
        assertEquals("修改地址", text(edit, R.id.top_bar_titlemiddle));
        waitUntil("the city of the address", () -> "北京市".equals(text(edit, R.id.et_add_address_city)));
        // The man box reads true and the district holds the place name, both loaded from the
        // seeded address.
        assertEquals("王小明 13800000001 true 朝阳区朝阳门 朝阳门外大街1号院2单元301",
                text(edit, R.id.et_add_address_name) + " " + text(edit, R.id.et_add_address_phone) + " "
                        + ((CheckBox) edit.findViewById(R.id.checkboxtagMan)).isChecked() + " "
                        + text(edit, R.id.et_add_address_district) + " " + text(edit, R.id.et_add_address_address));
        type(edit, R.id.et_add_address_address, "朝阳门外大街1号院2单元302");
        save(edit);
        waitUntil("the change", () -> edit.isFinishing());
        // The change keeps the address at index 0, so it updates the record instead of adding one.
        assertEquals("朝阳门外大街1号院2单元302", backend.addresses(PHONE).get(0).address);
        returnTo(receipt, edit);
        waitUntil("the changed address", () -> rows(rowsOf(receipt)).contains("单元302"));

        tap(firstRow(receipt).findViewById(R.id.layoutrightcontent));
        final AddAddressActivity delete = startNext(receipt, AddAddressActivity.class);
        tap(delete.findViewById(R.id.textViewDeleteAddress));
        assertTrue(dialog().contains("确定删除该地址吗?"));
        // On this dialog the button with id btn_cancel is the one that goes on with the delete, as
        // the finish and the emptied backend list then show.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        waitUntil("the delete", () -> delete.isFinishing());
        assertTrue(backend.addresses(PHONE).isEmpty());
        returnTo(receipt, delete);
        waitUntil("the empty list", () -> screen(receipt).contains("暂无地址，请添加地址"));
    }

    @Test
    public void theFormRefusesEachEmptyOrWrongFieldItChecks() throws Exception {
        laterRun();
        login(PHONE);
        // The form is started directly, not from the list, with result__editoradd_address set to
        // 0.
        final AddAddressActivity add = start(AddAddressActivity.class, new Intent(app, AddAddressActivity.class)
                .putExtra("result__editoradd_address", 0));
        // Each step pairs an input with the message the save must then show. The checks fire in
        // order, so each step fixes the field the previous step complained about: an empty name,
        // then an empty phone, a ten-digit phone, an eleven-digit phone beginning with 12, a
        // missing sex, and finally a missing city.
        String[][] steps = {
                {"", "联系人不能为空"},
                {"name", "电话格式不对"},
                {"1380000001", "电话格式不对"},
                {"12000000001", "请输入有效手机号"},
                {"13800000009", "请选择性别"},
                {"sex", "城市不能为空"},
        };
        for (String[] step : steps) {
            // "name" and "sex" are markers: one fills the name, the other ticks the woman box. Any
            // other non-empty input goes into the phone field, and the empty first step changes
            // nothing.
            if (step[0].equals("name")) {
                type(add, R.id.et_add_address_name, "钱七");
            } else if (step[0].equals("sex")) {
                ((CheckBox) add.findViewById(R.id.checkboxtagWoMan)).setChecked(true);
            } else if (!step[0].isEmpty()) {
                type(add, R.id.et_add_address_phone, step[0]);
            }
            save(add);
            // The expected message doubles as the assertion text, so a failure names its step.
            assertTrue(step[1], dialog().contains(step[1]));
        }
        // the place is picked for a city only
        tap(add.findViewById(R.id.et_add_address_district));
        // Before a city is chosen, tapping the district gives a prompt instead of opening the
        // picker.
        assertTrue(dialog().contains("请选择所在城市"));
        tap(add.findViewById(R.id.et_add_address_city));
        waitUntil("the city wheel", () -> add.findViewById(R.id.llt_max).isShown());
        tap(add.findViewById(R.id.textViewconfirm));
        save(add);
        // With a city but no place, the save now stops at the district.
        assertTrue(dialog().contains("地区不能为空"));
        tap(add.findViewById(R.id.et_add_address_district));
        final LocationFragmentActivity picker = startNext(add, LocationFragmentActivity.class);
        EditText box = picker.findViewById(R.id.user_center_common_search_et);
        box.setText("西单");
        waitUntil("the place", () -> screen(picker).contains("西单大悦城"));
        // The search results and the nearby list share ids across fragments, so shown picks the
        // visible one.
        tapItem((ListView) shown(picker, R.id.listViewpoiinlocation), 0);
        returnTo(add, picker);
        save(add);
        assertTrue(dialog().contains("详细地址不能为空"));
        type(add, R.id.et_add_address_address, "5层");

        // logged out, the save asks for the login and sends nothing
        Session.get(app).setLogin(false);
        save(add);
        // With the login flag off, the save starts the login screen instead of finishing.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        Session.get(app).setLogin(true);
        save(add);
        waitUntil("the save", () -> add.isFinishing());
        // Index 1 is this new address, after the seeded one; the place name searched is kept in
        // flagContractor.
        assertEquals("西单大悦城", backend.addresses(PHONE).get(1).flagContractor);
    }
}
