// /Nearby endpoints (profiles, follows, blocks, reports, visitors)
// of the replacement for the app's backend.
package stubserver;

import java.util.*;
import stubserver.State.Dynamic;
import stubserver.State.Photo;
import stubserver.State.User;
import stubserver.State.Visit;

/** /Nearby: another user's profile and what one does to them. */
public class NearbyApi {
    static void routes(HsServer s) {
        s.route("Nearby/GetUserDetail", r -> userDetail(s, r));
        s.route("Nearby/UserNeedFocus", r -> focus(s, r, true));
        s.route("Nearby/UserFocusCancel", r -> focus(s, r, false));
        s.route("Nearby/UserNeedBlock", r -> block(s, r));
        s.route("Nearby/UserRemoveBlock", r -> removeBlock(s, r));
        s.route("Nearby/AccusationUser", r -> accuse(s, r));
        s.route("Nearby/GetRecentVisitorList", r -> visitorList(s, r));
    }

    /**
     * UserDetailsModel of detail_user_id as the caller sees it: distance from (loc_lat, loc_lon),
     * whether the caller follows them, album, the last 4 visitors, the latest dynamic. A look at
     * someone else's profile is recorded as a visit.
     */
    static Reply userDetail(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        UserApi.seen(me, r);
        User u = st.user(r.num("detail_user_id", -1));
        if (u == null) return Reply.fail("用户不存在");
        if (u.id != me.id) {
            Visit v = new Visit();
            v.visitorId = me.id;
            v.visitedId = u.id;
            st.visits.add(v);
        }
        List<Map<String, Object>> album = new ArrayList<>();
        for (Photo p : photos(st, u.id)) album.add(detailRow(u, p.type, State.url(p.path), p.id));
        List<Map<String, Object>> visitors = new ArrayList<>();
        for (int id : visitors(st, u.id)) {
            if (visitors.size() == 4) break;
            visitors.add(detailRow(st.user(id), 0, "", 0));
        }
        Dynamic latest = null;
        int dynamicCount = 0;
        for (Dynamic d : st.dynamics.values()) {
            if (d.userId != u.id) continue;
            dynamicCount++;
            latest = d;
        }
        return Reply.ok().with("user_id", u.id).with("nick_name", u.nick).with("hs_no", u.hsNo)
                .with("user_star_sign", u.starSign).with("user_sex", u.sex).with("user_avatar", State.url(u.avatar))
                .with("user_status", u.status).with("user_status_id", u.statusId).with("user_audio", u.audio)
                .with("user_signature", u.signature).with("user_charm", u.charm).with("user_fortune", u.fortune)
                .with("user_love_status", u.loveStatus).with("user_homeland", u.homeland)
                .with("user_homeland_id", u.homelandId).with("user_tags", u.tags)
                .with("user_distance", u.id == me.id ? 0 : State.distance(me.lat, me.lon, u.lat, u.lon))
                .with("last_location_lat", u.lat).with("last_location_lon", u.lon)
                .with("hobby", new ArrayList<>()).with("interest_place", new ArrayList<>())
                .with("user_tag_list", new ArrayList<>())
                .with("visitor_list", visitors).with("user_photo_album", album).with("user_photo_album_count", album.size())
                .with("has_focused", st.set(st.follows, me.id).contains(u.id))
                .with("user_background", State.url(u.background))
                .with("has_dynamic", latest != null).with("dynamic_count", dynamicCount)
                .with("dynamic_create_date", latest == null ? "" : latest.createDate)
                .with("dynamic_cover_address", latest == null ? "" : State.url(latest.cover))
                .with("dynamic_description", latest == null ? "" : latest.content);
    }

    /** A UserDetailModel row (a visitor, or an album photo of `u`). */
    static Map<String, Object> detailRow(User u, int photoType, String photo, int photoId) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("from_user_id", u.id);
        w.put("from_user_avatar", State.url(u.avatar));
        w.put("photo_type", photoType);
        w.put("user_photo", photo);
        w.put("user_photo_album_id", photoId);
        return w;
    }

    /** A user's album, newest first. */
    static List<Photo> photos(State st, int userId) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : st.photos) if (p.userId == userId) list.add(0, p);
        return list;
    }

    /** The users who looked at userId's profile, latest visit first, each once. */
    static List<Integer> visitors(State st, int userId) {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (int i = st.visits.size() - 1; i >= 0; i--) {
            Visit v = st.visits.get(i);
            if (v.visitedId == userId) ids.add(v.visitorId);
        }
        return new ArrayList<>(ids);
    }

    /** A NearbyPersonModel row, distance from (lat, lon). */
    static Map<String, Object> person(State st, User u, double lat, double lon) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("user_id", u.id);
        w.put("nick_name", u.nick);
        w.put("user_avatar", State.url(u.avatar));
        w.put("user_status", u.status);
        w.put("user_audio", u.audio);
        w.put("user_distance", State.distance(lat, lon, u.lat, u.lon));
        w.put("user_charm", u.charm);
        w.put("user_fortune", u.fortune);
        w.put("check_in_bar", st.checkInBar(u.id));
        return w;
    }

    /** NearbyPersonsModel: one page of users (skip, count) with the total. */
    static Reply persons(State st, List<Integer> ids, Req r) {
        double lat = r.dbl("loc_lat", 0), lon = r.dbl("loc_lon", 0);
        int skip = Math.max(0, r.num("skip", 0)), count = Math.max(0, r.num("count", 10));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = skip; i < ids.size() && rows.size() < count; i++) rows.add(person(st, st.user(ids.get(i)), lat, lon));
        return Reply.ok().with("nearby_person_list", rows).with("total", ids.size());
    }

    static Reply visitorList(HsServer s, Req r) {
        User me = s.self(r);
        UserApi.seen(me, r);
        int id = r.num("detail_user_id", -1);
        if (s.state.user(id) == null) return Reply.fail("用户不存在");
        return persons(s.state, visitors(s.state, id), r);
    }

    /** Follow (leaves my blacklist; a new follow is a type-10 notice to them) or unfollow focused_user_id. */
    static Reply focus(HsServer s, Req r, boolean on) {
        State st = s.state;
        User me = s.self(r);
        int id = r.num("focused_user_id", -1);
        if (st.user(id) == null) return Reply.fail("用户不存在");
        if (id == me.id) return Reply.fail("不能关注自己");
        if (on) {
            if (st.set(st.follows, me.id).add(id)) MessageApi.notice(s, 10, me.id, -1, id, "关注了你");
            st.set(st.blocks, me.id).remove(id);
        } else {
            st.set(st.follows, me.id).remove(id);
        }
        return Reply.ok();
    }

    /** Blacklist blocked_user_id: no more follow, and their messages no longer reach me. */
    static Reply block(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        int id = r.num("blocked_user_id", -1);
        if (st.user(id) == null) return Reply.fail("用户不存在");
        if (id == me.id) return Reply.fail("不能拉黑自己");
        st.set(st.blocks, me.id).add(id);
        st.set(st.follows, me.id).remove(id);
        return Reply.ok();
    }

    /** Off the blacklist and into my follows ("该用户将移至我关注的人列表中"). */
    static Reply removeBlock(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        int id = r.num("blocked_user_id", -1);
        if (!st.set(st.blocks, me.id).remove(id)) return Reply.fail("该用户不在黑名单中");
        st.set(st.follows, me.id).add(id);
        return Reply.ok();
    }

    /** A report of a user or a circle (to_user_id): a reason and an evidence photo. */
    static Reply accuse(HsServer s, Req r) {
        State st = s.state;
        User me = s.auth(r);
        if (r.num("from_user_id", -1) != me.id) return Reply.fail("无权操作其他用户的数据");
        int to = r.num("to_user_id", -1);
        if (st.user(to) == null && !st.circles.containsKey(to)) return Reply.fail("举报对象不存在");
        String content = r.str("accusation_content");
        if (content.isEmpty()) return Reply.fail("请输入举报内容");
        Req.Upload photo = r.files.get("accusation_photo");
        if (photo == null || photo.bytes.length == 0) return Reply.fail("请选择一张举报证据截图");
        State.Report rep = new State.Report();
        rep.id = st.newId();
        rep.fromUserId = me.id;
        rep.toId = to;
        rep.content = content;
        rep.photo = st.store("report", photo.bytes, "jpg");
        st.reports.add(rep);
        return Reply.ok();
    }
}
