// /User endpoints of the replacement for the app's backend.
package stubserver;

import stubserver.State.User;

/** /User: registration codes, register, login, password reset, online/offline. */
public class UserApi {
    static void routes(HsServer s) {
        State st = s.state;
        s.route("User/GetRegVCode", r -> getRegVCode(st, r));
        s.route("User/Register", r -> register(st, r));
        s.route("User/Login", r -> login(st, r));
        s.route("User/GetForgetVCode", r -> getForgetVCode(st, r));
        s.route("User/ResetPassword", r -> resetPassword(s, r));
        s.route("User/UserOnline", r -> { s.self(r).online = true; return Reply.ok(); });
        s.route("User/UserOffline", r -> { s.self(r).online = false; return Reply.ok(); });
    }

    /** The code itself is sent by the app's SMS SDK; the server only refuses registered numbers. */
    static Reply getRegVCode(State st, Req r) {
        String phone = r.str("telephone_number");
        if (phone.isEmpty()) return Reply.fail("请输入手机号");
        if (st.byPhone.containsKey(phone)) return Reply.fail("该手机号已注册");
        return sms(null, phone, "");
    }

    static Reply register(State st, Req r) {
        String phone = r.str("hs_account"), password = r.str("password"), invite = r.str("user_invite_code");
        Req.Upload avatar = r.files.get("user_avatar_file");
        if (phone.isEmpty() || password.isEmpty()) return Reply.fail("手机号和密码不能为空");
        if (st.byPhone.containsKey(phone)) return Reply.fail("该手机号已注册");
        if (r.str("nick_name").isEmpty()) return Reply.fail("请输入昵称");
        if (avatar == null || avatar.bytes.length == 0) return Reply.fail("请上传头像");
        if (!invite.isEmpty() && st.byHsNo(invite) == null) return Reply.fail("邀请码不存在");
        User u = st.newUser(phone);
        u.password = password;
        u.nick = r.str("nick_name");
        u.starSign = r.str("user_star_sign");
        u.sex = r.str("user_sex");
        u.inviteCode = invite;
        u.avatar = st.store("avatar", avatar.bytes, "jpg");
        seen(u, r);
        return user(u, st.newToken(u));
    }

    /** hs_account is the phone number. */
    static Reply login(State st, Req r) {
        User u = st.byPhone.get(r.str("hs_account"));
        if (u == null || !u.password.equals(r.str("password"))) return Reply.fail("账号或密码错误");
        seen(u, r);
        return user(u, st.newToken(u));
    }

    /** Finds the account by phone (user_id 0, or it must be the caller's own) and opens a session for the reset. */
    static Reply getForgetVCode(State st, Req r) {
        String phone = r.str("telephone_number");
        User u = st.byPhone.get(phone);
        if (u == null) return Reply.fail("该手机号未注册");
        int uid = r.num("user_id", 0);
        if (uid != 0 && uid != u.id) return Reply.fail("该手机号不是当前账号绑定的手机号");
        return sms(u, phone, st.newToken(u));
    }

    static Reply resetPassword(HsServer s, Req r) {
        User u = s.self(r);
        String password = r.str("password");
        if (password.length() < 6) return Reply.fail("密码至少6位");
        u.password = password;
        return sms(u, u.phone, s.state.newToken(u));
    }

    /** Device and location sent with login/register. */
    static void seen(User u, Req r) {
        if (r.has("device_id")) u.deviceId = r.str("device_id");
        if (r.has("loc_lat")) u.lat = r.dbl("loc_lat", u.lat);
        if (r.has("loc_lon")) u.lon = r.dbl("loc_lon", u.lon);
    }

    /** UserModel reply. */
    static Reply user(User u, String token) {
        return Reply.ok().with("user_id", u.id).with("token", token)
                .with("new_message_notify", u.newMessageNotify).with("sound_message", u.soundMessage)
                .with("vibrate_message", u.vibrateMessage).with("show_message_content", u.showMessageContent)
                .with("undisturbed_time_start", u.undisturbedStart).with("undisturbed_time_end", u.undisturbedEnd);
    }

    /** SMSModel reply (every field a string; user_id numeric text). */
    static Reply sms(User u, String phone, String token) {
        return Reply.ok().with("nick_name", u == null ? "" : u.nick).with("user_sex", u == null ? "" : u.sex)
                .with("phoneNumber", phone).with("password", "").with("hs_no", u == null ? "" : u.hsNo)
                .with("user_id", u == null ? "" : String.valueOf(u.id)).with("token", token)
                .with("telephone_number", phone).with("sms_content", "").with("sms_formated_message", "");
    }
}
