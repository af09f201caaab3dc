// /Me settings endpoints (password, message reminders) of the
// replacement for the app's backend.
package stubserver;

import stubserver.State.User;

/** /Me: change the password, store the message-reminder settings (User/Login returns them). */
public class SettingsApi {
    static void routes(HsServer s) {
        s.route("Me/UpdatePassword", r -> updatePassword(s, r));
        s.route("Me/UpdateUserMessageNotifyConfiguration", r -> notifyConfiguration(s, r));
    }

    /** The current password must match; the new one takes over for every later login. */
    static Reply updatePassword(HsServer s, Req r) {
        User u = s.self(r);
        if (!u.password.equals(r.str("current_password"))) return Reply.fail("原密码错误");
        String password = r.str("new_password");
        if (password.length() < 6) return Reply.fail("密码至少6位");
        u.password = password;
        return Reply.ok();
    }

    /** Switches are 0/1; the quiet hours are a start/end pair of "HH:mm" (24:00 allowed). A field not sent keeps its value. */
    static Reply notifyConfiguration(HsServer s, Req r) {
        User u = s.self(r);
        for (String f : new String[]{"new_message_notify", "sound_message", "vibrate_message", "show_message_content"})
            if (r.has(f) && !r.str(f).matches("[01]")) return Reply.fail("参数错误: " + f);
        for (String f : new String[]{"undisturbed_time_start", "undisturbed_time_end"})
            if (r.has(f) && !r.str(f).matches("([01][0-9]|2[0-3]):[0-5][0-9]|24:00")) return Reply.fail("时间格式错误: " + f);
        u.newMessageNotify = r.num("new_message_notify", u.newMessageNotify);
        u.soundMessage = r.num("sound_message", u.soundMessage);
        u.vibrateMessage = r.num("vibrate_message", u.vibrateMessage);
        u.showMessageContent = r.num("show_message_content", u.showMessageContent);
        if (r.has("undisturbed_time_start")) u.undisturbedStart = r.str("undisturbed_time_start");
        if (r.has("undisturbed_time_end")) u.undisturbedEnd = r.str("undisturbed_time_end");
        return Reply.ok();
    }
}
