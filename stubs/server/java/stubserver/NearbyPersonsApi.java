// The nearby-people search of the replacement for the app's backend.
package stubserver;

import java.io.IOException;
import java.util.*;
import stubserver.State.User;

/** /Nearby/GetNearbyPersons: other users by distance from the caller, filtered by sex and status. */
public class NearbyPersonsApi {
    static void routes(HsServer s) {
        s.route("Nearby/GetNearbyPersons", r -> nearbyPersons(s, r));
    }

    /**
     * user_sex "" = all, else "男"/"女"; user_status_id -1 (or absent) = all. The query point becomes the
     * caller's last location. Users blocked either way are left out; check_in_bar is today's bar.
     */
    static Reply nearbyPersons(HsServer s, Req r) throws IOException {
        User me = s.self(r);
        State st = s.state;
        double lat = r.dbl("loc_lat", me.lat), lon = r.dbl("loc_lon", me.lon);
        me.lat = lat;
        me.lon = lon;
        String sex = r.str("user_sex");
        int status = r.num("user_status_id", -1);
        List<User> found = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u.id == me.id || st.blockedEitherWay(me.id, u.id)) continue;
            if (!sex.isEmpty() && !sex.equals(u.sex)) continue;
            if (status != -1 && status != u.statusId) continue;
            found.add(u);
        }
        found.sort(Comparator.comparingInt((User u) -> metres(lat, lon, u.lat, u.lon)).thenComparingInt(u -> u.id));
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : page(found, r)) list.add(person(st, u, lat, lon));
        return Reply.ok().with("nearby_person_list", list).with("total", found.size());
    }

    /** A NearbyPersonModel (also the base of BarAboutModel). */
    static Map<String, Object> person(State st, User u, double lat, double lon) throws IOException {
        State.CheckIn c = st.checkInToday(u.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("nick_name", u.nick);
        m.put("user_avatar", State.url(u.avatar));
        m.put("user_status", u.status);
        m.put("user_audio", u.audio);
        m.put("user_distance", metres(lat, lon, u.lat, u.lon));
        m.put("user_charm", u.charm);
        m.put("user_fortune", u.fortune);
        m.put("check_in_bar", c == null ? "" : BarApi.barName(c.barId));
        return m;
    }

    /** Great-circle distance in metres (haversine). */
    static int metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** The skip/count window of a list (count 10 when absent). */
    static <T> List<T> page(List<T> all, Req r) {
        int skip = Math.max(0, r.num("skip", 0)), count = Math.max(0, r.num("count", 10));
        return skip >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(skip, Math.min(all.size(), skip + count)));
    }
}
