/*
 * Opens the member-card list, either from the settings or on its own, and binds a card through the
 * binding screen. The list's rows are read by asking its adapter for new row views, so no layout
 * or scrolling is needed. The add tile is told apart from a card row by the view it holds.
 */
package com.jallenor.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.cn.ui.usercenter.PayCardBindActivity;
import com.jallenor.cn.ui.usercenter.PayCardMineActivity;
import com.jallenor.cn.ui.usercenter.SettingActivity;
import com.mimerel.chiefsteward.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The member cards, from the settings. */
public class MemberCardTest extends ScreenTest {

    /**
     * The pull-to-refresh wrapper holds the ListView that the adapter belongs to.
     */
    private ListView list(PayCardMineActivity cards) {
        return ((PullToRefreshListView) cards.findViewById(R.id.prelvbindcardlist)).getRefreshableView();
    }

    /** The rows as the list shows them: each card's number, then the tile that binds one. */
    private String rows(PayCardMineActivity cards) {
        ListView list = list(cards);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // the list's own header and footer rows show no card
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row holding the add frame stands for the tile as "+"; any other row gives its
            // texts, trimmed.
            sb.append(row.findViewById(R.id.frameLayoutCardadd) != null ? "+" : texts(row).trim()).append(' ');
        }
        return sb.toString().trim();
    }

    private View row(PayCardMineActivity cards, int card, int id) {
        ListView list = list(cards);
        // card is 0-based over the cards, so it is offset by the header count; with 3 cards, index
        // 3 is the add tile.
        return list.getAdapter().getView(list.getHeaderViewsCount() + card, null, list).findViewById(id);
    }

    @Test
    public void theSettingsShowTheCardsAndBindingOneRefreshesThem() throws Exception {
        login("13800000001");
        SettingActivity settings = start(SettingActivity.class);
        tap(settings.findViewById(R.id.layoutSettingCard));
        PayCardMineActivity cards = startNext(settings, PayCardMineActivity.class);
        assertEquals("我的会员卡", text(cards.getWindow().getDecorView(), R.id.top_bar_titlemiddle));
        // The customer has three cards, then the add tile.
        assertEquals("123456789 223456789 323456789 +", rows(cards));
        tap(row(cards, 1, R.id.imageViewcardbacg));
        // Tapping a card's picture toasts that card's number.
        assertEquals("223456789", ShadowToast.getTextOfLatestToast());

        // Index 3 is the add tile after the three cards.
        tap(row(cards, 3, R.id.frameLayoutCardadd));
        PayCardBindActivity bind = startNext(cards, PayCardBindActivity.class);
        ((EditText) bind.findViewById(R.id.edittextcardnumber)).setText("323456789");
        ((EditText) bind.findViewById(R.id.edittextcardpassword)).setText("888888");
        tap(bind.findViewById(R.id.buttonsubmitcard));
        assertTrue(bind.isFinishing());
        // After the submit, the refreshed list still shows the same three cards and the tile.
        assertEquals("123456789 223456789 323456789 +", rows(cards));
        // The code binds nothing on the backend: the card stays its owner's.
        assertEquals(backend.customerByPhone("13800000002").customerId, backend.card("323456789").customerId);
    }

    @Test
    public void theTopBarAddsACardAndBackLeavesTheBindingEmpty() throws Exception {
        login("13800000001");
        PayCardMineActivity cards = start(PayCardMineActivity.class);
        // The top bar's right button opens the same binding screen as the tile.
        tap(cards.findViewById(R.id.buttonRight));
        PayCardBindActivity bind = startNext(cards, PayCardBindActivity.class);
        EditText number = (EditText) bind.findViewById(R.id.edittextcardnumber);
        number.setText("123456789");
        // Going back finishes the binding screen and clears the number that was typed.
        tap(bind.findViewById(R.id.layoutbuttonback));
        assertTrue(bind.isFinishing());
        assertEquals("", number.getText().toString());
    }
}
