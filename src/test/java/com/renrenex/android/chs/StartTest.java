/*
 * Covers the first screens and the local store. Launches with no stored user land on
 * register-or-login, and that screen links to the terms and privacy pages. A user saved through
 * BaseActivity is restored into HSGlobal by the splash screen until deleteUser forgets it.
 * LocalDBService keeps chats in date order and counts notices as unread until they are marked
 * read.
 */
package com.renrenex.android.chs;

import android.app.Activity;

import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.UserClauseActivity;
import com.renrenex.android.chs.activity.user.PrivacyActivity;
import com.renrenex.android.chs.activity.user.RegisterLoginActivity;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.model.UserModel;
import com.renrenex.android.chs.model.db.MessageDBModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.LocalDBService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start, the register-or-login entry and the local store. */
public class StartTest extends AppCase {

    @Test
    public void launcherWithNoStoredUserShowsRegisterOrLogin() {
        assertTrue(launch() instanceof RegisterLoginActivity);
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirScreens() {
        Activity entry = launch();
        click(entry, R.id.txt_use_terms);
        Activity terms = next(entry);
        assertTrue(terms instanceof UserClauseActivity);
        assertTrue(text(terms, R.id.tv_user_clause).contains("使用条款"));
        click(terms, R.id.btn_back);
        assertTrue(terms.isFinishing());

        click(entry, R.id.txt_privacy_policy);
        Activity privacy = next(entry);
        assertTrue(privacy instanceof PrivacyActivity);
        assertTrue(text(privacy, R.id.tv_user_clause).startsWith("隐私政策"));
        click(privacy, R.id.btn_back);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void storedUserIsRestoredByTheNextStartAndForgottenByDelete() {
        UserModel user = new UserModel();
        user.setUser_id(42);
        user.setToken("t42");
        user.setNew_message_notify(1);
        user.setSound_message(0);
        user.setUndisturbed_time_start("22:00");
        user.setUndisturbed_time_end("08:00");
        // The user is saved through a BaseActivity instance, which is the path the stored login
        // takes.
        Robolectric.buildActivity(BaseActivity.class).setup().get().setUserLoginInfo(user);

        // HSGlobal is reset to -1 and an empty token first, so the values checked below can only
        // have come from the store via SplashActivity.
        HSGlobal.getInstance().setUser_id(-1);
        HSGlobal.getInstance().setToken("");
        Activity start = Robolectric.buildActivity(com.renrenex.android.chs.activity.SplashActivity.class).setup().get();
        assertEquals(HS_TabActivity.class.getName(), org.robolectric.Shadows.shadowOf(start)
                .getNextStartedActivity().getComponent().getClassName());
        assertEquals(42, HSGlobal.getInstance().getUser_id());
        assertEquals("t42", HSGlobal.getInstance().getToken());
        assertEquals(0, HSGlobal.getInstance().getSound_message());
        assertEquals("22:00", HSGlobal.getInstance().getUndisturbed_time_start());

        new LocalDBService().deleteUser();
        assertTrue(launch() instanceof RegisterLoginActivity);
    }

    @Test
    public void messagesComeBackInOrderAndNoticesCountUntilRead() {
        LocalDBService db = new LocalDBService();
        // The messages are inserted out of date order.
        db.insertMessage(message(4, 1, 2, "2015-08-01 10:00:02", "second"));
        db.insertMessage(message(4, 2, 1, "2015-08-01 10:00:01", "first"));
        db.insertMessage(message(4, 1, 3, "2015-08-01 10:00:00", "other chat"));
        // Messages between users 1 and 2 come back in both directions and in date order ("first"
        // at 10:00:01, then "second" at 10:00:02); the chat with user 3 is left out.
        List<MessageDBModel> chat = db.getMessages(4, 1, 2);
        assertEquals(2, chat.size());
        assertEquals("first", chat.get(0).message_content);
        assertEquals("second", chat.get(1).message_content);

        db.insertMessage(message(98, 1, 5, "2015-08-01 11:00:00", "notice"));
        db.insertMessage(message(99, 1, 0, "2015-08-01 12:00:00", "system"));
        // The type-4 chats are not counted, so only the two notices make the unread count 2.
        assertEquals(2, db.getUnreadMessageCount(1));
        List<MessageDBModel> notices = db.getUserMessages(1);
        for (MessageDBModel notice : notices) {
            notice.read_flag = 1;
        }
        db.updateMessageReadFlagList(notices);
        // The count falls from 2 to 1: marking read what getUserMessages returns clears one of the
        // two unread notices and leaves the other counted.
        assertEquals(1, db.getUnreadMessageCount(1));
    }

    private static MessageModel message(int type, int self, int another, String date, String content) {
        MessageModel message = new MessageModel();
        message.setMessage_type(type);
        message.setSelf_user_id(self);
        message.setAnother_user_id(another);
        message.setCreate_date(date);
        message.setMessage_content(content);
        return message;
    }
}
