// Stand-in written for this project: /Home endpoints (dynamics = posts: details, likes, comments,
// plays, deletes) of the replacement for the app's backend.
package stubserver;

import java.io.IOException;
import java.util.*;
import stubserver.State.Comment;
import stubserver.State.Dynamic;
import stubserver.State.User;

/** /Home: a user's dynamics and what one does to a dynamic. */
public class HomeApi {
    static void routes(HsServer s) {
        s.route("Home/GetUserDynamicsByUserID", r -> userDynamics(s, r));
        s.route("Home/GetDynamicByDynamicID", r -> details(s, r));
        s.route("Home/AddDynamicComment", r -> addComment(s, r));
        s.route("Home/DeleteDynamicComment", r -> deleteComment(s, r));
        s.route("Home/AddDynamicFavor", r -> { User me = s.self(r); dynamic(s, r).favors.add(me.id); return Reply.ok(); });
        s.route("Home/UndoDynamicFavor", r -> { User me = s.self(r); dynamic(s, r).favors.remove(me.id); return Reply.ok(); });
        s.route("Home/GetFavorUsersByDynamicID", r -> favorUsers(s, r));
        s.route("Home/PlayDynamicVideo", r -> play(s, r));
        s.route("Home/DeleteDynamic", r -> delete(s, r));
    }

    /** The dynamic named by user_dynamic_history_id; a deleted or unknown one answers ok:false. */
    static Dynamic dynamic(HsServer s, Req r) {
        Dynamic d = s.state.dynamics.get(r.num("user_dynamic_history_id", -1));
        if (d == null) throw new Reply.Fail("该动态已被删除");
        return d;
    }

    /** A PersonDynamicModel row as `me` sees it (the fields DynamicDetailsModel shares with it). */
    static Map<String, Object> row(State st, Dynamic d, int me) throws IOException {
        User u = st.user(d.userId);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("user_dynamic_history_id", d.id);
        w.put("user_id", d.userId);
        w.put("nick_name", u.nick);
        w.put("user_avatar", State.url(u.avatar));
        w.put("cover_address", State.url(d.cover));
        w.put("content_type", d.video ? 1 : 0);
        w.put("content_count", d.contentCount);
        w.put("dynamic_description", d.content);
        w.put("dynamic_type_name", State.dynamicTypeName(d.typeId));
        w.put("favor_count", d.favors.size());
        w.put("comment_count", d.comments.size());
        w.put("play_video_count", d.playCount);
        w.put("create_date", d.createDate);
        w.put("has_focused", st.set(st.follows, me).contains(d.userId));
        w.put("has_favored", d.favors.contains(me));
        return w;
    }

    /** detail_user_id's dynamics, newest first, one page (skip, count) plus the total. */
    static Reply userDynamics(HsServer s, Req r) throws IOException {
        State st = s.state;
        User me = s.self(r);
        int id = r.num("detail_user_id", -1);
        if (st.user(id) == null) return Reply.fail("用户不存在");
        List<Dynamic> list = new ArrayList<>();
        for (Dynamic d : st.dynamics.values()) if (d.userId == id) list.add(0, d);
        int skip = Math.max(0, r.num("skip", 0)), count = Math.max(0, r.num("count", 10));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = skip; i < list.size() && rows.size() < count; i++) rows.add(row(st, list.get(i), me.id));
        return Reply.ok().with("user_dynamic_list", rows).with("total", list.size());
    }

    /** DynamicDetailsModel: the post, its likers (oldest first), comments (oldest first) and files. */
    static Reply details(HsServer s, Req r) throws IOException {
        State st = s.state;
        User me = s.self(r);
        Dynamic d = dynamic(s, r);
        List<Map<String, Object>> favors = new ArrayList<>();
        for (int id : d.favors) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("user_id", id);
            f.put("user_avatar", State.url(st.user(id).avatar));
            favors.add(f);
        }
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Comment c : d.comments) {
            User u = st.user(c.userId), to = st.user(c.replyUserId);
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("dynamic_comment_id", c.id);
            w.put("comment_user_id", c.userId);
            w.put("comment_user_nick_name", u.nick);
            w.put("comment_user_avatar", State.url(u.avatar));
            w.put("comment_reply_user_id", c.replyUserId);
            w.put("comment_reply_nick_name", to == null ? "" : to.nick);
            w.put("comment_content", c.content);
            w.put("create_date", c.createDate);
            comments.add(w);
        }
        List<Map<String, Object>> files = new ArrayList<>();
        for (int i = 0; i < d.files.size(); i++) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("dynamic_file_id", i + 1);
            f.put("user_dynamic_file_address", State.url(d.files.get(i)));
            files.add(f);
        }
        Reply reply = Reply.ok();
        reply.putAll(row(st, d, me.id));
        return reply.with("dynamic_favor_list", favors).with("dynamic_comment_list", comments)
                .with("dynamic_file_list", files);
    }

    /** A comment, or a reply to a user (comment_reply_user_id; 0 = a plain comment). */
    static Reply addComment(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        Dynamic d = dynamic(s, r);
        String text = r.str("comment_content");
        int reply = r.num("comment_reply_user_id", 0);
        if (text.isEmpty()) return Reply.fail("请输入评论内容");
        if (reply != 0 && st.user(reply) == null) return Reply.fail("回复的用户不存在");
        Comment c = new Comment();
        c.id = st.newId();
        c.userId = me.id;
        c.replyUserId = reply;
        c.content = text;
        d.comments.add(c);
        return Reply.ok();
    }

    /** Only the comment's author deletes it. */
    static Reply deleteComment(HsServer s, Req r) {
        User me = s.self(r);
        Dynamic d = dynamic(s, r);
        int id = r.num("dynamic_comment_id", -1);
        for (Comment c : d.comments) {
            if (c.id != id) continue;
            if (c.userId != me.id) return Reply.fail("只能删除自己的评论");
            d.comments.remove(c);
            return Reply.ok();
        }
        return Reply.fail("该评论已被删除");
    }

    /** The users who liked the dynamic, latest first (NearbyPersonsModel). */
    static Reply favorUsers(HsServer s, Req r) {
        User me = s.self(r);
        UserApi.seen(me, r);
        List<Integer> ids = new ArrayList<>(dynamic(s, r).favors);
        Collections.reverse(ids);
        return NearbyApi.persons(s.state, ids, r);
    }

    /** One more play of a video dynamic. */
    static Reply play(HsServer s, Req r) {
        s.self(r);
        Dynamic d = dynamic(s, r);
        if (!d.video) return Reply.fail("该动态不是视频");
        d.playCount++;
        return Reply.ok();
    }

    /** Only the author deletes a dynamic. */
    static Reply delete(HsServer s, Req r) {
        User me = s.self(r);
        Dynamic d = dynamic(s, r);
        if (d.userId != me.id) return Reply.fail("只能删除自己的动态");
        s.state.dynamics.remove(d.id);
        return Reply.ok();
    }
}
