// In-memory state of the replacement for the app's backend.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Everything the server knows, in memory. All HTTP handlers and WebSocket handlers run while holding
 * this object's lock (see HsServer), so plain collections are fine. Every table (users, follows,
 * circles, messages, bills, ...) is emptied by {@link #clear}.
 */
public class State {
    /** Prefix that makes an uploaded path an absolute URL the app uses as it is (it contains "qiniucdn"). */
    public static final String MEDIA_BASE = "http://media.example:8385/qiniucdn/";

    public static class User {
        public int id;
        public String hsNo = "", phone = "", password = "", nick = "", sex = "", starSign = "";
        public String avatar = "";               // stored path, e.g. upload/avatar/<uuid>.jpg
        public String deviceId = "", inviteCode = "", createDate = "";
        public double lat, lon, fortune, cashAmount;
        public int charm, hsMoney;
        public String cashPassword = "";         // "" = none set
        public int newMessageNotify = 1, soundMessage = 1, vibrateMessage = 1, showMessageContent = 1;
        public String undisturbedStart = "00:00", undisturbedEnd = "00:00";
        public boolean online;
        // Profile shown by GetUserDetail (written by /Me/UpdateUserProfile and the upload calls):
        // status and homeland as id + display name (-1 = none), paths as stored.
        public int statusId = -1, homelandId = -1;
        public String status = "", homeland = "", signature = "", loveStatus = "", tags = "";
        public String audio = "", background = "";
    }

    /** An album photo (photo_type 0 = photo). */
    public static class Photo {
        public int id, userId, type;
        public String path = "", createDate = Reply.now();
    }

    /** A visit of visitorId to visitedId's profile (GetUserDetail by someone else). */
    public static class Visit {
        public int visitorId, visitedId;
        public long time = System.currentTimeMillis();
    }

    /** A dynamic (post): photos (video false) or a video (files[0] = the video, cover = its picture). */
    public static class Dynamic {
        public int id, userId, typeId = 1, playCount;
        public boolean video;
        public String content = "", contentCount = "", cover = "", createDate = Reply.now();
        public final List<String> files = new ArrayList<>();                 // stored paths, in order
        public final Set<Integer> favors = new LinkedHashSet<>();            // user ids, oldest like first
        public final List<Comment> comments = new ArrayList<>();             // oldest first
    }

    /** A comment on a dynamic; replyUserId 0 = a plain comment. */
    public static class Comment {
        public int id, userId, replyUserId;
        public String content = "", createDate = Reply.now();
    }

    /**
     * A circle (group chat). members holds the owner first; top/mute are each member's settings (mute 0 off, 2 on).
     * type 1 = an official circle (set by whoever runs the server; nothing in the API makes one), 0 = a user's.
     */
    public static class Circle {
        public int id, ownerId, tagId = 1, max = 200, type;
        public String no = "", name = "", avatar = "", address = "", desc = "", createDate = Reply.now();
        public double lat, lon;
        public final Set<Integer> members = new LinkedHashSet<>();
        public final Map<Integer, Integer> topMessage = new HashMap<>(), muteMessage = new HashMap<>();
    }

    /**
     * A chat message of the WebSocket: type 4 (to a user), 8 (to a circle) or 16 (to a bar room);
     * toId is that user, circle or bar. content is the text, or for text_type 1/2 the stored path.
     * recipients are the users it was sent to; delivered = went out on an open socket; pending =
     * not yet acknowledged with msg_type 7 (pushed again after the next register).
     */
    public static class ChatMessage {
        public int id, type, fromId, toId, textType, audioDuration;
        public String content = "", sendTime = "";
        public long msgTime;
        public final Set<Integer> recipients = new LinkedHashSet<>(), delivered = new HashSet<>(), pending = new HashSet<>();
    }

    /** A report of a user or a circle (AccusationUser). */
    public static class Report {
        public int id, fromUserId, toId;
        public String content = "", photo = "", createDate = Reply.now();
    }

    /** A bill row of GetUserBillLog (bill_type 0 recharge, 98 fortune received, 99 withdrawal, else gift). */
    public static class Bill {
        public int id, userId, billType, billAmountUnit, itemId, itemHsmoneyTotal, itemCharmTotal;
        public double billAmount, itemFortuneTotal;
        public String itemName = "", itemImage = "", createDate = Reply.now();
    }

    /** A gift given: the giver's out-log and the receiver's in-log (GetUserItemLog). */
    public static class ItemLog {
        public int fromUserId, toUserId, itemId, quantity, charm, fortune;
        public String itemName = "", itemImage = "", createDate = Reply.now();
    }

    /** Where a user checked in (GetUserCheckedInBar): one bar a day; a check-in of an earlier day no longer counts. */
    public static class CheckIn {
        public int barId, shockAllCount;         // shockAllCount: paid "震撼全场" check-ins that day
        public String date = "";                 // yyyy-MM-dd
        public long time;
    }

    /** A date asked for at a bar (UserDateRequest); each invitee uses one of the asker's 3 a day. */
    public static class DateRequest {
        public int fromUserId, toUserId, barId;
        public String date = "";
    }

    /** A circle tag (seed tags.json, then the ones users create with /Circle/CreateTag). */
    public static class Tag {
        public int tag_id;
        public String tag_name = "";
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** user id -> that user's latest check-in. */
    public final Map<Integer, CheckIn> checkIns = new HashMap<>();
    public final List<DateRequest> dateRequests = new ArrayList<>();
    /** user id -> the ids of the users they follow; a follow both ways makes friends. */
    public final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** user id -> the ids of the users they blocked. */
    public final Map<Integer, Set<Integer>> blocks = new HashMap<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<ItemLog> itemLogs = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    public final List<Visit> visits = new ArrayList<>();
    public final Map<Integer, Dynamic> dynamics = new LinkedHashMap<>();
    public final Map<Integer, Circle> circles = new LinkedHashMap<>();
    public final List<ChatMessage> messages = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /** Tags users created, after the seed's. */
    public final List<Tag> tags = new ArrayList<>();
    public final Map<String, User> byPhone = new HashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();   // token -> user id
    public final Map<String, byte[]> files = new HashMap<>();     // stored uploads by path
    int nextUserId, nextId;
    long lastMsgTime;

    public State() { clear(); }

    /** Back to an empty server (tests call this through HsServer.reset()). */
    public synchronized void clear() {
        users.clear(); byPhone.clear(); tokens.clear(); files.clear();
        follows.clear(); blocks.clear(); bills.clear(); itemLogs.clear();
        photos.clear(); visits.clear(); dynamics.clear(); circles.clear(); messages.clear(); reports.clear(); tags.clear();
        checkIns.clear(); dateRequests.clear();
        nextUserId = 1; nextId = 1; lastMsgTime = 0;
    }

    public synchronized User newUser(String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.hsNo = String.valueOf(100000 + u.id);
        u.phone = phone;
        u.createDate = Reply.now();
        users.put(u.id, u);
        byPhone.put(phone, u);
        return u;
    }

    public User user(int id) { return users.get(id); }

    /** A fresh id for photos, dynamics, comments, circles, messages and reports. */
    public synchronized int newId() { return nextId++; }

    public synchronized Photo newPhoto(int userId, String path) {
        Photo p = new Photo();
        p.id = newId();
        p.userId = userId;
        p.path = path;
        photos.add(p);
        return p;
    }

    /** A new dynamic; files are stored paths (for a video: the video only, cover apart). */
    public synchronized Dynamic newDynamic(int userId, int typeId, String content, boolean video,
                                           String contentCount, String cover, List<String> files) {
        Dynamic d = new Dynamic();
        d.id = newId();
        d.userId = userId;
        d.typeId = typeId;
        d.content = content;
        d.video = video;
        d.contentCount = contentCount;
        d.cover = cover;
        d.files.addAll(files);
        dynamics.put(d.id, d);
        return d;
    }

    /** A new circle with its owner as the first member. */
    public synchronized Circle newCircle(int ownerId, String name, int tagId, String desc,
                                         double lat, double lon, String address, String avatar) {
        Circle c = new Circle();
        c.id = newId();
        c.no = String.valueOf(500000 + c.id);
        c.ownerId = ownerId;
        c.name = name;
        c.tagId = tagId;
        c.desc = desc;
        c.lat = lat;
        c.lon = lon;
        c.address = address;
        c.avatar = avatar;
        c.members.add(ownerId);
        circles.put(c.id, c);
        return c;
    }

    /** Epoch ms for a new chat message, strictly increasing so (sender, msg_time) names one message. */
    public synchronized long newMsgTime() {
        lastMsgTime = Math.max(System.currentTimeMillis(), lastMsgTime + 1);
        return lastMsgTime;
    }

    /** Name of the bar the user is checked in to today, else "". */
    public String checkInBar(int userId) {
        CheckIn c = checkInToday(userId);
        return c == null ? "" : barName(c.barId);
    }

    /** A bar's name and image path, from the bar seed. */
    public String barName(int barId) {
        try { return BarApi.barName(barId); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String barImage(int barId) {
        try { return BarApi.bar(barId).bar_image; } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static List<Tag> seedTags;

    static synchronized List<Tag> seedTags() {
        if (seedTags == null) {
            try {
                seedTags = Reply.GSON.fromJson(seedText("tags.json"), new TypeToken<List<Tag>>() { }.getType());
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return seedTags;
    }

    /** Every tag: the seed's (tags.json), then the created ones. */
    public synchronized List<Tag> allTags() {
        List<Tag> all = new ArrayList<>(seedTags());
        all.addAll(tags);
        return all;
    }

    /** A circle tag's name, "" if unknown. */
    public String tagName(int tagId) {
        for (Tag t : allTags()) if (t.tag_id == tagId) return t.tag_name;
        return "";
    }

    /** Name of a dynamic type (seed dynamic_types.json), "" if unknown. */
    public static String dynamicTypeName(int typeId) throws IOException {
        for (JsonElement e : JsonParser.parseString(seedText("dynamic_types.json")).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("dynamic_type_id").getAsInt() == typeId) return t.get("dynamic_type_name").getAsString();
        }
        return "";
    }

    /** Distance in whole metres between two points (haversine). */
    public static int distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** The users someone follows (or blocked), created empty on first use. */
    public Set<Integer> set(Map<Integer, Set<Integer>> table, int userId) {
        return table.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    public synchronized Bill addBill(int userId, int billType) {
        Bill b = new Bill();
        b.id = bills.size() + 1;
        b.userId = userId;
        b.billType = billType;
        bills.add(b);
        return b;
    }

    /** Today as yyyy-MM-dd (local time, like {@link Reply#now}). */
    public static String today() { return Reply.now().substring(0, 10); }

    /** The user's check-in if it was made today, else null. */
    public CheckIn checkInToday(int userId) {
        CheckIn c = checkIns.get(userId);
        return c != null && c.date.equals(today()) ? c : null;
    }

    /** Ids of the users checked in at a bar today, latest check-in first (the bar chat room's members). */
    public synchronized List<Integer> checkedInToday(int barId) {
        List<Integer> ids = new ArrayList<>();
        checkIns.entrySet().stream()
                .filter(e -> e.getValue().barId == barId && e.getValue().date.equals(today()))
                .sorted((a, b) -> Long.compare(b.getValue().time, a.getValue().time))
                .forEach(e -> ids.add(e.getKey()));
        return ids;
    }

    /** True when either user blocked the other. */
    public boolean blockedEitherWay(int a, int b) {
        return set(blocks, a).contains(b) || set(blocks, b).contains(a);
    }

    public User byHsNo(String hsNo) {
        for (User u : users.values()) if (u.hsNo.equals(hsNo)) return u;
        return null;
    }

    /** A fresh session token for the user; earlier tokens stay valid. */
    public synchronized String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** The user a token belongs to, or null. */
    public User tokenUser(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Stores an upload as upload/&lt;dir&gt;/&lt;uuid&gt;.&lt;ext&gt; and returns that path. */
    public synchronized String store(String dir, byte[] bytes, String ext) {
        String path = "upload/" + dir + "/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        files.put(path, bytes);
        return path;
    }

    /** Absolute URL of a stored path (used as it is by every getter); "" stays "". */
    public static String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : MEDIA_BASE + path;
    }

    /** Looks a request path up: as it is, without the qiniucdn/ marker, and x_big.jpg as x.jpg. */
    public synchronized byte[] file(String path) {
        if (path.startsWith("qiniucdn/")) path = path.substring(9);
        byte[] b = files.get(path);
        if (b == null && path.endsWith("_big.jpg")) b = files.get(path.substring(0, path.length() - 8) + ".jpg");
        if (b == null && path.startsWith("seed/") && !path.contains("..")) {
            try { b = seedBytes(path.substring(5)); } catch (IOException e) { b = null; }
        }
        return b;
    }

    /**
     * Credits 嗨秀币 to a user. Only a test's own call does this (buying coins is billing, which the
     * server answers unpaid); nothing in the app or the server calls it.
     */
    public synchronized void creditHsMoney(int userId, int amount) {
        user(userId).hsMoney += amount;
    }

    /** Text of a seed file: system property hs.seed.dir, else stubs/server/seed under the working directory. */
    public static String seedText(String name) throws IOException {
        return new String(seedBytes(name), StandardCharsets.UTF_8);
    }

    /** Bytes of a seed file; seed media (e.g. the bars' pictures) is served at the path "seed/&lt;name&gt;". */
    public static byte[] seedBytes(String name) throws IOException {
        Path dir = Paths.get(System.getProperty("hs.seed.dir", "stubs/server/seed"));
        return Files.readAllBytes(dir.resolve(name));
    }
}
