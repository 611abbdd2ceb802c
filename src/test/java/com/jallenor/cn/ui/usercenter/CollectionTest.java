/*
 * Robolectric tests of MyCollectionActivity for a logged-in customer. They switch edit mode with
 * buttonRight, select single rows or all of them and delete them, then check the toast and the
 * backend's collections. They also open a product's detail page, add and remove favourites in the
 * local cart within the product's stock, and follow the cart badge to the home screen, whose cart
 * is handed to the backend.
 */
package com.jallenor.cn.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import backend.Data;

import com.jallenor.cn.Session;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.order.LoggedInTest;
import com.jallenor.cn.ui.shopcart.WebViewShopDetailActivity;
import com.mimerel.chiefsteward.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The favourite products, selecting and deleting them, adding one to the cart. */
public class CollectionTest extends LoggedInTest {

    private static String screen(MyCollectionActivity collection) {
        return texts(collection.getWindow().getDecorView());
    }

    /** The list row of a product. */
    private static View row(MyCollectionActivity collection, String name) {
        // Climbs from the view showing the name until its parent is the list, so the returned view
        // is the list row itself.
        View view = find(collection.getWindow().getDecorView(), name);
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private MyCollectionActivity collection() throws Exception {
        final MyCollectionActivity collection = start(MyCollectionActivity.class);
        // The list counts as loaded once the name of backend product p402 is shown.
        waitUntil("the favourites", () -> screen(collection).contains(backend.product("p402").productName));
        return collection;
    }

    @Test
    public void favouritesAreDeletedAndOneGoesToTheCart() throws Exception {
        MyCollectionActivity collection = collection();
        String shown = screen(collection);
        System.out.println("The favourites:\n" + shown);
        assertTrue(shown, shown.contains("智利车厘子") && shown.contains("纯牛奶") && shown.contains("500g/盒"));

        tap(collection.findViewById(R.id.buttonRight));
        // While in edit mode the button reads 完成.
        assertEquals("完成", text(collection.getWindow().getDecorView(), R.id.buttonRight));
        tap(row(collection, "智利车厘子").findViewById(R.id.imageViewSelectItem));
        tap(collection.findViewById(R.id.textViewDeleteButton));
        waitUntil("the list without it", () -> !screen(collection).contains("智利车厘子")
                && screen(collection).contains("纯牛奶"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After one deletion the customer keeps two favourites, with p301 first.
        assertEquals(2, backend.customerByPhone(PHONE).collections.size());
        assertEquals("p301", backend.customerByPhone(PHONE).collections.get(0).productId);

        // A second tap on buttonRight leaves edit mode, and the row's add icon then puts one unit
        // into the Session's cart.
        tap(collection.findViewById(R.id.buttonRight));
        tap(row(collection, "纯牛奶").findViewById(R.id.iv_shopcart_item_addcotion));
        assertEquals("1", text(row(collection, "纯牛奶"), R.id.tv_shopcart_item_countcotion));
        assertEquals(1, Session.get(app).getShopCartEntity("p301").getNumber());
        // the cart badge opens the cart tab, which hands the cart to the backend
        tap(collection.findViewById(R.id.layoutnumbercollection));
        startNext(collection, HomeTabActivity.class);
        // The badge opens HomeTabActivity, and the backend's cart is awaited until it holds p301
        // with quantity 1.
        waitUntil("the backend's cart", () -> Integer.valueOf(1).equals(backend.cart(PHONE).get("p301")));
    }

    @Test
    public void selectAllDeletesEveryFavouriteAndAnItemOpensItsDetail() throws Exception {
        MyCollectionActivity collection = collection();
        View oil = row(collection, "压榨花生油");
        AbsListView list = (AbsListView) oil.getParent();
        // An item click outside edit mode opens the product detail page, with the extra telling it
        // the collection list opened it.
        list.performItemClick(oil, list.getPositionForView(oil), 0);
        Intent detail = shadowOf(collection).getNextStartedActivity();
        assertEquals(WebViewShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("extra_jumpfrom_collection", detail.getStringExtra("extra_jumpfrom_where"));

        tap(collection.findViewById(R.id.buttonRight));
        // realSelectArea checks every row. Unchecking and rechecking one row must leave it
        // selected for the delete.
        tap(collection.findViewById(R.id.realSelectArea));
        assertTrue(((CheckBox) row(collection, "纯牛奶").findViewById(R.id.imageViewSelectItem)).isChecked());
        // a tap on one row takes it out of the selection, a second puts it back
        tap(row(collection, "纯牛奶").findViewById(R.id.imageViewSelectItem));
        assertFalse(((CheckBox) row(collection, "纯牛奶").findViewById(R.id.imageViewSelectItem)).isChecked());
        tap(row(collection, "纯牛奶").findViewById(R.id.imageViewSelectItem));
        tap(collection.findViewById(R.id.textViewDeleteButton));
        waitUntil("the empty list", () -> screen(collection).contains("目前暂无数据"));
        assertTrue(backend.customerByPhone(PHONE).collections.isEmpty());
        // Once nothing is left, the backend list is empty and buttonRight is hidden.
        assertFalse(collection.findViewById(R.id.buttonRight).isShown());
    }

    @Test
    public void aProductOutOfStockIsRestockingAndTheCartStopsAtTheStock() throws Exception {
        // A favourite for p104, which is out of stock, is added to the backend. p301's stock is
        // set to 1 before the list loads.
        Data.Collection banana = new Data.Collection();
        banana.collectionId = 4;
        banana.productId = "p104";
        backend.customerByPhone(PHONE).collections.add(banana);
        backend.product("p301").storeNumber = 1;
        MyCollectionActivity collection = collection();
        waitUntil("the banana", () -> screen(collection).contains("海南香蕉"));
        View bananaRow = row(collection, "海南香蕉");
        assertTrue(texts(bananaRow).contains("补货中"));
        // A restocking product shows 补货中 and has no add-to-cart controls.
        assertFalse(bananaRow.findViewById(R.id.layoutaddcartscotion).isShown());

        tap(row(collection, "纯牛奶").findViewById(R.id.iv_shopcart_item_addcotion));
        tap(row(collection, "纯牛奶").findViewById(R.id.iv_shopcart_item_addcotion));
        // The second add stops at the stock of 1, with a toast, and the count stays 1.
        assertEquals("该商品最大库存为1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Session.get(app).getShopCartEntity("p301").getNumber());
        tap(row(collection, "纯牛奶").findViewById(R.id.iv_shopcart_item_removecotion));
        // Removing the only unit deletes the product's cart entry and hides the row's count.
        assertEquals(null, Session.get(app).getShopCartEntity("p301"));
        assertFalse(row(collection, "纯牛奶").findViewById(R.id.tv_shopcart_item_countcotion).isShown());
    }
}
