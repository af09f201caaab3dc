// Stand-in written for this project: /Circle endpoints (detail, leaving, per-member settings) of the
// replacement for the app's backend.
package stubserver;

import java.util.*;
import stubserver.State.Circle;
import stubserver.State.User;

/** /Circle: a circle's page and a member's own settings (top_message, mute_message 0 off / 2 on). */
public class CircleApi {
    static void routes(HsServer s) {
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
