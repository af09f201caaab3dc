/*
 * Tests the gift shop reached from the me tab. openShop logs in, opens the shop and waits for the
 * four-gift grid, keeping the shop's ActivityController in shopScreen so a test can pause and
 * resume it around the top-up screen. Gifts are chosen by tapping grid cells and quantities
 * through a popup wheel found by its texts. Prices and balances are read from the shop's views,
 * while the server's state records coins, bills and item logs. tapItem, tappable and find stand in
 * for a finger on adapter views and on popup views that have no ids.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrenex.android.chs.activity.me.GiftActivity;
import com.renrenex.android.chs.activity.me.HsMoneyActivity;
import com.renrenex.android.chs.activity.me.UserGiftPresentedActivity;
import com.renrenex.android.chs.service.HSMessages;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.GiftApi;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift shop: catalogue, buying and giving gifts in 嗨秀币, and the top-up screen. */
public class GiftsTest extends AppCase {
    /**
     * Set by openShop. The top-up test uses it to pause the shop before the top-up screen opens
     * and to resume it afterwards.
     */
    private ActivityController<GiftActivity> shopScreen;

    /** Logs in as a new user and opens 礼物 (the seed's first gift is 玫瑰: 10 嗨秀币, charm 2, fortune 5). */
    private GiftActivity openShop(State.User me) {
        // Every user in this class is created with the password secret1, which this login repeats.
        Activity tabs = login(me.phone, "secret1");
        Activity meTab = tab(tabs, 4);
        click(meTab, R.id.rel3_3);
        GiftActivity shop = next(meTab);
        shopScreen = controller(shop);
        // The shop is usable only once its catalogue has loaded, and the seed's catalogue has four
        // gifts.
        waitFor(() -> grid(shop).getCount() == 4);
        return shop;
    }

    private static AdapterView<?> grid(Activity shop) {
        return (AdapterView<?>) shop.findViewById(R.id.gv_grid);
    }

    /** Taps the row or cell at position, as a finger would. */
    private static void tapItem(AdapterView<?> list, int position) {
        // getChildAt takes an index among the views on screen, so the position is shifted by the
        // first visible one. With position 4 first on screen, position 6 is child 2. The item id
        // comes from the adapter, as a real tap would pass it.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** The view showing this text (or the nearest of its parents that reacts to a tap). */
    private static View tappable(View root, String text) {
        // Precondition: some TextView must show exactly this text, and some view between it and
        // the root must have a click listener.
        View v = find(root, text);
        // Labels inside a picker row may carry no listener themselves. Climbing to the first
        // parent that has one reaches the view a real tap would trigger.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String text) {
        // The search is depth first: the view itself is tested before its children, in order, so
        // the first exact whole-text match in layout order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void shopShowsCatalogueAndBalanceAndTheWheelPicksAQuantity() {
        State.User me = user("13800000001", "secret1", "小明");
        // The 30 coins are credited before login, so the shop shows them on its first load.
        server.state.creditHsMoney(me.id, 30);
        GiftActivity shop = openShop(me);
        assertEquals("30嗨秀币", text(shop, R.id.txt_GiftValue));
        assertTrue(visibleTexts(grid(shop)).contains("香槟"));

        // Position 1 is 香槟. Tapping it opens its details in the ll_iftPopup panel inside the shop.
        tapItem(grid(shop), 1);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_iftPopup).getVisibility());
        assertEquals("香槟", text(shop, R.id.textView1));
        click(shop, R.id.rl_giftPopup3);
        // The quantity wheel is a PopupWindow with no id to search for, so it is taken as the
        // application's latest popup.
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(wheel.isShowing());
        // The wheel's entries have no ids, so 5 and then 确定 are tapped by their texts. Confirming
        // closes the popup.
        tappable(wheel.getContentView(), "5").performClick();
        tappable(wheel.getContentView(), "确定").performClick();
        assertTrue(!wheel.isShowing());
        assertEquals("5", text(shop, R.id.tvOptions));
        // Totals follow the quantity. 250 coins for five means 50 each, and +50 charm means 10
        // each.
        assertEquals("250嗨秀币", text(shop, R.id.txt_item_price1));
        assertEquals("+50", text(shop, R.id.txt_item_charm1));
    }

    @Test
    public void buyingNeedsCoinsAndThenDeductsThemWithABill() {
        State.User me = user("13800000001", "secret1", "小明");
        GiftActivity shop = openShop(me);
        // Position 0 is 玫瑰 at 10 coins, and the new user starts with none.
        tapItem(grid(shop), 0);
        click(shop, R.id.img_itemImage2);
        // The server refuses with HSMONEY_SHORT and writes no bill.
        waitFor(() -> GiftApi.HSMONEY_SHORT.equals(dialogText()));
        assertTrue(server.state.bills.isEmpty());

        // 25 coins are enough for one 玫瑰, and 25 − 10 leaves the 15 the shop then shows.
        server.state.creditHsMoney(me.id, 25);
        click(shop, R.id.img_itemImage2);
        waitFor(() -> text(shop, R.id.txt_GiftValue).equals("15嗨秀币"));
        assertEquals("购买成功", dialogText());
        // me is the server's own record, so its hsMoney shows the deduction directly.
        assertEquals(15, me.hsMoney);
        State.Bill bill = server.state.bills.get(0);
        assertEquals(me.id, bill.userId);
        assertEquals(GiftApi.BILL_GIFT, bill.billType);      // the bill list shows it as 购买礼物-玫瑰
        assertEquals("玫瑰", bill.itemName);
        assertEquals(10.0, bill.billAmount, 0);
    }

    @Test
    public void givingAGiftToSomeoneIFollowMovesCoinsCharmAndFortune() {
        State.User me = user("13800000001", "secret1", "小明");
        State.User friend = user("13800000002", "secret2", "小红");
        // The friend is added to the logged-in user's follows so they appear under the picker's
        // 我关注的人 header.
        server.state.set(server.state.follows, me.id).add(friend.id);
        server.state.creditHsMoney(me.id, 100);
        GiftActivity shop = openShop(me);
        tapItem(grid(shop), 0);
        click(shop, R.id.img_itemImage3);
        // The request intent is peeked so the picker's result can later be delivered against it.
        Intent asked = shadowOf(shop).peekNextStartedActivityForResult().intent;
        UserGiftPresentedActivity pick = next(shop);

        StickyListHeadersListView people = (StickyListHeadersListView) pick.findViewById(R.id.lv_messagegroup_listView);
        waitFor(() -> people.getAdapter().getCount() == 3);
        // The header's text starts with two spaces, which find() must match exactly. After this
        // header tap, the friend is tapped at position 0 of the wrapped ListView.
        tappable(people, "  我关注的人").performClick();
        tapItem(people.getWrappedList(), 0);
        click(pick, R.id.txt_sure);
        // txt_sure asks for confirmation in a SweetAlert dialog, and its confirm button sends the
        // gift.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(pick::isFinishing);

        // The picker's result is handed back with RESULT_OK, after which the shop shows the new
        // balance.
        shadowOf(shop).receiveResult(asked, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // One 玫瑰 costs the sender 10 coins (100 → 90) and gives the receiver its charm 2 and
        // fortune 5.0.
        assertEquals("90嗨秀币", text(shop, R.id.txt_GiftValue));
        assertEquals(90, me.hsMoney);
        assertEquals(2, friend.charm);
        assertEquals(5.0, friend.fortune, 0);
        State.ItemLog log = server.state.itemLogs.get(0);
        assertEquals(me.id, log.fromUserId);
        assertEquals(friend.id, log.toUserId);
        assertTrue(server.state.bills.stream().anyMatch(b -> b.userId == me.id));
        // Both sides get a bill, and the receiver's has billType 98.
        assertTrue(server.state.bills.stream().anyMatch(b -> b.userId == friend.id && b.billType == 98));
    }

    @Test
    public void givingMoreThanTheBalanceIsRefusedBeforeAnyScreenOpens() {
        State.User me = user("13800000001", "secret1", "小明");
        server.state.creditHsMoney(me.id, 5);
        GiftActivity shop = openShop(me);
        tapItem(grid(shop), 0);
        // With 5 coins and a 10-coin gift, the give button stops before starting the picker.
        click(shop, R.id.img_itemImage3);
        assertEquals(HSMessages.EMPTY_HSMONEY_NOT_ENOUGH, dialogText());
        // getNextStartedActivity gives null because no screen was started, so the refusal happened
        // before any request went out.
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void topUpListsChargeItemsAndAChargeIsRefusedAsUnpaid() {
        State.User me = user("13800000001", "secret1", "小明");
        GiftActivity shop = openShop(me);
        click(shop, R.id.txt_sure);
        // The shop is paused as if the top-up screen covered it, so the later resume() runs its
        // resume path, which reloads the balance.
        shopScreen.pause();
        HsMoneyActivity topUp = next(shop);
        AdapterView<?> items = (AdapterView<?>) topUp.findViewById(R.id.lv_hsMoney);
        // The three charge items come from the server, with prices shown like ￥6.00元.
        waitFor(() -> items.getCount() == 3);
        assertTrue(visibleTexts(items).contains("￥6.00元"));

        tapItem(items, 0);
        // A charge that was never paid is answered with UNPAID: no coins are added and no bill is
        // written.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().equals(GiftApi.UNPAID));
        assertEquals(0, me.hsMoney);
        assertTrue(server.state.bills.isEmpty());

        // Coins that arrive meanwhile (here the test's own credit) show when the shop comes back.
        server.state.creditHsMoney(me.id, 60);
        click(topUp, R.id.btn_back);
        shopScreen.resume();
        waitFor(() -> text(shop, R.id.txt_GiftValue).equals("60嗨秀币"));
    }
}
