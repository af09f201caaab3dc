// Stand-in written for this project: in-memory state of the replacement for the app's backend.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Everything the server knows, in memory. All HTTP handlers and WebSocket handlers run while holding
 * this object's lock (see HsServer), so plain collections are fine. Later areas add their own
 * tables here (follows, circles, messages, bills, ...) and clear them in {@link #clear}.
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
        // profile (UpdateUserProfile, UploadUserBackground); status and homeland keep the names shown
        public String background = "", signature = "", loveStatus = "", tags = "", audio = "";
        public int statusId = -1, homelandId = -1;
        public String status = "", homeland = "";
    }

    /** An album photo (UploadUserPhoto, GetUserPhotoAlbum, DeleteUserPhoto, GetUserDetail). */
    public static class Photo {
        public int id, userId;
        public String path = "", createDate = Reply.now();
    }

    /** A bill row of GetUserBillLog (api.md B: bill_type 0 recharge, 98 fortune received, 99 withdrawal, else gift). */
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

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** user id -> the ids of the users they follow; a follow both ways makes friends. */
    public final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** user id -> the ids of the users they blocked. */
    public final Map<Integer, Set<Integer>> blocks = new HashMap<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<ItemLog> itemLogs = new ArrayList<>();
    /** All users' album photos, oldest first. */
    public final List<Photo> photos = new ArrayList<>();
    public final Map<String, User> byPhone = new HashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();   // token -> user id
    public final Map<String, byte[]> files = new HashMap<>();     // stored uploads by path
    int nextUserId, nextPhotoId;

    public State() { clear(); }

    /** Back to an empty server (tests call this through HsServer.reset()). */
    public synchronized void clear() {
        users.clear(); byPhone.clear(); tokens.clear(); files.clear();
        follows.clear(); blocks.clear(); bills.clear(); itemLogs.clear();
        photos.clear();
        nextUserId = 1;
        nextPhotoId = 1;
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

    /** Adds a photo (a stored path) to a user's album. */
    public synchronized Photo addPhoto(int userId, String path) {
        Photo p = new Photo();
        p.id = nextPhotoId++;
        p.userId = userId;
        p.path = path;
        photos.add(p);
        return p;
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
        Path dir = Paths.get(System.getProperty("hs.seed.dir", "stubs/server/seed"));
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }
}
