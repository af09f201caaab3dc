/*
 * Exercises the 设置 screens and the notice centre, checking results both on screen and in the stub
 * server state or the local database. Navigation helpers chain screens in order: settings from the
 * 我 tab, then reminders, then quiet hours. Each helper returns the activity it opened, so tests
 * can go deeper or log out. Server-side values are read under the server.state monitor and polled
 * with waitFor, because the app saves them asynchronously.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.me.SwitchButton;
import com.renrenex.android.chs.activity.user.RegisterLoginActivity;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.service.LocalDBService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置 (change password, message reminders and quiet hours, log out) and the notice centre. */
public class SettingsTest extends AppCase {
    private static final String PHONE = "13800000001";
    /**
     * The four reminder toggles on the reminders screen, all expected to be on for a new user.
     */
    private static final int[] SWITCHES = {R.id.SwitchButton1, R.id.SwitchButton2, R.id.SwitchButton3, R.id.SwitchButton4};

    @Test
    public void changePasswordChecksBothAndTheNewOneLogsIn() {
        user(PHONE, "secret1", "小明");
        Activity set = settings(login(PHONE, "secret1"));
        click(set, R.id.rl_set2);
        Activity pwd = next(set);

        // Each warning() call waits for its own dialog, so a failed save's dialog is not taken for
        // the next one's. The checks cover a wrong old password, a mismatched repeat, and a
        // 3-character new password, in that order.
        assertEquals("原密码错误", warning(() -> save(pwd, "wrong11", "abc123", "abc123")));
        assertEquals("两次密码输入不一致", warning(() -> save(pwd, "secret1", "abc123", "abc124")));
        assertEquals("密码长度不能少于6位", warning(() -> save(pwd, "secret1", "ab1", "ab1")));
        save(pwd, "secret1", "abc123", "abc123");
        waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));

        logOut(set);
        Activity entry = launch();
        tap(entry, R.id.ivLogin);
        Activity login = next(entry);
        type(login, R.id.editPhone, PHONE);
        type(login, R.id.editPwd, "secret1");
        // After the change, the old password is refused at login.
        assertEquals("账号或密码错误", warning(() -> tap(login, R.id.sureBtn)));
        assertTrue(login(PHONE, "abc123") instanceof HS_TabActivity);
    }

    @Test
    public void eachReminderSwitchIsStoredAndTheNextLoginBringsItBack() {
        State.User u = user(PHONE, "secret1", "小明");
        Activity tabs = login(PHONE, "secret1");
        Activity reminders = reminders(tabs);
        // Each click turns one switch off, so the server-side sum of the four flags goes from 4
        // down to 3, 2, 1 and then 0.
        for (int i = 0; i < 4; i++) {
            assertTrue(((SwitchButton) reminders.findViewById(SWITCHES[i])).getState());
            click(reminders, SWITCHES[i]);
            final int done = i + 1;
            waitFor(() -> notifySettings(u) == 4 - done);
        }

        logOut(settings(tabs));
        Activity again = reminders(login(PHONE, "secret1"));
        for (int sw : SWITCHES) {
            // These come from the server at the fresh login, so all four stay off after logging
            // out.
            assertFalse(((SwitchButton) again.findViewById(sw)).getState());
        }
        assertEquals(0, new LocalDBService().getUser().sound_message);
    }

    @Test
    public void quietHoursChosenAreShownAndStored() {
        State.User u = user(PHONE, "secret1", "小明");
        Activity reminders = reminders(login(PHONE, "secret1"));
        assertEquals("关闭", text(reminders, R.id.txt_undisturbed_trim));

        chooseQuietHours(reminders, R.id.rl_set2);
        assertEquals("开启", text(reminders, R.id.txt_undisturbed_trim));
        // The screen shows the wording 开启 for the round-the-clock range 00:00–24:00, while the
        // server keeps the raw start and end.
        waitFor(() -> "00:00-24:00".equals(u.undisturbedStart + "-" + u.undisturbedEnd));

        chooseQuietHours(reminders, R.id.rl_set3);
        // The screen joins the two times with a full-width tilde, while this test builds the
        // server form with a hyphen.
        assertEquals("22:00～08:00", text(reminders, R.id.txt_undisturbed_trim));
        waitFor(() -> "22:00-08:00".equals(u.undisturbedStart + "-" + u.undisturbedEnd));

        chooseQuietHours(reminders, R.id.rl_set4);
        assertEquals("关闭", text(reminders, R.id.txt_undisturbed_trim));
        // Turning quiet hours off is stored as 00:00–00:00.
        waitFor(() -> "00:00-00:00".equals(u.undisturbedStart + "-" + u.undisturbedEnd));
    }

    @Test
    public void quietHoursOfNoOfferedKindComeBackAsOffWhenNothingIsChosen() {
        State.User u = user(PHONE, "secret1", "小明");
        // 23:00–07:00 is none of the offered options.
        u.undisturbedStart = "23:00";
        u.undisturbedEnd = "07:00";
        Activity reminders = reminders(login(PHONE, "secret1"));
        chooseQuietHours(reminders, R.id.btn_back);
        // Backing out without choosing still returns a result, and the range comes back as off and
        // is saved as 00:00–00:00.
        assertEquals("关闭", text(reminders, R.id.txt_undisturbed_trim));
        waitFor(() -> "00:00-00:00".equals(u.undisturbedStart + "-" + u.undisturbedEnd));
    }

    @Test
    public void logOutGoesToRegisterOrLoginAndTheNextStartStaysLoggedOut() {
        int id = user(PHONE, "secret1", "小明").id;
        Activity tabs = login(PHONE, "secret1");
        // Waits until the login has opened a socket for this user, so the later check that it
        // closed means something.
        waitFor(() -> socketOpen(id));

        assertTrue(logOut(settings(tabs)) instanceof RegisterLoginActivity);
        waitFor(() -> !socketOpen(id));
        // A new launch with no stored user lands on register-or-login again.
        assertTrue(launch() instanceof RegisterLoginActivity);
    }

    @Test
    public void noticeCentreListsLocalNoticesMarksThemReadAndClears() {
        int id = user(PHONE, "secret1", "小明").id;
        Activity tabs = login(PHONE, "secret1");
        LocalDBService db = new LocalDBService();
        db.insertMessage(notice(98, id, "小红", "关注了你"));
        db.insertMessage(notice(99, id, "嗨秀", "欢迎来到嗨秀"));
        // Both notices start unread.
        assertEquals(2, db.getUnreadMessageCount(id));

        Activity me = tab(tabs, 4);
        click(me, R.id.btn_back);
        Activity notices = next(me);
        ListView users = (ListView) notices.findViewById(R.id.lv_Receipt);
        View row = users.getChildAt(0);
        assertTrue(visibleTexts(row).containsAll(Arrays.asList("小红", "关注了你")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_userMessageUnread).getVisibility());
        // Opening the list brings the database's unread count to 0, yet the row still shows its
        // unread dot until the row is clicked.
        assertEquals(0, db.getUnreadMessageCount(id));

        users.performItemClick(row, 0, 0);
        waitFor(() -> users.getChildAt(0).findViewById(R.id.img_userMessageUnread).getVisibility() == View.GONE);

        click(notices, R.id.txt_sure);
        assertEquals(0, users.getAdapter().getCount());
        // 清空 empties both the adapter and the stored system messages.
        assertTrue(db.getSystemMessages(id).isEmpty());
    }

    // ---- steps ----

    private static Activity settings(Activity tabs) {
        Activity me = tab(tabs, 4);
        click(me, R.id.rel3_8);
        return next(me);
    }

    private static Activity reminders(Activity tabs) {
        Activity set = settings(tabs);
        click(set, R.id.rl_set3);
        Activity reminders = next(set);
        settled(reminders);   // the settings it sends on opening, so that later sends land after them
        return reminders;
    }

    /** 退出帐号 and its confirmation; returns the screen it goes to. */
    private static Activity logOut(Activity set) {
        click(set, R.id.rl_set4);
        // The log-out dialog is a SweetAlert dialog; pressing its confirm button is what actually
        // logs out.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return next(set);
    }

    private static void save(Activity pwd, String current, String fresh, String repeat) {
        type(pwd, R.id.edt_OldPassword, current);
        type(pwd, R.id.edt_NewPassword, fresh);
        type(pwd, R.id.edt_RepeatPassword, repeat);
        click(pwd, R.id.txt_sure);
    }

    /** Opens the quiet-hours chooser, taps an option (or only 返回) and hands its result back. */
    private static void chooseQuietHours(Activity reminders, int option) {
        click(reminders, R.id.rl_set6);
        Intent request = shadowOf(reminders).peekNextStartedActivity();
        Activity trim = next(reminders);
        // When the option is 返回 itself, only back is tapped, so the returned result carries no
        // choice.
        if (option != R.id.btn_back) {
            click(trim, option);
        }
        click(trim, R.id.btn_back);
        // The result goes back to the reminders screen by hand, paired with the intent captured
        // before next().
        shadowOf(reminders).receiveResult(request, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
    }

    /** The text of the warning dialog that the action brings up. */
    private static String warning(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // The wait needs a newer dialog with non-empty content, because a progress dialog can be
        // the latest one while the request runs.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !content().isEmpty());   // not the progress one
        return content();
    }

    private static String content() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    private int notifySettings(State.User u) {
        synchronized (server.state) {
            // The four notify flags are summed, so the sum counts the switches still on, from 0 to
            // 4.
            return u.newMessageNotify + u.soundMessage + u.vibrateMessage + u.showMessageContent;
        }
    }

    private boolean socketOpen(int id) {
        synchronized (server.state) {
            return server.sockets.containsKey(id);
        }
    }

    /**
     * Builds a notice from another user to the given id; types 98 and 99 are the two notice kinds
     * used in these tests.
     */
    private static MessageModel notice(int type, int to, String from, String text) {
        MessageModel m = new MessageModel();
        m.setMessage_type(type);
        m.setAnother_user_id(to);
        m.setNick_name(from);
        m.setMessage_content(text);
        m.setCreate_date("2025-05-01T10:00:00Z");
        return m;
    }
}
