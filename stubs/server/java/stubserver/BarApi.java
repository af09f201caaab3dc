// /Bar endpoints of the replacement for the app's backend.
package stubserver;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.util.*;
import stubserver.State.User;

/**
 * /Bar: the bars (seed bars.json) and their filters (seed bar_conds.json: condition_type 1 = within
 * condition_value metres, 2 = in zone condition_value), check-ins (one bar a day), who is here,
 * dates (3 a day) and the bars' photo albums.
 */
public class BarApi {
    static final String HS_MONEY_SHORT = "嗨秀币余额不足，请充值";
    static final int SHOCK_ALL_PRICE = 10, DATES_A_DAY = 3;

    static void routes(HsServer s) {
        s.route("Bar/GetBarList", r -> barList(s, r, bars()));
        s.route("Bar/GetNearbyCondList", r -> { s.self(r);
            return Reply.ok().with("nearby_cond_list", JsonParser.parseString(State.seedText("bar_conds.json"))); });
        s.route("Bar/GetBarListByNearyCond", r -> barListByCond(s, r));
        s.route("Bar/GetTopBarList", r -> topBarList(s, r));
        s.route("Bar/GetBarDetail", r -> barDetail(s, r));
        s.route("Bar/GetUserCheckedInBar", r -> checkedInBar(s, r));
        s.route("Bar/UserCheckIn", r -> checkIn(s, r));
        s.route("Bar/GetCheckInUserList", r -> checkInUsers(s, r));
        s.route("Bar/GetUserRestDateCount", r -> { User u = s.self(r); bar(r.num("bar_id", -1));
            return Reply.ok().with("rest_date_count", restDates(s.state, u.id)); });
        s.route("Bar/UserDateRequest", r -> dateRequest(s, r));
        s.route("Bar/GetBarPhotoAlbum", r -> photoAlbum(s, r));
    }

    /** A seed bar (bars.json); pictures are seed paths served by the server. */
    static class Bar {
        int bar_id, bar_star, zone_id, bar_is_top, has_bar_video;
        double bar_loc_lat, bar_loc_lon;
        String bar_name, bar_type_name, bar_address, bar_feature, activity_desc, bar_image, bar_background;
        List<Photo> photos;
    }
    static class Photo { String bar_photo; int photo_type; }

    private static List<Bar> bars;

    static synchronized List<Bar> bars() throws IOException {
        if (bars == null) bars = Reply.GSON.fromJson(State.seedText("bars.json"), new TypeToken<List<Bar>>() { }.getType());
        return bars;
    }

    static Bar bar(int id) throws IOException {
        for (Bar b : bars()) if (b.bar_id == id) return b;
        throw new Reply.Fail("酒吧不存在");
    }

    /** A bar's name; "" for an unknown id. */
    public static String barName(int id) throws IOException {
        for (Bar b : bars()) if (b.bar_id == id) return b.bar_name;
        return "";
    }

    static int distance(Bar b, Req r) {
        return NearbyPersonsApi.metres(r.dbl("loc_lat", 0), r.dbl("loc_lon", 0), b.bar_loc_lat, b.bar_loc_lon);
    }

    /** BarsModel: the given bars nearest first, paged, with total. */
    static Reply barList(HsServer s, Req r, List<Bar> from) {
        s.self(r);
        List<Bar> sorted = new ArrayList<>(from);
        sorted.sort(Comparator.comparingInt(b -> distance(b, r)));
        return page(sorted, r);
    }

    static Reply page(List<Bar> sorted, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bar b : NearbyPersonsApi.page(sorted, r)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bar_id", b.bar_id);
            m.put("bar_is_top", b.bar_is_top);
            m.put("bar_distance", distance(b, r));
            m.put("bar_name", b.bar_name);
            m.put("bar_image", State.url(b.bar_image));
            m.put("bar_type_name", b.bar_type_name);
            m.put("bar_star", b.bar_star);
            m.put("bar_loc_lat", String.valueOf(b.bar_loc_lat));
            m.put("bar_loc_lon", String.valueOf(b.bar_loc_lon));
            m.put("bar_background", State.url(b.bar_background));
            list.add(m);
        }
        return Reply.ok().with("bar_list", list).with("total", sorted.size());
    }

    static Reply barListByCond(HsServer s, Req r) throws IOException {
        int type = r.num("cond_type", -1), value = r.num("cond_value", -1);
        if (type != 1 && type != 2) return Reply.fail("未知的筛选条件");
        List<Bar> found = new ArrayList<>();
        for (Bar b : bars()) if (type == 1 ? distance(b, r) <= value : b.zone_id == value) found.add(b);
        return barList(s, r, found);
    }

    /** 最热酒吧: pinned bars and bars with check-ins today, most check-ins today first, then pinned, then nearest. */
    static Reply topBarList(HsServer s, Req r) throws IOException {
        s.self(r);
        Map<Integer, Integer> today = new HashMap<>();
        for (Bar b : bars()) today.put(b.bar_id, s.state.checkedInToday(b.bar_id).size());
        List<Bar> hot = new ArrayList<>();
        for (Bar b : bars()) if (b.bar_is_top == 1 || today.get(b.bar_id) > 0) hot.add(b);
        hot.sort(Comparator.comparingInt((Bar b) -> -today.get(b.bar_id))
                .thenComparingInt(b -> -b.bar_is_top).thenComparingInt(b -> distance(b, r)));
        return page(hot, r);
    }

    /** BarDetailsModel: the bar and today's check-ins (latest first; users blocked either way left out). */
    static Reply barDetail(HsServer s, Req r) throws IOException {
        User me = s.self(r);
        Bar b = bar(r.num("bar_id", -1));
        List<Map<String, Object>> users = new ArrayList<>();
        for (int id : s.state.checkedInToday(b.bar_id)) {
            if (s.state.blockedEitherWay(me.id, id)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", id);
            m.put("user_avatar", State.url(s.state.user(id).avatar));
            m.put("shock_all_count", s.state.checkIns.get(id).shockAllCount);
            users.add(m);
        }
        return Reply.ok().with("bar_id", b.bar_id).with("bar_name", b.bar_name)
                .with("bar_image", State.url(b.bar_image)).with("bar_background", State.url(b.bar_background))
                .with("bar_type_name", b.bar_type_name).with("bar_star", b.bar_star).with("bar_is_top", b.bar_is_top)
                .with("bar_distance", distance(b, r)).with("bar_loc_lat", b.bar_loc_lat).with("bar_loc_lon", b.bar_loc_lon)
                .with("bar_address", b.bar_address).with("bar_feature", b.bar_feature).with("activity_desc", b.activity_desc)
                .with("has_bar_video", b.has_bar_video).with("check_in_user_list", users);
    }

    /** UserCheckedInBarModel: today's bar, or bar_id 0 and "" when checked in nowhere today. */
    static Reply checkedInBar(HsServer s, Req r) throws IOException {
        State.CheckIn c = s.state.checkInToday(s.self(r).id);
        return Reply.ok().with("bar_id", c == null ? 0 : c.barId).with("bar_name", c == null ? "" : barName(c.barId));
    }

    /**
     * check_in_type 0: check in here (leaving the bar of earlier that day); refused when already here.
     * 1: "震撼全场", 10 嗨秀币: checks in here too and counts one more shock_all for today.
     */
    static Reply checkIn(HsServer s, Req r) throws IOException {
        User u = s.self(r);
        Bar b = bar(r.num("bar_id", -1));
        int type = r.num("check_in_type", -1);
        State.CheckIn c = s.state.checkInToday(u.id);
        boolean here = c != null && c.barId == b.bar_id;
        if (type == 0) {
            if (here) return Reply.fail("您今天已经签到过" + b.bar_name + "了");
        } else if (type == 1) {
            if (u.hsMoney < SHOCK_ALL_PRICE) return Reply.fail(HS_MONEY_SHORT);
            u.hsMoney -= SHOCK_ALL_PRICE;
            State.Bill bill = s.state.addBill(u.id, 1);
            bill.itemName = "震撼全场";
            bill.billAmount = SHOCK_ALL_PRICE;
            bill.itemHsmoneyTotal = SHOCK_ALL_PRICE;
        } else {
            return Reply.fail("未知的签到类型");
        }
        if (!here) {
            c = new State.CheckIn();
            c.barId = b.bar_id;
            c.date = State.today();
            c.time = System.currentTimeMillis();
            s.state.checkIns.put(u.id, c);
        }
        if (type == 1) c.shockAllCount++;
        return Reply.ok().with("user_hsmoney_total", u.hsMoney);
    }

    /** BarAboutsModel: the others checked in here today (user_sex "男"/"女" filters), latest first, paged. */
    static Reply checkInUsers(HsServer s, Req r) throws IOException {
        User me = s.self(r);
        Bar b = bar(r.num("bar_id", -1));
        String sex = r.str("user_sex");
        double lat = r.dbl("loc_lat", me.lat), lon = r.dbl("loc_lon", me.lon);
        List<User> found = new ArrayList<>();
        for (int id : s.state.checkedInToday(b.bar_id)) {
            User u = s.state.user(id);
            if (id == me.id || s.state.blockedEitherWay(me.id, id) || !sex.isEmpty() && !sex.equals(u.sex)) continue;
            found.add(u);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : NearbyPersonsApi.page(found, r)) {
            Map<String, Object> m = NearbyPersonsApi.person(s.state, u, lat, lon);
            m.put("user_sex", u.sex);
            m.put("last_location_lat", String.valueOf(u.lat));
            m.put("last_location_lon", String.valueOf(u.lon));
            list.add(m);
        }
        return Reply.ok().with("nearby_person_list", list).with("total", found.size());
    }

    static int restDates(State st, int userId) {
        int used = 0;
        for (State.DateRequest d : st.dateRequests) if (d.fromUserId == userId && d.date.equals(State.today())) used++;
        return Math.max(0, DATES_A_DAY - used);
    }

    /** date_user_ids "12,34": each must be checked in at this bar today; each uses one of today's dates. */
    static Reply dateRequest(HsServer s, Req r) throws IOException {
        User me = s.self(r);
        Bar b = bar(r.num("bar_id", -1));
        List<Integer> ids = new ArrayList<>();
        for (String part : r.str("date_user_ids").split(",")) {
            if (part.trim().isEmpty()) continue;
            int id;
            try { id = Integer.parseInt(part.trim()); } catch (NumberFormatException e) { return Reply.fail("约会对象不存在"); }
            if (id == me.id) return Reply.fail("不能和自己约会");
            if (!s.state.checkedInToday(b.bar_id).contains(id)) return Reply.fail("对方今天不在" + b.bar_name);
            if (!ids.contains(id)) ids.add(id);
        }
        if (ids.isEmpty()) return Reply.fail("请选择约会对象");
        int rest = restDates(s.state, me.id);
        if (ids.size() > rest) return Reply.fail("您今天还剩" + rest + "次可以约会的机会。");
        for (int id : ids) {
            State.DateRequest d = new State.DateRequest();
            d.fromUserId = me.id;
            d.toUserId = id;
            d.barId = b.bar_id;
            d.date = State.today();
            s.state.dateRequests.add(d);
        }
        return Reply.ok().with("rest_date_count", restDates(s.state, me.id));
    }

    /** BarPhotosModel: the seed photos; can_upload_video once checked in here today. */
    static Reply photoAlbum(HsServer s, Req r) throws IOException {
        User me = s.self(r);
        Bar b = bar(r.num("bar_id", -1));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Photo p : b.photos) all.add(photo(p.bar_photo, p.photo_type));
        State.CheckIn c = s.state.checkInToday(me.id);
        return Reply.ok().with("bar_photo_album", NearbyPersonsApi.page(all, r)).with("total", all.size())
                .with("can_upload_video", c != null && c.barId == b.bar_id);
    }

    static Map<String, Object> photo(String path, int type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bar_photo", State.url(path));
        m.put("photo_type", type);
        return m;
    }
}
