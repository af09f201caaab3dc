// /Home endpoints (dynamics = posts: feeds, publishing, details,
// likes, comments, plays, deletes) of the replacement for the app's backend.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.util.*;
import stubserver.State.Comment;
import stubserver.State.Dynamic;
import stubserver.State.User;

/** /Home: the feeds, publishing, a user's dynamics and what one does to a dynamic. */
public class HomeApi {
    /** The seed's type 1 ("全部"): as a feed filter it means every type. */
    static final int ALL_TYPES = 1;
    static final int MAX_PHOTOS = 6;

    static void routes(HsServer s) {
        s.route("Home/GetUserDynamics", r -> feed(s, r, "latest"));
        s.route("Home/GetUserTopDynamics", r -> feed(s, r, "top"));
        s.route("Home/GetUserFocusedDynamics", r -> feed(s, r, "focused"));
        s.route("Home/GetDynamicTypes", r -> types(s, r));
        s.route("Home/UploadUserDynamicPhoto", r -> uploadPhotos(s, r));
        s.route("Home/UploadUserDynamicVideo", r -> uploadVideo(s, r));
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

    /**
     * The home feeds (PersonDynamicsModel), paged by skip/count with the total: "latest" = everyone's
     * dynamics newest first, "top" = most liked first (newest first among equals), "focused" = those of
     * the users I follow, newest first. dynamic_type_id filters by type (1 = all types). Authors blocked
     * either way are left out.
     */
    static Reply feed(HsServer s, Req r, String kind) throws IOException {
        State st = s.state;
        User me = s.self(r);
        int type = r.num("dynamic_type_id", ALL_TYPES);
        Set<Integer> focused = st.set(st.follows, me.id);
        List<Dynamic> list = new ArrayList<>();
        for (Dynamic d : st.dynamics.values()) {
            if (type != ALL_TYPES && type > 0 && d.typeId != type) continue;
            if (d.userId != me.id && st.blockedEitherWay(me.id, d.userId)) continue;
            if (kind.equals("focused") && !focused.contains(d.userId)) continue;
            list.add(0, d);
        }
        if (kind.equals("top")) list.sort((a, b) -> b.favors.size() - a.favors.size());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Dynamic d : NearbyPersonsApi.page(list, r)) rows.add(row(st, d, me.id));
        return Reply.ok().with("user_dynamic_list", rows).with("total", list.size());
    }

    /** DynamicTypesModel from the seed dynamic_types.json. */
    static Reply types(HsServer s, Req r) throws IOException {
        s.self(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(State.seedText("dynamic_types.json")).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("dynamic_type_id", t.get("dynamic_type_id").getAsInt());
            w.put("dynamic_type_name", t.get("dynamic_type_name").getAsString());
            w.put("dynamic_type_image", t.has("dynamic_type_image") ? State.url(t.get("dynamic_type_image").getAsString()) : "");
            rows.add(w);
        }
        return Reply.ok().with("dynamic_type_list", rows).with("total", rows.size());
    }

    /** The type a new dynamic is filed under (dynamic_type_id, 1 when absent); an unknown one is refused. */
    static int newType(Req r) throws IOException {
        int type = r.num("dynamic_type_id", ALL_TYPES);
        if (State.dynamicTypeName(type).isEmpty()) throw new Reply.Fail("动态分类不存在");
        return type;
    }

    /** A photo dynamic: file1..file6 in order (absent slots skipped), the first is the cover; "N张" counts the stored ones. */
    static Reply uploadPhotos(HsServer s, Req r) throws IOException {
        State st = s.state;
        User me = s.self(r);
        int type = newType(r);
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= MAX_PHOTOS; i++) {
            Req.Upload f = r.files.get("file" + i);
            if (f != null && f.bytes.length > 0) paths.add(st.store("dynamic", f.bytes, "jpg"));
        }
        if (paths.isEmpty()) return Reply.fail("请选择图片");
        Dynamic d = st.newDynamic(me.id, type, r.str("dynamic_description"), false,
                String.valueOf(paths.size()), paths.get(0), paths);
        return Reply.ok().with("user_dynamic_history_id", d.id);
    }

    /** A video dynamic: file1 = the cover picture, file2 = the video (kept with its own extension); content_count = its duration text. */
    static Reply uploadVideo(HsServer s, Req r) throws IOException {
        State st = s.state;
        User me = s.self(r);
        int type = newType(r);
        Req.Upload cover = r.files.get("file1"), video = r.files.get("file2");
        if (video == null || video.bytes.length == 0) return Reply.fail("请选择视频");
        if (cover == null || cover.bytes.length == 0) return Reply.fail("请选择视频封面");
        String ext = video.filename.contains(".") ? video.filename.substring(video.filename.lastIndexOf('.') + 1).toLowerCase() : "";
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "mp4";
        String duration = r.str("content_count");
        Dynamic d = st.newDynamic(me.id, type, r.str("dynamic_description"), true,
                duration.isEmpty() ? "00:00" : duration, st.store("dynamic", cover.bytes, "jpg"),
                Collections.singletonList(st.store("dynamic", video.bytes, ext)));
        return Reply.ok().with("user_dynamic_history_id", d.id);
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
