// /Circle endpoints (list, create, detail, members, invites, join
// requests, leaving, per-member settings) of the replacement for the app's backend.
package stubserver;

import java.io.IOException;
import java.util.*;
import stubserver.State.ChatMessage;
import stubserver.State.Circle;
import stubserver.State.User;

/**
 * /Circle: the circle list, creating a circle, a circle's page and members, the owner's rights
 * (removing members, answering join requests), invites and a member's own settings (top_message,
 * mute_message 0 off / 2 on). Members are told over the socket: 11 a join request (to the owner),
 * 12 joined, 13 turned down, 18 removed.
 */
public class CircleApi {
    /** Keys of the two fixed groups of GetCircleList (header 0 and 1 of the circle list). */
    static final String OFFICIAL = "官方圈子", RECOMMENDED = "推荐圈子";
    /** At most this many recommended circles: the most members, at least 2. */
    static final int RECOMMENDED_MAX = 3;

    static void routes(HsServer s) {
        s.route("Circle/GetCircleList", r -> list(s, r));
        s.route("Circle/CreateCircle", r -> create(s, r));
        s.route("Circle/GetCircleMemberList", r -> members(s, r));
        s.route("Circle/DeleteCircleUser", r -> deleteMembers(s, r));
        s.route("Circle/InviteUserJoinCircle", r -> invite(s, r));
        s.route("Circle/ApplyToCircle", r -> apply(s, r));
        s.route("Circle/AllowUserJoinCircle", r -> answer(s, r, true));
        s.route("Circle/RejectUserJoinCircle", r -> answer(s, r, false));
        s.route("Circle/GetCircleDetail", r -> detail(s, r));
        s.route("Circle/ExitCircle", r -> exit(s, r));
        s.route("Circle/UpdateUserCircleConfiguration", r -> updateConfig(s, r));
        s.route("Circle/GetUserCircleConfigurationList", r -> configList(s, r));
    }

    static Circle circle(HsServer s, Req r) {
        Circle c = s.state.circles.get(r.num("circle_id", -1));
        if (c == null) throw new Reply.Fail("圈子不存在");
        return c;
    }

    /**
     * CircleListsModel: three maps of group key -> circles. circle_official_list {"官方圈子": the official
     * circles} and circle_recommand_list {"推荐圈子": up to 3 others with the most members (2 or more)}
     * are always sent, empty or not (the list numbers their headers 0 and 1). circle_normal_list holds
     * the rest, one group per place (circle_address): key "place/N个圈子/metres to the nearest one",
     * nearest circle first (the client orders the groups by that distance).
     */
    static Reply list(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        UserApi.seen(me, r);
        double lat = me.lat, lon = me.lon;
        List<Circle> official = new ArrayList<>(), others = new ArrayList<>();
        for (Circle c : st.circles.values()) (c.type == 1 ? official : others).add(c);
        List<Circle> recommended = new ArrayList<>();
        for (Circle c : others) if (c.members.size() >= 2) recommended.add(c);
        recommended.sort((a, b) -> a.members.size() != b.members.size() ? b.members.size() - a.members.size() : b.id - a.id);
        if (recommended.size() > RECOMMENDED_MAX) recommended = new ArrayList<>(recommended.subList(0, RECOMMENDED_MAX));
        others.removeAll(recommended);
        others.sort(Comparator.comparingInt((Circle c) -> State.distance(lat, lon, c.lat, c.lon)).thenComparingInt(c -> c.id));
        Map<String, List<Circle>> places = new LinkedHashMap<>();
        for (Circle c : others) places.computeIfAbsent(c.address.isEmpty() ? "未知地点" : c.address.replace("/", "／"), k -> new ArrayList<>()).add(c);
        Map<String, Object> normal = new LinkedHashMap<>();
        for (Map.Entry<String, List<Circle>> e : places.entrySet()) {
            Circle nearest = e.getValue().get(0);
            normal.put(e.getKey() + "/" + e.getValue().size() + "个圈子/" + State.distance(lat, lon, nearest.lat, nearest.lon),
                    descs(st, e.getValue(), 0, lat, lon));
        }
        return Reply.ok().with("circle_official_list", Collections.singletonMap(OFFICIAL, descs(st, official, 1, lat, lon)))
                .with("circle_recommand_list", Collections.singletonMap(RECOMMENDED, descs(st, recommended, 2, lat, lon)))
                .with("circle_normal_list", normal);
    }

    /** CircleDescModel rows; circle_type 1 official, 2 recommended, 0 the others. */
    static List<Map<String, Object>> descs(State st, List<Circle> circles, int type, double lat, double lon) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Circle c : circles) {
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("circle_id", c.id);
            w.put("circle_name", c.name);
            w.put("circle_avatar", State.url(c.avatar));
            w.put("circle_desc", c.desc);
            w.put("circle_user_count", String.valueOf(c.members.size()));
            w.put("circle_max", String.valueOf(c.max));
            w.put("circle_distance", State.distance(lat, lon, c.lat, c.lon));
            w.put("circle_location_lat", String.valueOf(c.lat));
            w.put("circle_location_lon", String.valueOf(c.lon));
            w.put("tag_name", st.tagName(c.tagId));
            w.put("circle_type", type);
            w.put("circle_address", c.address);
            rows.add(w);
        }
        return rows;
    }

    /** A new circle (multipart with circle_avatar); the creator is its owner and first member. */
    static Reply create(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        Req.Upload avatar = r.files.get("circle_avatar");
        String name = r.str("circle_name"), desc = r.str("circle_desc"), address = r.str("circle_address");
        int tagId = r.num("circle_tag_id", 1);
        if (avatar == null || avatar.bytes.length == 0) return Reply.fail("请选择圈子头像");
        if (name.isEmpty()) return Reply.fail("请输入圈子名称");
        if (address.isEmpty()) return Reply.fail("请输入圈子地址");
        if (desc.isEmpty()) return Reply.fail("请输入圈子介绍");
        if (st.tagName(tagId).isEmpty()) return Reply.fail("标签不存在");
        for (Circle c : st.circles.values()) if (c.name.equalsIgnoreCase(name)) return Reply.fail("该圈子名称已被使用");
        Circle c = st.newCircle(me.id, name, tagId, desc, r.dbl("circle_location_lat", 0), r.dbl("circle_location_lon", 0),
                address, st.store("circle", avatar.bytes, "jpg"));
        return Reply.ok().with("circle_id", c.id);
    }

    /** CircleMembersModel: the members, owner first (is_owner 1), with their distance from (loc_lat, loc_lon). */
    static Reply members(HsServer s, Req r) throws IOException {
        State st = s.state;
        User me = s.self(r);
        UserApi.seen(me, r);
        Circle c = circle(s, r);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int id : c.members) {
            User u = st.user(id);
            Map<String, Object> w = NearbyPersonsApi.person(st, u, me.lat, me.lon);
            w.put("user_audio", u.audio);
            w.put("is_owner", id == c.ownerId ? 1 : 0);
            rows.add(w);
        }
        return Reply.ok().with("circle_member_list", rows).with("total", rows.size());
    }

    /** User ids of a user_ids field ("12,34"); a malformed one is refused. */
    static Set<Integer> ids(Req r) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String p : r.str("user_ids").split("[,，\\s]+")) {
            if (p.isEmpty()) continue;
            try { ids.add(Integer.parseInt(p)); } catch (NumberFormatException e) { throw new Reply.Fail("用户参数错误"); }
        }
        return ids;
    }

    /** The owner removes members (user_ids); each is told with 18. */
    static Reply deleteMembers(HsServer s, Req r) {
        User me = s.self(r);
        Circle c = circle(s, r);
        if (c.ownerId != me.id) return Reply.fail("只有圈主可以移除成员");
        Set<Integer> ids = ids(r);
        if (ids.isEmpty()) return Reply.fail("请选择要移除的成员");
        for (int id : ids) {
            if (id == me.id) return Reply.fail("圈主不能移除自己");
            if (!c.members.contains(id)) return Reply.fail("该用户不在圈子中");
        }
        for (int id : ids) {
            c.members.remove(id);
            c.topMessage.remove(id);
            c.muteMessage.remove(id);
            MessageApi.notice(s, 18, me.id, c.id, id, "你已被圈主移出圈子" + c.name);
        }
        return Reply.ok();
    }

    /** A member adds friends (followed both ways) to the circle; each is told with 12. */
    static Reply invite(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        Circle c = circle(s, r);
        if (!c.members.contains(me.id)) return Reply.fail("你不在该圈子中");
        Set<Integer> ids = ids(r);
        if (ids.isEmpty()) return Reply.fail("请选择邀请的好友");
        for (int id : ids) {
            User u = st.user(id);
            if (u == null) return Reply.fail("用户不存在");
            if (!st.set(st.follows, me.id).contains(id) || !st.set(st.follows, id).contains(me.id)) return Reply.fail("只能邀请你的好友");
            if (c.members.contains(id)) return Reply.fail(u.nick + "已在圈子中");
        }
        if (c.members.size() + ids.size() > c.max) return Reply.fail("圈子人数已满");
        for (int id : ids) {
            c.members.add(id);
            ChatMessage request = request(st, c.id, id);
            if (request != null) st.messages.remove(request);
            MessageApi.notice(s, 12, me.id, c.id, id, me.nick + "邀请你加入了圈子" + c.name);
        }
        return Reply.ok();
    }

    /** The open join request (a type-11 notice) of userId to a circle, or null. */
    static ChatMessage request(State st, int circleId, int userId) {
        for (ChatMessage m : st.messages) if (m.type == 11 && m.toId == circleId && m.fromId == userId) return m;
        return null;
    }

    /** A request to join (content = what the applicant wrote); the owner is told with 11 and answers it. */
    static Reply apply(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        Circle c = circle(s, r);
        String content = r.str("content");
        if (c.members.contains(me.id)) return Reply.fail("你已在该圈子中");
        if (content.isEmpty()) return Reply.fail("请输入验证信息");
        if (c.members.size() >= c.max) return Reply.fail("圈子人数已满");
        if (request(st, c.id, me.id) != null) return Reply.fail("你已申请加入该圈子，请等待圈主审核");
        MessageApi.notice(s, 11, me.id, c.id, c.ownerId, "申请加入" + c.name + "：" + content);
        return Reply.ok();
    }

    /** The owner lets detail_user_id in (12) or turns the request down (13); the request is then gone. */
    static Reply answer(HsServer s, Req r, boolean allow) {
        State st = s.state;
        User me = s.self(r);
        Circle c = circle(s, r);
        if (c.ownerId != me.id) return Reply.fail("只有圈主可以审核入圈申请");
        int id = r.num("detail_user_id", -1);
        ChatMessage request = request(st, c.id, id);
        if (request == null) return Reply.fail("该申请不存在或已处理");
        if (allow && c.members.size() >= c.max) return Reply.fail("圈子人数已满");
        st.messages.remove(request);
        if (allow) {
            c.members.add(id);
            MessageApi.notice(s, 12, me.id, c.id, id, "圈主同意你加入圈子" + c.name);
        } else {
            MessageApi.notice(s, 13, me.id, c.id, id, "圈主拒绝了你加入圈子" + c.name);
        }
        return Reply.ok();
    }

    /** CircleDetailsModel: the circle, its owner, the first 3 members and the caller's settings. */
    static Reply detail(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        Circle c = circle(s, r);
        User owner = st.user(c.ownerId);
        List<Map<String, Object>> members = new ArrayList<>();
        for (int id : c.members) {
            if (members.size() == 3) break;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", id);
            m.put("user_avatar", State.url(st.user(id).avatar));
            members.add(m);
        }
        return Reply.ok().with("circle_id", c.id).with("circle_no", c.no).with("circle_name", c.name)
                .with("circle_avatar", State.url(c.avatar)).with("circle_desc", c.desc)
                .with("circle_address", c.address).with("circle_location_lon", c.lon).with("last_location_lat", c.lat)
                .with("circle_max", String.valueOf(c.max)).with("circle_user_count", String.valueOf(c.members.size()))
                .with("tag_id", String.valueOf(c.tagId)).with("tag_name", st.tagName(c.tagId))
                .with("create_user_id", owner.id).with("create_user_nick_name", owner.nick)
                .with("create_user_avatar", State.url(owner.avatar))
                .with("is_in_circle", c.members.contains(me.id))
                .with("top_message", c.topMessage.getOrDefault(me.id, 0))
                .with("mute_message", c.muteMessage.getOrDefault(me.id, 0))
                .with("circle_user_list", members);
    }

    /** A member leaves (the owner cannot); their settings go with them. */
    static Reply exit(HsServer s, Req r) {
        User me = s.self(r);
        Circle c = circle(s, r);
        if (!c.members.contains(me.id)) return Reply.fail("你不在该圈子中");
        if (c.ownerId == me.id) return Reply.fail("圈主不能退出自己的圈子");
        c.members.remove(me.id);
        c.topMessage.remove(me.id);
        c.muteMessage.remove(me.id);
        return Reply.ok();
    }

    static Reply updateConfig(HsServer s, Req r) {
        User me = s.self(r);
        Circle c = circle(s, r);
        if (!c.members.contains(me.id)) return Reply.fail("你不在该圈子中");
        c.topMessage.put(me.id, r.num("top_message", 0));
        c.muteMessage.put(me.id, r.num("mute_message", 0));
        return Reply.ok();
    }

    /** The caller's settings in every circle they are in. */
    static Reply configList(HsServer s, Req r) {
        User me = s.self(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Circle c : s.state.circles.values()) {
            if (!c.members.contains(me.id)) continue;
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("circle_id", c.id);
            w.put("top_message", c.topMessage.getOrDefault(me.id, 0));
            w.put("mute_message", c.muteMessage.getOrDefault(me.id, 0));
            rows.add(w);
        }
        return Reply.ok().with("user_circle_configuration_list", rows).with("total", rows.size());
    }
}
