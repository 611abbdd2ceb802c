/*
 * Exercises locating the device, searching places by city and picking one across
 * PoiSearchActivity, LocationFragmentActivity, the store lists and the one-wheel city dialog. The
 * device position is the static LocationClient fields that DeliveryBase sets: the Oriental Pearl
 * in Shanghai by default, or Tiananmen after atTiananmen. A name searched in a city where it is
 * not found is refused, as the search tests show. Tests type through search, which presses the
 * keyboard's search key, and carry each pick back with returnTo before checking the shop id, the
 * title or the saved address.
 */
package com.jallenor.cn.ui.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.bratavik.wheelview.views.WheelView;
import com.google.gson.Gson;
import com.jallenor.cn.Session;
import com.jallenor.cn.response.CityEntity;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.views.CustomOneDialog;
import com.mimerel.chiefsteward.R;

import backend.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Locating, searching places in a city and picking one. */
public class LocationTest extends DeliveryBase {

    /** Types into a search box and presses the keyboard's search key. */
    private static void search(EditText box, String keyword) {
        box.requestFocus();
        // Robolectric's activity answers its current focus only as set here
        shadowOf((Activity) box.getContext()).setCurrentFocus(box);
        box.setText(keyword);
        // The editor action runs the box's search handler as the key would; the text is set first
        // so the handler reads the keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * On the store list, the city wheel confirmed unturned gives 北京市. The searched 中关村广场 then
     * reorders the stores so that 海淀门店 comes first, and position 1, just after the header, gives
     * shop 102.
     */
    @Test
    public void aPlaceSearchedInAnotherCityBringsItsStores() throws Exception {
        HomeTabActivity home = home();
        login("13800000001");
        DeliveryActivity delivery = openFromTitle();
        tap(delivery.findViewById(R.id.btn_newadd_address_dianpu));
        stores(delivery);
        assertEquals("东方明珠广播电视塔", text(delivery, R.id.textView));
        tap(delivery.findViewById(R.id.layoutdingweidianpu));
        final PoiSearchActivity poi = startNext(delivery, PoiSearchActivity.class);
        assertEquals("上海市", text(poi, R.id.textViewCityName));

        tap(poi.findViewById(R.id.layoutrightcity));
        waitUntil("the city wheel", () -> poi.findViewById(R.id.llt_maxsearchtop).isShown());
        tap(poi.findViewById(R.id.textViewconfirm));
        assertEquals("北京市", text(poi, R.id.textViewCityName));
        search((EditText) poi.findViewById(R.id.user_center_common_search_et), "中关村");
        final ListView places = poi.findViewById(R.id.listViewpoi);
        waitUntil("the places", () -> places.getAdapter().getCount() > 0);
        assertTrue(rows(places), rows(places).startsWith("中关村广场\n北京市海淀区中关村大街"));
        tapItem(places, 0);
        returnTo(delivery, poi);

        assertEquals("中关村广场", text(delivery, R.id.textView));
        final ListView list = stores(delivery);
        waitUntil("the stores near the place", () -> rows(list).matches("(?s)附近的自提点\n.*海淀门店.*朝阳门店.*"));
        tapItem(list, 1);
        returnTo(home, delivery);
        assertEquals("102", Session.get(app).getShopId());
        assertEquals("海淀门店", text(home, R.id.top_bar_titlenew));
    }

    /**
     * The home page loads in Shanghai with shop 201, and only then does the device move to
     * Tiananmen. Relocating finishes the delivery screen, and the resumed home tab re-reads the
     * position, giving 天安门广场 and shop 101.
     */
    @Test
    public void locatingAgainMovesTitleAndShopToWhereTheDeviceIsNow() throws Exception {
        final HomeTabActivity home = home();
        assertEquals("201", Session.get(app).getShopId());
        login("13800000001");
        atTiananmen();
        DeliveryActivity delivery = openFromTitle();
        homeTab.pause().stop();
        tap(delivery.findViewById(R.id.layoutdingwei));
        assertTrue(delivery.isFinishing());
        homeTab.restart().start().resume();
        waitUntil("the place located", () -> "天安门广场".equals(text(home, R.id.top_bar_titlenew)));
        waitUntil("the shop there", () -> "101".equals(Session.get(app).getShopId()));
    }

    /**
     * Near Tiananmen, the unturned city wheel gives 北京市. The saved address takes the searched
     * place's name and coordinates and city 1. Choosing it, the new row at position 1, gives shop
     * 102 and the joined title.
     */
    @Test
    public void aPlaceFoundNearTheDeviceOrByNameBecomesAnAddress() throws Exception {
        atTiananmen();
        HomeTabActivity home = home();
        login("13800000001");
        DeliveryActivity delivery = openFromTitle();
        tap(delivery.findViewById(R.id.textViewAdd));
        final AddAddressActivity add = startNext(delivery, AddAddressActivity.class);
        ((EditText) add.findViewById(R.id.et_add_address_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_add_address_phone)).setText("13912345678");
        ((android.widget.CheckBox) add.findViewById(R.id.checkboxtagWoMan)).setChecked(true);
        settle();
        tap(add.findViewById(R.id.et_add_address_city));
        waitUntil("the city wheel", () -> add.findViewById(R.id.llt_max).isShown());
        tap(add.findViewById(R.id.textViewconfirm));
        assertEquals("北京市", text(add, R.id.et_add_address_city));

        tap(add.findViewById(R.id.et_add_address_district));
        final LocationFragmentActivity location = startNext(add, LocationFragmentActivity.class);
        final ListView near = location.findViewById(R.id.lv);
        waitUntil("the places near the device", () -> near.getAdapter() != null && near.getAdapter().getCount() > 0);
        assertTrue(rows(near), rows(near).startsWith("天安门广场\n北京市东城区东长安街"));
        search((EditText) location.findViewById(R.id.user_center_common_search_et), "中关村");
        waitUntil("the places found", () -> screen(location).contains("中关村广场"));
        tapItem((ListView) shown(location, R.id.listViewpoiinlocation), 0);
        returnTo(add, location);
        assertEquals("中关村广场", text(add, R.id.et_add_address_district));

        ((EditText) add.findViewById(R.id.et_add_address_address)).setText("8号楼101");
        tap(add.findViewById(R.id.buttonRight));
        waitUntil("the save", () -> add.isFinishing());
        Data.Address saved = backend.addresses("13800000001").get(1);
        assertEquals("中关村广场 8号楼101 1 39.989946 116.322941", saved.flagContractor + " " + saved.address
                + " " + saved.city + " " + saved.latitude + " " + saved.longitude);
        returnTo(delivery, add);
        final ListView list = delivery.findViewById(R.id.refreshlistviewnewsfreshdelivery);
        waitUntil("the new address", () -> list.getAdapter().getCount() == 2);
        tapItem(list, 1);
        returnTo(home, delivery);
        waitUntil("the shop of the place", () -> "102".equals(Session.get(app).getShopId()));
        assertEquals("中关村广场8号楼101", text(home, R.id.top_bar_titlenew));
    }

    /**
     * Started as the store list would start it but with an empty city list. Cancelling the wheel
     * keeps 上海市; an empty keyword gives a prompt, and 天安门 is not found in Shanghai, leaving the
     * results empty.
     */
    @Test
    public void thePlaceSearchRefusesAnEmptyOrUnknownPlace() throws Exception {
        laterRun();
        // the store list's call before its city list has come
        final PoiSearchActivity poi = start(PoiSearchActivity.class, new Intent(app, PoiSearchActivity.class)
                .putExtra("curcity", "上海市").putExtra("city_alreadyopend", new ArrayList<CityEntity>()));
        waitUntil("the city wheel", () -> poi.findViewById(R.id.llt_maxsearchtop).isShown());
        tap(poi.findViewById(R.id.textViewcancel));
        assertEquals("上海市", text(poi, R.id.textViewCityName));
        EditText box = poi.findViewById(R.id.user_center_common_search_et);
        search(box, "");
        assertTrue(dialog().contains("输入框为空,请重新输入"));
        search(box, "天安门");
        waitUntil("the refusal", () -> screen(poi).contains("您输入的地址无法识别，请修改后重试"));
        assertEquals(0, ((ListView) poi.findViewById(R.id.listViewpoi)).getAdapter().getCount());
    }

    /**
     * In a picker for 北京市, 人民广场 is refused and 西单 is found, and the delete button keeps those
     * results on screen. A picker with no city extra searches the located Shanghai, and there
     * delete brings back the nearby list, headed by the Oriental Pearl.
     */
    @Test
    public void thePlacePickerOfAnotherCitySearchesThereAndOfTheLocatedOneShowsTheMap() throws Exception {
        laterRun();
        final LocationFragmentActivity picker = start(LocationFragmentActivity.class,
                new Intent(app, LocationFragmentActivity.class).putExtra("extra_select_city", "北京市"));
        EditText box = picker.findViewById(R.id.user_center_common_search_et);
        search(box, "");
        assertTrue(dialog().contains("输入框为空,请重新输入"));
        search(box, "人民广场");
        waitUntil("the refusal", () -> screen(picker).contains("您输入的地址无法识别，请修改后重试"));
        search(box, "西单");
        waitUntil("the place", () -> screen(picker).contains("西单大悦城"));
        tap(picker.findViewById(R.id.imageViewDelete));
        assertTrue(screen(picker).contains("西单大悦城"));

        final LocationFragmentActivity here = start(LocationFragmentActivity.class);
        box = here.findViewById(R.id.user_center_common_search_et);
        search(box, "人民广场");
        waitUntil("the place", () -> screen(here).contains("上海市黄浦区人民大道120号"));
        tap(here.findViewById(R.id.imageViewDelete));
        final ListView near = here.findViewById(R.id.lv);
        waitUntil("the places near the device", () -> near.isShown() && near.getAdapter().getCount() > 0);
        assertTrue(rows(near), rows(near).startsWith("东方明珠广播电视塔"));
    }

    /**
     * By default the only store is 浦东门店 at 1.1km, with the pattern anchored at the last line.
     * Picking 人民广场 sets the header text and reloads the same list, in which 2.2km then appears.
     */
    @Test
    public void theNearbyStoresTakeASearchedPlaceToo() throws Exception {
        laterRun();
        final StoreListActivity nearby = start(StoreListActivity.class);
        final ListView list = stores(nearby);
        assertTrue(rows(list), rows(list).matches("(?s)附近其他门店\n.*浦东门店.*1\\.1km\n"));
        tap(nearby.findViewById(R.id.layoutdingweidianpu));
        PoiSearchActivity poi = startNext(nearby, PoiSearchActivity.class);
        search((EditText) poi.findViewById(R.id.user_center_common_search_et), "人民广场");
        final ListView places = poi.findViewById(R.id.listViewpoi);
        waitUntil("the places", () -> places.getAdapter().getCount() > 0);
        tapItem(places, 0);
        returnTo(nearby, poi);
        assertEquals("人民广场", text(nearby, R.id.textView));
        waitUntil("the stores near the place", () -> rows(list).contains("2.2km"));
    }

    /**
     * The dialog runs on a bare Activity with two parsed cities; wheel index 1 confirms as 上海市,
     * which reaches the list through the picked::add callback.
     */
    @Test
    public void theOneWheelCityPickerGivesTheCityTurnedTo() throws Exception {
        ArrayList<CityEntity> cities = new ArrayList<>();
        cities.add(new Gson().fromJson("{\"cityId\":\"110100\",\"name\":\"北京市\"}", CityEntity.class));
        cities.add(new Gson().fromJson("{\"cityId\":\"310100\",\"name\":\"上海市\"}", CityEntity.class));
        List<CityEntity> picked = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomOneDialog dialog = CustomOneDialog.makeDialog(activity, cities, picked::add);
        dialog.show();
        ((WheelView) dialog.findViewById(R.id.wv_address_province)).setCurrentItem(1);
        dialog.findViewById(R.id.textViewconfirm).performClick();
        assertEquals("上海市", picked.get(0).getName());
    }
}
