// /Me endpoints of the replacement for the app's backend.
package stubserver;

import stubserver.State.User;

/** /Me/GetUserBriefInfo: a user's brief profile. */
public class MeApi {
    static void routes(HsServer s) {
        s.route("Me/GetUserBriefInfo", r -> briefInfo(s, r));
    }

    /** One reply read as both MeInfoModel (prefixes non-qiniucdn avatars) and UserBriefInfoModel (as is). */
    static Reply briefInfo(HsServer s, Req r) {
        s.auth(r);
        User u = s.state.user(r.num("user_id", -1));
        if (u == null) return Reply.fail("用户不存在");
        return Reply.ok().with("user_id", u.id).with("hs_no", u.hsNo).with("nick_name", u.nick)
                .with("user_sex", u.sex).with("user_avatar", State.url(u.avatar))
                .with("user_charm", u.charm).with("user_fortune", u.fortune)
                .with("user_invite_code", u.inviteCode).with("user_hsmoney_total", u.hsMoney)
                .with("enable_cash_center", true);
    }
}
