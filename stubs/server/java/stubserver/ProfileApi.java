// /Me profile, album, invite code, bill and item-log endpoints
// (and the status list under /Nearby) of the replacement for the app's backend.
package stubserver;

import java.io.IOException;
import java.util.*;
import stubserver.State.Bill;
import stubserver.State.ItemLog;
import stubserver.State.Photo;
import stubserver.State.User;

/** The caller's profile and its lookup tables (zones, statuses), avatar, background, album, invite code, bills, item log. */
public class ProfileApi {
    static void routes(HsServer s) {
        s.route("Me/UpdateUserProfile", r -> updateProfile(s, r));
        s.route("Me/GetZoneList", r -> { s.auth(r); return zoneList(r.num("zone_id", 0)); });
        s.route("Nearby/GetUserStatusList", r -> { s.auth(r); return statusList(); });
        s.route("Me/UploadUserAvatar", r -> uploadAvatar(s, r));
        s.route("Me/UploadUserBackground", r -> uploadBackground(s, r));
        s.route("Me/UploadUserPhoto", r -> uploadPhoto(s, r));
        s.route("Me/DeleteUserPhoto", r -> deletePhoto(s, r));
        s.route("Nearby/GetUserPhotoAlbum", r -> album(s, r));
        s.route("Me/UpdateUserInviteCode", r -> inviteCode(s, r));
        s.route("Me/GetUserBillLog", r -> billLog(s, r));
        s.route("Me/GetUserItemLog", r -> itemLog(s, r));
    }

    // ---- lookup tables (seed files: tab-separated, # comments) ----

    static List<String[]> seedRows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : State.seedText(name).split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            rows.add(line.trim().split("\t"));
        }
        return rows;
    }

    /** zone id -> {parent id, name}, in file order. */
    static Map<Integer, String[]> zones() throws IOException {
        Map<Integer, String[]> zones = new LinkedHashMap<>();
        for (String[] row : seedRows("zones.txt")) zones.put(Integer.parseInt(row[0]), new String[]{row[1], row[2]});
        return zones;
    }

    /** status id -> name. */
    static Map<Integer, String> statuses() throws IOException {
        Map<Integer, String> statuses = new LinkedHashMap<>();
        for (String[] row : seedRows("user_statuses.txt")) statuses.put(Integer.parseInt(row[0]), row[1]);
        return statuses;
    }

    static List<Integer> children(Map<Integer, String[]> zones, int parent) {
        List<Integer> ids = new ArrayList<>();
        zones.forEach((id, z) -> { if (Integer.parseInt(z[0]) == parent) ids.add(id); });
        return ids;
    }

    /** zone_id 0: the top-level zones; else that zone's children (the first is the whole city). */
    static Reply zoneList(int parent) throws IOException {
        Map<Integer, String[]> zones = zones();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : children(zones, parent)) list.add(row("zone_id", id, "zone_name", zones.get(id)[1]));
        return Reply.ok().with("zone_list", list);
    }

    static Reply statusList() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        statuses().forEach((id, name) -> list.add(row("user_status_id", id, "user_status_name", name)));
        return Reply.ok().with("user_status_list", list).with("total", list.size());
    }

    // ---- profile ----

    /**
     * The whole profile comes back on every edit: absent parts stay, "" tags or audio mean unchanged,
     * a status or homeland id of -1 (or 0) means none. A homeland is a district: a second-level zone
     * other than the first (the whole city).
     */
    static Reply updateProfile(HsServer s, Req r) throws IOException {
        User u = s.self(r);
        String nick = r.str("nick_name");
        if (r.has("nick_name") && nick.isEmpty()) return Reply.fail("请输入昵称");
        int statusId = r.has("user_status_id") ? r.num("user_status_id", -1) : u.statusId;
        String status = u.status;
        if (statusId <= 0) {
            statusId = -1;
            status = "";
        } else if (statusId != u.statusId) {
            status = statuses().get(statusId);
            if (status == null) return Reply.fail("该状态不存在");
        }
        int homelandId = r.has("user_homeland_id") ? r.num("user_homeland_id", -1) : u.homelandId;
        String homeland = u.homeland;
        if (homelandId <= 0) {
            homelandId = -1;
            homeland = "";
        } else if (homelandId != u.homelandId) {
            Map<Integer, String[]> zones = zones();
            String[] zone = zones.get(homelandId);
            int parent = zone == null ? 0 : Integer.parseInt(zone[0]);
            if (parent == 0 || children(zones, parent).get(0) == homelandId) return Reply.fail("请选择具体的区域");
            homeland = zones.get(parent)[1] + " " + zone[1];
        }
        if (r.has("nick_name")) u.nick = nick;
        if (r.has("user_signature")) u.signature = r.str("user_signature");
        if (r.has("user_love_status")) u.loveStatus = r.str("user_love_status");
        if (!r.str("user_tags").isEmpty()) u.tags = r.str("user_tags");
        if (!r.str("user_audio").isEmpty()) u.audio = r.str("user_audio");
        Req.Upload audio = r.files.get("user_audio_file");
        if (audio != null && audio.bytes.length > 0) u.audio = s.state.store("audio", audio.bytes, "m4a");
        u.statusId = statusId;
        u.status = status;
        u.homelandId = homelandId;
        u.homeland = homeland;
        return Reply.ok();
    }

    static Req.Upload image(Req r, String part) {
        Req.Upload f = r.files.get(part);
        if (f == null || f.bytes.length == 0) throw new Reply.Fail("请选择图片");
        return f;
    }

    /** user_photo: the new avatar's URL (the app keeps it as the avatar it shows). */
    static Reply uploadAvatar(HsServer s, Req r) {
        User u = s.self(r);
        u.avatar = s.state.store("avatar", image(r, "user_avatar").bytes, "jpg");
        return Reply.ok().with("user_photo", State.url(u.avatar));
    }

    static Reply uploadBackground(HsServer s, Req r) {
        User u = s.self(r);
        u.background = s.state.store("background", image(r, "user_background").bytes, "jpg");
        return Reply.ok();
    }

    // ---- album ----

    /** user_photo and the new photo's user_photo_album_id (so it can be deleted before a reload). */
    static Reply uploadPhoto(HsServer s, Req r) {
        User u = s.self(r);
        Photo p = s.state.newPhoto(u.id, s.state.store("photo", image(r, "user_photo").bytes, "jpg"));
        return Reply.ok().with("user_photo", State.url(p.path)).with("user_photo_album_id", p.id);
    }

    static Reply deletePhoto(HsServer s, Req r) {
        User u = s.self(r);
        int id = r.num("user_photo_album_id", -1);
        for (Photo p : s.state.photos) {
            if (p.id != id) continue;
            if (p.userId != u.id) return Reply.fail("只能删除自己的照片");
            s.state.photos.remove(p);
            s.state.files.remove(p.path);
            return Reply.ok();
        }
        return Reply.fail("照片不存在");
    }

    /** detail_user_id's photos, newest first, count from skip, with the total. */
    static Reply album(HsServer s, Req r) {
        User viewer = s.auth(r);
        int owner = r.num("detail_user_id", viewer.id), skip = Math.max(r.num("skip", 0), 0), count = r.num("count", 16);
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = s.state.photos.size() - 1; i >= 0; i--) {
            Photo p = s.state.photos.get(i);
            if (p.userId == owner)
                all.add(row("user_photo", State.url(p.path), "user_photo_album_id", p.id, "photo_type", 0));
        }
        int from = Math.min(skip, all.size()), to = Math.min(from + Math.max(count, 0), all.size());
        return Reply.ok().with("user_photo_album", new ArrayList<>(all.subList(from, to))).with("total", all.size());
    }

    // ---- invite code ----

    /** The code is another user's 嗨秀号, set once. */
    static Reply inviteCode(HsServer s, Req r) {
        User u = s.self(r);
        String code = r.str("user_invite_code");
        if (code.isEmpty()) return Reply.fail("请输入嗨秀号");
        if (!u.inviteCode.isEmpty()) return Reply.fail("您已填写过邀请码");
        User inviter = s.state.byHsNo(code);
        if (inviter == null) return Reply.fail("该嗨秀号不存在");
        if (inviter.id == u.id) return Reply.fail("不能填写自己的嗨秀号");
        u.inviteCode = code;
        return Reply.ok();
    }

    // ---- bills and item log ----

    /** The caller's bills by day ("yyyy-MM-dd"), newest day and newest bill first. */
    static Reply billLog(HsServer s, Req r) {
        User u = s.self(r);
        List<Bill> mine = new ArrayList<>();
        for (Bill b : s.state.bills) if (b.userId == u.id) mine.add(b);
        mine.sort((a, b) -> a.createDate.equals(b.createDate) ? b.id - a.id : b.createDate.compareTo(a.createDate));
        Map<String, List<Map<String, Object>>> days = new LinkedHashMap<>();
        for (Bill b : mine) {
            days.computeIfAbsent(b.createDate.substring(0, 10), k -> new ArrayList<>()).add(row(
                    "user_bill_log_id", b.id, "user_id", b.userId, "bill_type", b.billType,
                    "bill_amount", b.billAmount, "bill_amount_unit", b.billAmountUnit, "item_id", b.itemId,
                    "item_name", b.itemName, "item_image", State.url(b.itemImage),
                    "item_hsmoney_total", b.itemHsmoneyTotal, "item_charm_total", b.itemCharmTotal,
                    "item_fortune_total", b.itemFortuneTotal, "create_date", b.createDate));
        }
        return Reply.ok().with("user_bill_log_list", days).with("user_bill_log_list_total", mine.size());
    }

    /**
     * Gifts received (in: the giver's avatar and nick) and given (out: the receiver's), newest first.
     * An item log's charm and fortune are per item; the totals are times the quantity.
     */
    static Reply itemLog(HsServer s, Req r) {
        User u = s.self(r);
        List<Map<String, Object>> in = new ArrayList<>(), out = new ArrayList<>();
        for (int i = s.state.itemLogs.size() - 1; i >= 0; i--) {
            ItemLog l = s.state.itemLogs.get(i);
            if (l.toUserId == u.id) in.add(itemRow(s.state, l, l.fromUserId, 0));
            if (l.fromUserId == u.id) out.add(itemRow(s.state, l, l.toUserId, 1));
        }
        return Reply.ok().with("user_item_in_log_list", in).with("user_item_in_log_list_total", in.size())
                .with("user_item_out_log_list", out).with("user_item_out_log_list_total", out.size());
    }

    static Map<String, Object> itemRow(State st, ItemLog l, int otherId, int logType) {
        User other = st.user(otherId);
        return row("item_id", l.itemId, "item_name", l.itemName, "item_image", State.url(l.itemImage),
                "item_quantity", l.quantity, "item_charm", l.charm, "item_charm_total", l.charm * l.quantity,
                "item_fortune", l.fortune, "item_fortune_total", l.fortune * l.quantity, "log_type", logType,
                "create_date", l.createDate, "user_avatar", other == null ? "" : State.url(other.avatar),
                "nick_name", other == null ? "" : other.nick);
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
