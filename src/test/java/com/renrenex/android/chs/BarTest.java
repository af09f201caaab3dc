/*
 * Robolectric tests that drive the bar tab of the logged-in app against a stub server, whose
 * shared `server.state` both seeds the data and is checked afterwards. Each test first puts users
 * and check-ins into that state, then calls barTab, which creates the test's own user and opens
 * the tab. It then moves through the activities by clicking views and taking each started activity
 * with next. Where a test holds the lock on `server.state`, the server's reply waits, so the test
 * can act while a request is still under way and see the result once the lock is released.
 */
package com.renrenex.android.chs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.renrenex.android.chs.activity.bar.BarAboutActivity;
import com.renrenex.android.chs.activity.bar.BarActivity;
import com.renrenex.android.chs.activity.bar.BarDetailsActivity;
import com.renrenex.android.chs.activity.bar.BarMapActivity;
import com.renrenex.android.chs.activity.bar.BarPhotoActivity;
import com.renrenex.android.chs.activity.chat.ChatRoomActivity;
import com.renrenex.android.chs.activity.me.HsMoneyActivity;
import com.renrenex.android.chs.activity.search.SearchActivity;
import com.renrenex.android.chs.activity.search.SearchMoreActivity;
import com.renrenex.android.chs.model.BarModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.LocalDBService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.pedant.SweetAlert.R.id;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bar tab: bar list and filters, details, check-ins, who is here and dates, photos, map, bar chat, search. */
public class BarTest extends AppCase {
    /**
     * The user that barTab creates. It is set only there, so a test can read it only after calling
     * barTab, while fixture users from checkedIn are made before it.
     */
    private State.User me;

    /** Logged in at the door of 夜航船酒吧 (bar 1), on the bar tab. */
    private BarActivity barTab() {
        // Set before the login, so the location is already in place when the tab opens and lists
        // bars by distance.
        lastKnownLocation(31.2315, 121.471);
        me = user("13800000001", "secret1", "小明");
        // Index 2 selects the bar tab among the main tabs.
        return tab(login("13800000001", "secret1"), 2);
    }

    /**
     * The list carries header or footer rows, so its adapter is a HeaderViewListAdapter.
     * Unwrapping it counts the data rows only: a first page of 10 bars gives size 10, whatever
     * header or footer rows are showing.
     */
    private static List<BarModel> bars(ListView list) {
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<BarModel> bars = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            bars.add((BarModel) rows.getItem(i));
        }
        return bars;
    }

    /**
     * Names in list order; details uses the index of a name as the row to click, and tests compare
     * whole orders with equals.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (BarModel bar : bars(list)) {
            names.add(bar.getBar_name());
        }
        return names;
    }

    /** The texts a list shows, once the frames that lay it out have run. */
    private static List<String> rows(View list) {
        // The main looper is paused in these tests, so advancing it 20 ms lets queued layout and
        // posted work run; without this the texts could still be the ones drawn before the last
        // change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return visibleTexts(list);
    }

    /**
     * Creates a fixture user of the given sex with a check-in for today at barId, before or after
     * barTab.
     */
    private State.User checkedIn(String phone, String nick, String sex, int barId) {
        State.User u = user(phone, "pw1234", nick);
        u.sex = sex;
        State.CheckIn c = new State.CheckIn();
        c.barId = barId;
        c.date = State.today();
        // Adding the user id gives each fixture a different check-in time even when several are
        // made in the same millisecond.
        c.time = System.currentTimeMillis() + u.id;
        // Keyed by user id, so a second check-in for the same user replaces the first; a user has
        // one check-in at a time.
        server.state.checkIns.put(u.id, c);
        return u;
    }

    /** The details of a bar, opened from its row in the bar list. */
    private BarDetailsActivity details(BarActivity tab, String name) {
        ListView list = tab.findViewById(R.id.bar_listView);
        // The list loads from the server, so this waits until the wanted bar is among the rows
        // before reading its index.
        waitFor(() -> names(list).contains(name));
        // a tap on the bar's row
        list.performItemClick(null, names(list).indexOf(name), 0);
        // The activity the row click started.
        BarDetailsActivity details = next(tab);
        // The name field is filled only when the details arrive, so this wait also ensures the
        // page has loaded before the caller reads it.
        waitFor(() -> text(details, R.id.txt_barname).equals(name));
        return details;
    }

    /** The text of the dialog that the action brings up (at once or on the server's reply). */
    private static String dialogAfter(Runnable action) {
        // The dialog showing before the action is kept and compared by identity, so a dialog that
        // was already open is not taken as the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return dialogText();
    }

    private static int imageRes(Activity activity, int viewId) {
        android.graphics.drawable.Drawable image = ((ImageView) activity.findViewById(viewId)).getDrawable();
        // Gives the resource id the drawable was loaded from, or 0 when the view has no drawable,
        // so tests compare against R.drawable ids.
        return image == null ? 0 : shadowOf(image).getCreatedFromResId();
    }

    @Test
    public void barListIsNearestFirstLoadsMoreAndRefreshes() {
        BarActivity tab = barTab();
        ListView list = tab.findViewById(R.id.bar_listView);
        // The first page holds 10 bars; scrolling to the end loads the next page, which brings the
        // total to 12.
        waitFor(() -> bars(list).size() == 10);
        List<String> firstPage = names(list);
        assertEquals("夜航船酒吧", firstPage.get(0));
        scrollToEnd(list);
        waitFor(() -> bars(list).size() == 12);
        List<BarModel> all = bars(list);
        // Each adjacent pair must be non-decreasing in distance, across the page boundary too, so
        // the second page continues the order of the first.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getBar_distance() <= all.get(i).getBar_distance());
        }
        // The pull-to-refresh handler is taken from the frame's private mPtrHandler field and
        // called directly, which starts the refresh without a touch gesture.
        PtrFrameLayout frame = tab.findViewById(R.id.rotate_header_list_view_frame);
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
        // A refresh goes back to the first page: 12 rows become 10, in the same order as before.
        waitFor(() -> bars(list).size() == 10);
        assertEquals(firstPage, names(list));
    }

    @Test
    public void listsLaidOutWhileARefreshIsUnderWayDropTheOldRows() {
        // A check-in at bar 1, so the who-is-here list later has a row to lose and regain.
        checkedIn("13800000002", "小红", "女", 1);
        BarActivity tab = barTab();
        ListView list = tab.findViewById(R.id.bar_listView);
        waitFor(() -> bars(list).size() == 10);
        PtrFrameLayout frame = tab.findViewById(R.id.rotate_header_list_view_frame);
        synchronized (server.state) {   // the server holds the refresh
            ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
            // The layout pass runs while the refresh reply is held, so the rows it shows must
            // already be cleared.
            list.requestLayout();   // the list is laid out before the reply
            assertFalse(rows(list).contains("夜航船酒吧"));
        }
        BarDetailsActivity details = details(tab, "夜航船酒吧");
        click(details, R.id.rel1_7);
        BarAboutActivity here = next(details);
        // Dismisses, with its cancel button, the dialog that opens along with who is here.
        dialogButton(id.cancel_button);
        ListView people = here.findViewById(R.id.bar_listView);
        waitFor(() -> rows(people).contains("小红"));
        PtrFrameLayout hereFrame = here.findViewById(R.id.rotate_header_list_view_frame);
        synchronized (server.state) {
            ((PtrHandler) ReflectionHelpers.getField(hereFrame, "mPtrHandler")).onRefreshBegin(hereFrame);
            people.requestLayout();
            assertFalse(rows(people).contains("小红"));
        }
        // Once the lock is released the reply arrives and the row comes back.
        waitFor(() -> rows(people).contains("小红"));
    }

    @Test
    public void aFilterHeaderTappedOnTheHotBarsKeepsThemUntilAFilterIsChosen() {
        BarActivity tab = barTab();
        ListView list = tab.findViewById(R.id.bar_listView);
        waitFor(() -> bars(list).size() == 10);
        click(tab, R.id.rel_nearby);
        ListView headers = tab.findViewById(R.id.lv_nearby_header);
        // Three filter headers: distance, area and hot bars.
        waitFor(() -> headers.getCount() == 3);
        clickText(tab, "最热酒吧");
        // With no check-ins today, the hot list is just these three bars.
        List<String> hot = Arrays.asList("夜航船酒吧", "星河音乐现场", "霓虹俱乐部");
        waitFor(() -> names(list).equals(hot));
        // the panel opened, a header looked at, the panel closed with no filter chosen
        click(tab, R.id.rel_nearby);
        clickText(tab, "商圈");
        click(tab, R.id.rel_nearby);
        // After the panel closes with no filter chosen, a refresh must still ask for the hot bars,
        // not for the header last looked at.
        PtrFrameLayout frame = tab.findViewById(R.id.rotate_header_list_view_frame);
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
        // The list is emptied when a refresh starts, so this waits for rows before comparing.
        waitFor(() -> !bars(list).isEmpty());
        assertEquals(hot, names(list));
    }

    @Test
    public void filtersByDistanceAndAreaAndShowsTheHotBars() {
        // A check-in at bar 4, so that bar leads the hot list at the end.
        checkedIn("13800000002", "小红", "女", 4);
        BarActivity tab = barTab();
        ListView list = tab.findViewById(R.id.bar_listView);
        waitFor(() -> bars(list).size() == 10);
        click(tab, R.id.rel_nearby);
        ListView headers = tab.findViewById(R.id.lv_nearby_header);
        waitFor(() -> headers.getCount() == 3);
        clickText(tab, "1000米");
        // Choosing a distance hides the panel at once, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.layout_bar_nearby_cond).getVisibility());
        waitFor(() -> names(list).equals(Arrays.asList("夜航船酒吧", "蓝调小馆", "星河音乐现场")));

        click(tab, R.id.rel_nearby);
        clickText(tab, "商圈");
        clickText(tab, "东湖区");
        // This list both drops a bar from the 1000 m result and adds two others, so the area
        // filter replaces the distance filter rather than narrowing it.
        waitFor(() -> names(list).equals(Arrays.asList("夜航船酒吧", "蓝调小馆", "半山清吧", "回声摇滚吧")));

        // 最热酒吧: the bar with check-ins today first, then the pinned bars, nearest first
        click(tab, R.id.rel_nearby);
        clickText(tab, "最热酒吧");
        // Unlike the hot list with no check-ins, the bar checked in today now comes ahead of the
        // three pinned bars.
        waitFor(() -> names(list).equals(Arrays.asList("老码头啤酒屋", "夜航船酒吧", "星河音乐现场", "霓虹俱乐部")));
    }

    @Test
    public void barDetailsShowTheBarAndWhoIsHere() {
        State.User red = checkedIn("13800000002", "小红", "女", 2);
        // A count of 1 marks this check-in as a paid one, which the details show as a crown in the
        // first slot.
        server.state.checkIns.get(red.id).shockAllCount = 1;
        BarDetailsActivity details = details(barTab(), "蓝调小馆");
        assertEquals("蓝调小馆", text(details, R.id.txt_name));
        assertEquals("爵士酒吧", text(details, R.id.txt_bar_type_name));
        // The rating is drawn as five stars; the fourth and fifth take different drawables here.
        assertEquals(R.drawable.ic_star_down, imageRes(details, R.id.ivStar4));
        assertEquals(R.drawable.ic_star, imageRes(details, R.id.ivStar5));
        // The distance depends on the login point, so only its unit suffix is checked.
        assertTrue(text(details, R.id.txt_barFromfigure).endsWith("米"));
        assertTrue(text(details, R.id.barAddress).length() > 0);
        assertEquals("每晚九点爵士现场", text(details, R.id.barDesc));
        assertEquals(View.VISIBLE, details.findViewById(R.id.relBardesc).getVisibility());
        // One checked-in user fills the first avatar slot; the second stays GONE.
        assertEquals(View.VISIBLE, details.findViewById(R.id.img_per1).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.img_per2).getVisibility());
        assertEquals(R.drawable.crown, imageRes(details, R.id.img_crown1));
    }

    @Test
    public void theAddressRowWaitsForTheBarsDetails() {
        BarActivity tab = barTab();
        ListView list = tab.findViewById(R.id.bar_listView);
        waitFor(() -> names(list).contains("蓝调小馆"));
        BarDetailsActivity details;
        // The details request is held while the bar is opened and its address row tapped.
        synchronized (server.state) {   // the server holds the details
            list.performItemClick(null, names(list).indexOf("蓝调小馆"), 0);
            details = next(tab);
            click(details, R.id.relBarAddress);
        }
        // Before the details arrive, a tap on the address row starts no activity.
        assertNull(shadowOf(details).getNextStartedActivity());
        waitFor(() -> text(details, R.id.txt_barname).equals("蓝调小馆"));
        click(details, R.id.relBarAddress);
        // Once the details are in, the same tap opens the bar map.
        assertEquals(BarMapActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkInThenAgainThenMoveToAnotherBar() {
        BarActivity tab = barTab();
        BarDetailsActivity first = details(tab, "夜航船酒吧");
        assertEquals("签到成功", dialogAfter(() -> click(first, R.id.rl_barCheck)));
        // The server records today's check-in at bar 1.
        assertEquals(1, server.state.checkInToday(me.id).barId);
        waitFor(() -> first.findViewById(R.id.img_per1).getVisibility() == View.VISIBLE);

        // A second plain check-in at the same bar is refused with a dialog saying the user is
        // already checked in.
        assertTrue(dialogAfter(() -> click(first, R.id.rl_barCheck)).contains("已经签到"));

        BarDetailsActivity second = details(tab, "蓝调小馆");
        // At another bar, the dialog names the bar the user is checked in at; confirming moves the
        // check-in.
        assertTrue(dialogAfter(() -> click(second, R.id.rl_barCheck)).startsWith("您已在夜航船酒吧"));
        dialogButton(id.confirm_button);
        waitFor(() -> server.state.checkInToday(me.id).barId == 2);
        // After the move, bar 2 lists only this user and bar 1 lists nobody.
        assertEquals(Arrays.asList(me.id), server.state.checkedInToday(2));
        assertTrue(server.state.checkedInToday(1).isEmpty());
    }

    @Test
    public void paidCheckInOffersTopUpWhenShortAndChargesTenWhenCredited() {
        BarDetailsActivity details = details(barTab(), "夜航船酒吧");
        // The paid check-in costs 10 coins; with no balance, confirming leads to a top-up prompt
        // instead.
        assertTrue(dialogAfter(() -> click(details, R.id.rl_bar_Check)).contains("10嗨秀币"));
        assertEquals("您的嗨秀币不足10，是否请往充值？", dialogAfter(() -> dialogButton(id.confirm_button)));
        dialogButton(id.confirm_button);
        // Confirming the top-up prompt opens the coin page, and no check-in has been made.
        assertEquals(HsMoneyActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.state.checkInToday(me.id));

        // With 25 coins, the paid check-in goes through: 25 - 10 = 15 is left, the count becomes 1
        // and the crown appears.
        server.state.creditHsMoney(me.id, 25);
        click(details, R.id.rl_bar_Check);
        dialogButton(id.confirm_button);
        waitFor(() -> "酒吧之王小明来了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, server.state.user(me.id).hsMoney);
        assertEquals(1, server.state.checkInToday(me.id).shockAllCount);
        waitFor(() -> imageRes(details, R.id.img_crown1) == R.drawable.crown);
    }

    @Test
    public void aPaidCheckInCancelledWhileAPlainOneIsUnderWayIsNotPaid() {
        BarDetailsActivity details = details(barTab(), "夜航船酒吧");
        server.state.creditHsMoney(me.id, 25);
        // The plain check-in is tapped first and its request held, then the paid dialog is opened
        // and cancelled while it waits.
        synchronized (server.state) {   // the server holds the plain check-in's first request
            click(details, R.id.rl_barCheck);
            click(details, R.id.rl_bar_Check);
            dialogButton(id.cancel_button);
        }
        waitFor(() -> server.state.checkInToday(me.id) != null);
        // Lets the remaining work finish, so the dialog read next is the last one shown.
        settled(details);
        assertEquals("签到成功", dialogText());
        // Only the plain check-in happened: the count stays 0 and the 25 coins are untouched.
        assertEquals(0, server.state.checkInToday(me.id).shockAllCount);
        assertEquals(25, server.state.user(me.id).hsMoney);
    }

    @Test
    public void whoIsHereShowsAllWomenAndMen() {
        // Two women and one man at bar 1, and one man at bar 2 who must never appear.
        checkedIn("13800000002", "小红", "女", 1);
        checkedIn("13800000003", "小芳", "女", 1);
        checkedIn("13800000004", "小刚", "男", 1);
        checkedIn("13800000005", "小李", "男", 2);
        BarDetailsActivity details = details(barTab(), "夜航船酒吧");
        click(details, R.id.rel1_7);
        BarAboutActivity here = next(details);
        dialogButton(id.cancel_button);
        ListView list = here.findViewById(R.id.bar_listView);
        waitFor(() -> rows(list).containsAll(Arrays.asList("小红", "小芳", "小刚")));
        assertFalse(rows(list).contains("小李"));
        // The women filter keeps both women and drops the man; the men filter then does the
        // reverse.
        click(here, R.id.ivwoman_RelativeLayout);
        waitFor(() -> rows(list).contains("小红") && !rows(list).contains("小刚"));
        assertTrue(rows(list).contains("小芳"));
        click(here, R.id.ivman_RelativeLayout);
        waitFor(() -> rows(list).contains("小刚") && !rows(list).contains("小红"));
        click(here, R.id.txt_all);
        waitFor(() -> rows(list).containsAll(Arrays.asList("小红", "小芳", "小刚")));
    }

    @Test
    public void datesUseUpThreeADayAndThenAreRefused() {
        // Four users at bar 1, so there are enough rows for three dates and one refusal.
        checkedIn("13800000002", "小红", "女", 1);
        checkedIn("13800000003", "小芳", "女", 1);
        checkedIn("13800000004", "小刚", "男", 1);
        checkedIn("13800000005", "小李", "男", 1);
        BarDetailsActivity details = details(barTab(), "夜航船酒吧");
        // Opening who is here from the date button brings up a prompt with the three dates left
        // for today.
        click(details, R.id.img_yue);
        BarAboutActivity here = next(details);
        assertTrue(dialogText().startsWith("您今天还有3次可以约会的机会"));
        dialogButton(id.confirm_button);
        // who is here opened again the same day asks no more
        Dialog prompt = ShadowDialog.getLatestDialog();
        click(details, R.id.img_yue);
        next(details);
        assertTrue(prompt == ShadowDialog.getLatestDialog());
        // The same yyyy-MM-dd form that the local user record keeps as the day the prompt was last
        // shown.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today, new LocalDBService().getUser().last_date);
        ListView list = here.findViewById(R.id.bar_listView);
        waitFor(() -> rows(list).contains("小李"));

        // the lower row first, then the one above it
        clickText(here, "小芳");
        clickText(here, "小刚");
        assertEquals("约会成功", dialogAfter(() -> click(here, R.id.txt_sure)));
        // Two users picked in one request count as two dates: 3 - 2 = 1 left.
        assertEquals(1, restDates());

        click(here, R.id.img_search);
        clickText(here, "小李");
        // One more date leaves 3 - 3 = 0.
        assertEquals("约会成功", dialogAfter(() -> click(here, R.id.txt_sure)));
        assertEquals(0, restDates());

        click(here, R.id.img_search);
        clickText(here, "小红");
        // With none left the request is refused, and the count stays at 0, so the refused request
        // is not stored.
        assertEquals("您今天还剩0次可以约会的机会。", dialogAfter(() -> click(here, R.id.txt_sure)));
        assertEquals(0, restDates());
    }

    /** My dates left today, as the server counts them (3 a day). */
    private int restDates() {
        // Counts every stored date request sent by this user, with no filter on the day.
        return 3 - (int) server.state.dateRequests.stream().filter(d -> d.fromUserId == me.id).count();
    }

    @Test
    public void barPhotosShowTheAlbumAndEnlargeAPhoto() {
        BarDetailsActivity details = details(barTab(), "夜航船酒吧");
        click(details, R.id.img_search);
        BarPhotoActivity photos = next(details);
        GridView grid = photos.findViewById(R.id.photo_gridView);
        // Bar 1's album has four photos, and the title shows the same count.
        waitFor(() -> grid.getCount() == 4);
        assertEquals("照片（4张）", text(photos, R.id.txt_photo_qty));
        // Grid children exist only after layout, so this waits before tapping the first photo.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.img_photo).performClick();
        // Tapping a photo shows the full-size view over the grid.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.fullImageView_container).getVisibility());
    }

    @Test
    public void barMapShowsThePinAtTheBar() throws Exception {
        BarDetailsActivity details = details(barTab(), "蓝调小馆");
        click(details, R.id.relBarAddress);
        BarMapActivity map = next(details);
        BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // The map is centred exactly on bar 2's coordinates, so a delta of 1e-9 is enough.
        assertEquals(31.227, baidu.getMapStatus().target.latitude, 1e-9);
        assertEquals(121.472, baidu.getMapStatus().target.longitude, 1e-9);
        // The map keeps its overlays in a private field, read by reflection; the first overlay is
        // the bar's pin.
        Field overlays = BaiduMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        Marker pin = (Marker) ((List<?>) overlays.get(baidu)).get(0);
        assertEquals(31.227, pin.getPosition().latitude, 1e-9);
        assertEquals(121.472, pin.getPosition().longitude, 1e-9);
    }

    @Test
    public void barChatReachesAnotherUserCheckedInThere() throws Exception {
        State.User red = checkedIn("13800000002", "小红", "女", 1);
        // Messages arrive on the socket client's own thread while the test thread reads the list,
        // hence a thread-safe list.
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocketClient peer = new WebSocketClient(new URI("ws://127.0.0.1:" + stubserver.HsServer.WS_PORT + "/ws")) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                // On a message of type 0, the peer answers with a type 1 message carrying the
                // other user's id, which binds its socket to that user on the server.
                if (message.contains("\"msg_type\":0")) send("{\"msg_type\":1,\"client_id\":\"" + red.id + "\"}");
                received.add(message);
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        peer.connect();
        try {
            BarActivity tab = barTab();
            // The test user's own check-in at bar 1 is written straight into the server state
            // rather than made through the UI.
            State.CheckIn mine = new State.CheckIn();
            mine.barId = 1;
            mine.date = State.today();
            server.state.checkIns.put(me.id, mine);
            // Waits until the server has a socket for both users, so the chat message has
            // somewhere to go.
            waitFor(() -> server.sockets.containsKey(me.id) && server.sockets.containsKey(red.id));
            BarDetailsActivity details = details(tab, "夜航船酒吧");
            click(details, R.id.rel1_7);
            BarAboutActivity here = next(details);
            dialogButton(id.cancel_button);
            click(here, R.id.rel2);
            ChatRoomActivity room = next(here);
            assertEquals("夜航船酒吧", text(room, R.id.txt_name));
            ((EditText) room.findViewById(R.id.messageEditText)).setText("今晚一起喝一杯");
            click(room, R.id.sendButton);
            // The peer must receive the typed text in a message of type 16.
            waitFor(() -> received.stream().anyMatch(m -> m.contains("今晚一起喝一杯") && m.contains("\"msg_type\":16")));
        } finally {
            // Closes the peer socket even when an assertion fails.
            peer.close();
        }
    }

    /** The part of a found name shown in the highlight colour. */
    private static String highlighted(TextView name) {
        Spanned text = (Spanned) name.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one coloured span is expected; the substring it covers is returned.
        assertEquals(1, spans.length);
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void searchFromTheBarTabFindsUsersBarsAndCirclesAndMore() {
        // A user and a circle whose names contain the search character, so all three result groups
        // have rows.
        user("13800000002", "pw1234", "酒仙");
        server.state.newCircle(1, "酒友会", 1, "", 31.23, 121.47, "上海", "");
        BarActivity tab = barTab();
        click(tab, R.id.img_Search);
        SearchActivity search = next(tab);
        assertEquals("输入酒吧名称", ((EditText) search.findViewById(R.id.edi_message)).getHint().toString());
        // Before anything is typed, the grid shows ten bars.
        waitFor(() -> ((GridView) search.findViewById(R.id.MyPhoto_gridView)).getCount() == 10);

        type(search, R.id.edi_message, "酒");
        waitFor(() -> search.findViewById(R.id.rl_MessagerSearch5).getVisibility() == View.VISIBLE);
        ListView found = search.findViewById(R.id.Bar_listView);
        // Typing one character fills the bars, contacts and circles result lists; three bar rows
        // are shown here.
        waitFor(() -> found.getCount() == 3 && rows(found).contains("夜航船酒吧")
                && rows(search.findViewById(R.id.Lianxiren_listView)).contains("酒仙")
                && rows(search.findViewById(R.id.Circle_listView)).contains("酒友会"));
        // The bar group's more row is visible, while two other result groups stay GONE.
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_MessagerSearch8).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_MessagerSearch7).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_MessagerSearch2).getVisibility());
        assertEquals("酒", highlighted(found.getChildAt(0).findViewById(R.id.txt_name)));

        click(search, R.id.rl_MessagerSearch8);
        SearchMoreActivity more = next(search);
        ListView all = more.findViewById(R.id.SearchMore_listView);
        // The more page lists four bars, one more than the three shown on the search page.
        waitFor(() -> all.getCount() == 4 && rows(all).contains("夜航船酒吧"));
        assertEquals("酒", highlighted(all.getChildAt(0).findViewById(R.id.txt_name)));
        // Two characters leave a single bar, and the highlight grows to match both of them.
        type(more, R.id.edi_message, "酒馆");
        waitFor(() -> all.getCount() == 1 && rows(all).contains("故事酒馆"));
        assertEquals("酒馆", highlighted(all.getChildAt(0).findViewById(R.id.txt_name)));
        clickText(more, "故事酒馆");
        BarDetailsActivity bar = next(more);
        assertEquals("故事酒馆", text(bar, R.id.txt_name));

        // Typed on the first search screen, which is still open; a query with no results shows a
        // message that repeats the query.
        type(search, R.id.edi_message, "没有这个");
        waitFor(() -> "未搜索到没有这个信息".equals(text(search, R.id.txt_message)));
    }
}
