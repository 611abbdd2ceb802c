/*
 * Shared fixture for the cart and checkout tests, built on AppTest. shopper() stores the API
 * prefixes, restarts the app, logs in, selects store 101, stores address id 501 and inserts the
 * listed goods into the Session's local cart. The other helpers read local quantities, find list
 * rows by their text, check that texts appear in order, and click a view by its text.
 */
package com.jallenor.cn.ui.shopcart;

import android.view.View;
import android.widget.ListView;

import com.jallenor.cn.AppTest;
import com.jallenor.cn.Session;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.ShopGoodsEntity;



/** A customer at store 101 (Beijing, home delivery to address 501) with goods in the local cart. */
abstract class ShopCartTestBase extends AppTest {

    static final String PHONE = "13800000001";


    /** A later run (the first run's config kept); items: product id, quantity, ... */
    void shopper(String phone, Object... items) throws Exception {
        String prefix = "https://api.shop.example/v1/";
        // The three prefixes are stored before restartApp(), so the restarted app starts with them
        // already saved.
        PreferenceManager.getInstance().saveData("public_url_prefix", prefix);
        PreferenceManager.getInstance().saveData("need_login_url_common_prefix", prefix + "common/");
        PreferenceManager.getInstance().saveData("need_login_url_security_prefix", prefix + "security/");
        restartApp();
        login(phone);
        Session session = Session.get(app);
        session.setShopid("1", "101", true);
        PreferenceManager.getInstance().saveData("pref_title_deverid", "501");
        // Items alternate a String product id and an Integer quantity. Other types throw
        // ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException. Each entry's
        // isbigshopproduct flag is copied from the backend's product.
        for (int i = 0; i < items.length; i += 2) {
            ShopGoodsEntity entity = new ShopGoodsEntity();
            entity.setProductid((String) items[i]);
            entity.setNumber((Integer) items[i + 1]);
            entity.setIsbigshopproduct(backend.product((String) items[i]).isBigShopProduct);
            session.insertShopCar(entity, app);
        }
    }

    int localNumber(String productId) {
        ShopGoodsEntity entity = Session.get(app).getShopCartEntity(productId);
        // An absent product counts as 0, so a deleted item and one never added read the same.
        return entity == null ? 0 : entity.getNumber();
    }

    /** The row of a list that shows the text. */
    static View row(ListView list, String text) {
        // Only the list's current child views are searched, and the first row whose texts contain
        // the text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The view shows the texts in this order. */
    static void assertShows(View view, String... parts) {
        String screen = texts(view);
        int at = 0;
        for (String part : parts) {
            // Each search starts where the previous match ended, so matches may not overlap: "ab"
            // then "b" fails on "ab".
            at = screen.indexOf(part, at);
            if (at < 0) {
                throw new AssertionError("no " + part + " (in this order) in:\n" + screen);
            }
            at += part.length();
        }
    }

    static void clickText(View root, String text) {
        View view = findOrNull(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        view.performClick();
    }

}
