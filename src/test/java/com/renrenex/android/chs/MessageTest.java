/*
 * Robolectric tests of the message tab, run against a local stub server whose state the tests set
 * up directly and read back in assertions. Other users act either through a Peer socket (say
 * sends, got waits for a received frame) or through plain HTTP posts made by as, which signs each
 * post with a server-issued token. Each test creates users before anything else, logs one in,
 * opens a tab and waits on visible texts, badges or server state.
 * HSConstants.getOfflineMessageList is static, so what one step leaves there is seen by the next
 * step.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.chat.ChatRoomActivity;
import com.renrenex.android.chs.activity.message.AddFriendActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.service.HSConstants;
import com.renrenex.android.chs.service.NotificationService;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab: conversations, contacts, circle join requests, adding a friend, notifications in the background. */
public class MessageTest extends AppCase {

    /** The unread badge of the tab screen's message tab; null when hidden. */
    private static String tabBadge(Activity tabs) {
        // The cast means callers must pass the tab activity itself. Child 1 of the tab widget is
        // the message tab. Any visibility other than VISIBLE, GONE or INVISIBLE alike, reads as
        // null.
        TextView badge = (TextView) ((HS_TabActivity) tabs).getTabHost().getTabWidget().getChildAt(1).findViewById(R.id.new_notifications);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /** The unread badge of a conversation row; null when hidden. */
    private static String rowBadge(Activity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.message_listView);
        // getChildAt counts laid-out rows, not adapter positions, so row 0 is the top visible row;
        // a row that is not laid out yields null and the findViewById call throws.
        TextView badge = (TextView) list.getChildAt(row).findViewById(R.id.new_notifications);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    @Test
    public void aMessageWaitingForMeIsListedUnreadUntilItsRoomIsOpened() throws Exception {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");
        Peer mingApp = peer(ming);
        // Ming sends before Hong has logged in, and the test waits for his peer's acknowledgement,
        // so the message sits on the server as an offline one.
        mingApp.say(4, hong.id, "今晚一起喝一杯");
        waitFor(() -> mingApp.got(5));
        Activity tabs = login("13800000002", "secret2");
        // kept until the message tab is there, then replayed into its list
        waitFor(() -> HSConstants.getOfflineMessageList.size() == 1);
        Activity screen = tab(tabs, 1);
        waitFor(() -> visibleTexts(screen.getWindow().getDecorView()).contains("今晚一起喝一杯") && "1".equals(tabBadge(tabs)));
        // The row badge and the tab badge both count the one unread message.
        assertEquals("1", rowBadge(screen, 0));
        // The list is emptied after the replay, so reopening the tab cannot add the same message
        // twice.
        assertTrue(HSConstants.getOfflineMessageList.isEmpty());
        clickText(screen, "小明");
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(ming.id, room.getIntExtra("user_id", -1));
        // The tab badge is cleared as soon as the row is clicked; the row badge clears later, so
        // it is polled rather than asserted.
        assertEquals(null, tabBadge(tabs));
        waitFor(() -> rowBadge(screen, 0) == null);
    }

    @Test
    public void contactsPageGroupsPeopleAndOpensAChatOrABlockedUsersProfile() {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");
        State.User hei = user("13800000003", "secret3", "小黑");
        // Hong and Ming follow each other, which puts Ming under the friends group; Hei in Hong's
        // block set makes the blacklist group.
        server.state.set(server.state.follows, hong.id).add(ming.id);
        server.state.set(server.state.follows, ming.id).add(hong.id);
        server.state.set(server.state.blocks, hong.id).add(hei.id);

        Activity tabs = login("13800000002", "secret2");
        Activity screen = tab(tabs, 1);
        click(screen, R.id.btn_group);
        View page = screen.findViewById(R.id.lv_messagegroup_listView);
        waitFor(() -> visibleTexts(page).contains("  我的好友"));
        // Groups start collapsed, so Ming's name appears only after his group is opened.
        assertTrue(!visibleTexts(page).contains("小明"));

        settled(screen);
        clickText(screen, "  我的好友");
        shows(page, "小明");
        clickText(screen, "小明");
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ming.id, chat.getIntExtra("user_id", -1));

        clickText(screen, "  我的黑名单");
        shows(page, "小黑");
        clickText(screen, "小黑");
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonalDetailedActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(hei.id), profile.getStringExtra("detail_user_id"));
        // A blocked user's profile is opened with the id as a string and state "1".
        assertEquals("1", profile.getStringExtra("state"));
    }

    /** A user of another app asks to join a circle (the app has no screen that sends this). */
    private void applyToJoin(State.User who, State.Circle circle) throws Exception {
        as(who, "Circle/ApplyToCircle", "circle_id", circle.id, "content", "我想加入");
    }

    /** A request of another user's app: the api path and its fields, name and value in turn. */
    private void as(State.User who, String api, Object... fields) throws Exception {
        // user_id always goes first; the remaining arguments are read as name and value pairs.
        // Example: as(hong, "Nearby/UserNeedFocus", "focused_user_id", ming.id) posts
        // user_id=hong.id and focused_user_id=ming.id. An odd number of fields throws at fields[i
        // + 1], and a non-string name throws on the cast.
        FormEncodingBuilder form = new FormEncodingBuilder().add("user_id", String.valueOf(who.id));
        for (int i = 0; i < fields.length; i += 2) {
            form.add((String) fields[i], String.valueOf(fields[i + 1]));
        }
        // execute is synchronous, so the server has handled the post before as returns; the token
        // from newToken makes the server treat the post as coming from that user. The reply is not
        // checked.
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:8385//api/" + api)
                .header("X-RenreNex-Token", server.state.newToken(who))
                .post(form.build())
                .build()).execute();
    }

    @Test
    public void aFollowWhileIAmAwayAndAGiftWhileMyListLoadsAreNoticesOfTheMeTab() throws Exception {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");
        // Hong gets money first so that the gift posted later can be paid for.
        server.state.creditHsMoney(hong.id, 10);
        // The follow is posted while Ming is logged out, so it arrives as an offline notice after
        // his login.
        as(hong, "Nearby/UserNeedFocus", "focused_user_id", ming.id);

        Activity tabs = login("13800000001", "secret1");
        waitFor(() -> HSConstants.getOfflineMessageList.size() == 1);
        Activity screen;
        synchronized (server.state) {   // the server answers the list once the tab is up
            screen = tab(tabs, 1);
        }
        java.util.concurrent.ThreadPoolExecutor pool = requests(screen);
        org.robolectric.shadows.ShadowPausedMessageQueue main = (org.robolectric.shadows.ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        // Every request task is complete, yet the main looper has not run, so the list's reply is
        // queued there unhandled.
        untilQueued(() -> pool.getCompletedTaskCount() == pool.getTaskCount());   // the list's reply waits
        // Recording the queue size lets the next wait detect exactly one more message, which puts
        // the gift behind the list reply.
        int waiting = main.internalGetSize();
        as(hong, "Me/UserPresentItem", "to_user_id", ming.id, "item_id", 1, "item_quantity", 1);
        untilQueued(() -> main.internalGetSize() > waiting);                      // the gift behind it

        // Child 4 is the Me tab; its badge of 2 counts the follow notice and the gift.
        TextView badge = (TextView) ((HS_TabActivity) tabs).getTabHost().getTabWidget().getChildAt(4).findViewById(R.id.new_notifications);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        Activity me = tab(tabs, 4);
        click(me, R.id.btn_back);
        Activity notices = next(me);
        List<String> rows = visibleTexts(notices.findViewById(R.id.lv_Receipt));
        // Both notices come from Hong, each with its own text.
        assertEquals(2, Collections.frequency(rows, "小红"));
        assertTrue(rows.containsAll(Arrays.asList("关注了你", "送给你1个玫瑰")));
    }

    @Test
    public void afterALogoutTheNextUsersNoticesAreKeptForHerMessageTab() throws Exception {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");
        Activity tabs = login("13800000001", "secret1");
        Activity screen = tab(tabs, 1);
        settled(screen);
        Activity me = tab(tabs, 4);
        click(me, R.id.rel3_8);
        Activity set = next(me);
        click(set, R.id.rl_set4);
        // The confirm button of the logout dialog.
        pressDialogButton(cn.pedant.SweetAlert.R.id.confirm_button);
        next(set);   // the register-or-login screen that the logout shows
        for (Activity built : Arrays.asList(set, me, screen, tabs)) {   // the cleared task ends
            controller(built).pause().stop().destroy();
        }

        // Ming follows Hong while nobody is logged in, so the notice waits on the server for her
        // login.
        as(ming, "Nearby/UserNeedFocus", "focused_user_id", hong.id);
        Activity hers = login("13800000002", "secret2");
        waitFor(() -> HSConstants.getOfflineMessageList.size() == 1);
        // Her message tab is settled before the Me tab is opened, and the notice is still expected
        // on the Me tab's list.
        settled(tab(hers, 1));
        Activity herMe = tab(hers, 4);
        click(herMe, R.id.btn_back);
        assertTrue(visibleTexts(next(herMe).findViewById(R.id.lv_Receipt)).contains("关注了你"));
    }

    /** Waits, without running the main looper, until what other threads hand it is queued there. */
    private static void untilQueued(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // A 20 second deadline, checked every 20 ms; once it passes, the assertion fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void pressDialogButton(int id) {
        // Assumes a dialog has been shown; idling the main looper then runs whatever the click
        // posted.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOwnerLetsOneApplicantInAndTurnsAnotherDownAndBothAreTold() throws Exception {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");
        State.User gang = user("13800000003", "secret3", "小刚");
        // Ming owns the circle, so the join requests reach his message tab.
        State.Circle circle = server.state.newCircle(ming.id, "夜跑团", 1, "每晚一起跑步", 31.2, 121.4, "人民广场", "");
        Peer hongApp = peer(hong);
        Peer gangApp = peer(gang);
        // Both requests are made before Ming logs in.
        applyToJoin(hong, circle);
        applyToJoin(gang, circle);

        Activity tabs = login("13800000001", "secret1");
        Activity screen = tab(tabs, 1);
        View page = screen.findViewById(R.id.message_listView);
        waitFor(() -> visibleTexts(page).contains("小红") && visibleTexts(page).contains("小刚"));

        clickText(screen, "小红");
        assertEquals("是否同意该用户加入圈子？", dialogText());
        // Confirm accepts Hong; her app is told and her row leaves the list.
        pressDialogButton(cn.pedant.SweetAlert.R.id.confirm_button);
        waitFor(() -> hongApp.got(12) && !visibleTexts(page).contains("小红"));
        assertTrue(circle.members.contains(hong.id));

        clickText(screen, "小刚");
        // Cancel turns Gang down: he is told, his row goes, and he is not added.
        pressDialogButton(cn.pedant.SweetAlert.R.id.cancel_button);
        waitFor(() -> gangApp.got(13) && !visibleTexts(page).contains("小刚"));
        assertTrue(!circle.members.contains(gang.id));
    }

    @Test
    public void aMessageComingInWhileAJoinRequestIsAnsweredKeepsItsRow() throws Exception {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");
        State.User hei = user("13800000003", "secret3", "小黑");
        State.Circle circle = server.state.newCircle(ming.id, "夜跑团", 1, "每晚一起跑步", 31.2, 121.4, "人民广场", "");
        Peer heiApp = peer(hei);
        applyToJoin(hong, circle);

        Activity tabs = login("13800000001", "secret1");
        Activity screen = tab(tabs, 1);
        View page = screen.findViewById(R.id.message_listView);
        // Ming's socket must be up so that Hei's message reaches him live while the dialog is
        // open.
        waitFor(() -> visibleTexts(page).contains("小红") && server.sockets.containsKey(ming.id));

        clickText(screen, "小红");
        heiApp.say(4, ming.id, "在吗");   // listed on top while the dialog is open
        waitFor(() -> visibleTexts(page).contains("在吗"));
        // The new message row now sits above the request, so accepting must remove the request's
        // row and leave the message row in place.
        pressDialogButton(cn.pedant.SweetAlert.R.id.confirm_button);
        waitFor(() -> circle.members.contains(hong.id));
        settled(screen);
        assertTrue(!visibleTexts(page).contains("小红"));
        assertTrue(visibleTexts(page).contains("在吗"));
    }

    @Test
    public void aMessageVibratesOutsideAQuietPeriodWithinTheDay() throws Exception {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");
        int hour = java.time.LocalTime.now().getHour();
        // Start is two hours ahead up to 20 o'clock, else 1, so the current hour is never quiet.
        // Example: at 14 the quiet period is 16:00 to 17:00; at 21 it is 01:00 to 02:00. The end
        // hour is at most 23, so both strings stay valid times.
        int start = hour <= 20 ? hour + 2 : 1;   // an hour that starts later today
        as(hong, "Me/UpdateUserMessageNotifyConfiguration", "undisturbed_time_start", String.format("%02d:00", start),
                "undisturbed_time_end", String.format("%02d:00", start + 1));   // chosen on another phone
        Peer mingApp = peer(ming);
        Activity tabs = login("13800000002", "secret2");
        Activity screen = tab(tabs, 1);
        settled(screen);
        waitFor(() -> server.sockets.containsKey(hong.id));

        mingApp.say(4, hong.id, "在吗");
        android.os.Vibrator vibrator = (android.os.Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        // A message outside the quiet period vibrates for 500 ms.
        waitFor(() -> shadowOf(vibrator).getMilliseconds() == 500);
    }

    @Test
    public void addFriendFindsAUserByNameAndTheirProfileFollowsThem() {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");

        Activity tabs = login("13800000002", "secret2");
        Activity screen = tab(tabs, 1);
        // This button opens the add-friend screen, as the next assertion checks.
        click(screen, R.id.rel_Recharge);
        Activity add = next(screen);
        assertTrue(add instanceof AddFriendActivity);
        // Part of a name is enough to find 小明.
        type(add, R.id.edi_search, "明");
        click(add, R.id.btn_search);
        waitFor(() -> visibleTexts(add.findViewById(R.id.list)).contains("小明"));

        clickText(add, "小明");
        Activity profile = next(add);
        // The focus text reads 关注 only once the profile has loaded and shows Hong is not following
        // yet; the click then adds Ming to Hong's follows.
        waitFor(() -> "关注".equals(text(profile, R.id.txt_focus)));
        click(profile, R.id.rel_focus);
        waitFor(() -> server.state.set(server.state.follows, hong.id).contains(ming.id));
    }

    @Test
    public void inTheBackgroundAMessageBecomesANotificationThatOpensTheApp() throws Exception {
        State.User ming = user("13800000001", "secret1", "小明");
        State.User hong = user("13800000002", "secret2", "小红");
        Peer mingApp = peer(ming);
        Activity tabs = login("13800000002", "secret2");
        waitFor(() -> server.sockets.containsKey(hong.id));

        android.app.Application app = RuntimeEnvironment.getApplication();
        // Hiding the UI drops the socket and asks for NotificationService; Robolectric only
        // records that start, so the test builds the service from the recorded intent.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        waitFor(() -> !server.sockets.containsKey(hong.id));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        waitFor(() -> server.sockets.containsKey(hong.id));

        mingApp.say(4, hong.id, "在吗");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("在吗", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts the tab activity, which must still build from that
        // intent.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HS_TabActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(HS_TabActivity.class, open).setup().get() != null);
    }

    @Test
    public void aDestroyedNotificationServiceStopsItsHeartbeat() throws Exception {
        State.User hong = user("13800000002", "secret2", "小红");
        login("13800000002", "secret2");
        waitFor(() -> server.sockets.containsKey(hong.id));
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        waitFor(() -> !server.sockets.containsKey(hong.id));
        org.robolectric.android.controller.ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> server.sockets.containsKey(hong.id));

        service.destroy();
        waitFor(() -> !server.sockets.containsKey(hong.id));
        // Ten seconds of looper time would run any heartbeat posted there, and the real sleep
        // gives other threads time to reconnect if one were still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // past the next heartbeats
        Thread.sleep(2000);
        assertTrue(!server.sockets.containsKey(hong.id));
    }

    /** Waits, frame by frame, until an opened section of the list shows the text (it opens animated). */
    private static void shows(View page, String text) {
        waitFor(() -> {
            // Each check advances the main looper by 16 ms, about one frame of the opening
            // animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return visibleTexts(page).contains(text);
        });
    }
}
