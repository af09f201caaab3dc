// /Message endpoints and the chat relay of the replacement for the
// app's backend.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import org.java_websocket.WebSocket;
import stubserver.State.ChatMessage;
import stubserver.State.Circle;
import stubserver.State.User;

/**
 * The chat socket (msg_type 4 private, 8 circle, 16 bar room; 7 receipt) and the /Message lists.
 * Every message a client sends is confirmed to its socket with msg_type + 1 (5/9/17), stored, and
 * delivered to each recipient's open socket; recipients without one get it after their next register
 * (msg_type 1), as do those that never acknowledged it with msg_type 7.
 */
public class MessageApi {
    static void routes(HsServer s) {
        s.route("Message/GetMessagesByUserID", r -> history(s, r));
        s.route("Message/GetRecentMessages", r -> recent(s, r));
        s.route("Message/GetCircleAds", r -> { s.self(r); return ads(); });
        s.onWs(4, (conn, msg) -> relay(s, conn, msg));
        s.onWs(8, (conn, msg) -> relay(s, conn, msg));
        s.onWs(16, (conn, msg) -> relay(s, conn, msg));
        s.onWs(7, (conn, msg) -> ack(s, conn, msg));
    }

    // ---- WebSocket ----

    /**
     * A client message: {msg_type, caller_id, callee_id (peer, circle or bar id), text, text_type,
     * send_time, audio_duration}. The sender is the user the socket registered as. text_type 1/2
     * carry base64 JPEG / MPEG-4 audio, stored as a file whose URL is delivered.
     */
    static void relay(HsServer s, WebSocket conn, JsonObject msg) {
        State st = s.state;
        Integer from = userOf(s, conn);
        int type = msg.get("msg_type").getAsInt(), to = num(msg, "callee_id"), textType = num(msg, "text_type");
        String text = str(msg, "text");
        if (from == null) { System.err.println("replacement server: chat message before register: " + msg); return; }
        if (text.isEmpty()) { System.err.println("replacement server: empty chat message: " + msg); return; }
        ChatMessage m = new ChatMessage();
        if (type == 4) {
            if (st.user(to) == null || to == from) { System.err.println("replacement server: no peer " + to); return; }
            if (!st.set(st.blocks, to).contains(from)) m.recipients.add(to);       // blocked senders reach nobody
        } else if (type == 8) {
            Circle c = st.circles.get(to);
            if (c == null || !c.members.contains(from)) { System.err.println("replacement server: " + from + " is not in circle " + to); return; }
            m.recipients.addAll(c.members);
        } else {
            m.recipients.addAll(st.checkedInToday(to));
        }
        m.recipients.remove(from);
        m.id = st.newId();
        m.type = type;
        m.fromId = from;
        m.toId = to;
        m.textType = textType;
        m.audioDuration = num(msg, "audio_duration");
        m.sendTime = str(msg, "send_time");
        m.content = textType == 1 || textType == 2
                ? st.store("chat", Base64.getMimeDecoder().decode(text), textType == 1 ? "jpg" : "m4a") : text;
        m.msgTime = st.newMsgTime();
        m.pending.addAll(m.recipients);
        st.messages.add(m);
        conn.send(Reply.json(wire(st, m, type + 1, to)));
        for (int uid : m.recipients) deliver(s, m, uid);
    }

    /** msg_type 7 {caller_id = the message's sender, callee_id = me, msg_time}: I have it. */
    static void ack(HsServer s, WebSocket conn, JsonObject msg) {
        Integer me = userOf(s, conn);
        if (me == null) return;
        int sender = num(msg, "caller_id");
        String time = str(msg, "msg_time");
        for (ChatMessage m : s.state.messages) {
            if (m.fromId == sender && String.valueOf(m.msgTime).equals(time) && m.pending.remove(me)) m.delivered.add(me);
        }
    }

    /** After a register: every message the user has not acknowledged, oldest first. */
    static void pushPending(HsServer s, int userId) {
        for (ChatMessage m : new ArrayList<>(s.state.messages)) {
            if (m.pending.contains(userId)) deliver(s, m, userId);
        }
    }

    /**
     * A notice from `fromId` to one user: about a circle, 11 a join request (to the owner), 12 joined,
     * 13 request turned down, 18 removed by the owner; with circleId -1, 10 a follow and 3 a gift.
     * Kept and delivered like a chat message (pushed again after a register until acknowledged with 7;
     * the app acknowledges no follow, so that one goes out once).
     */
    static ChatMessage notice(HsServer s, int type, int fromId, int circleId, int toUserId, String text) {
        State st = s.state;
        ChatMessage m = new ChatMessage();
        m.id = st.newId();
        m.type = type;
        m.fromId = fromId;
        m.toId = circleId;
        m.content = text;
        m.msgTime = st.newMsgTime();
        m.recipients.add(toUserId);
        m.pending.add(toUserId);
        st.messages.add(m);
        deliver(s, m, toUserId);
        return m;
    }

    /** Types whose toId is a circle: chat 8 and the circle notices. */
    static boolean aboutCircle(int type) {
        return type == 8 || type == 11 || type == 12 || type == 13 || type == 18;
    }

    /** 12/13 are shown under the circle's name and picture (MessageActivity reads them from nickname/imageUrl). */
    static boolean joinAnswer(int type) { return type == 12 || type == 13; }

    static void deliver(HsServer s, ChatMessage m, int userId) {
        if (!s.sendToUser(userId, wire(s.state, m, m.type, userId))) return;
        m.delivered.add(userId);
        if (m.type == 10) m.pending.remove(userId);
    }

    /** The JSON a client receives: every key always present, ids and times as strings. */
    static Map<String, Object> wire(State st, ChatMessage m, int msgType, int calleeId) {
        User from = st.user(m.fromId);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("msg_type", msgType);
        w.put("caller_id", String.valueOf(m.fromId));
        w.put("callee_id", String.valueOf(calleeId));
        w.put("text", m.textType == 0 ? m.content : State.url(m.content));
        w.put("text_type", String.valueOf(m.textType));
        w.put("msg_time", String.valueOf(m.msgTime));
        w.put("send_time", m.sendTime);
        w.put("imageUrl", joinAnswer(m.type) ? roomAvatar(st, m) : State.url(from.avatar));
        w.put("nickname", joinAnswer(m.type) ? roomName(st, m) : from.nick);
        w.put("audio_duration", m.audioDuration);
        w.put("circle_id", String.valueOf(m.type == 4 ? -1 : m.toId));
        w.put("circle_name", roomName(st, m));
        w.put("circle_avatar", roomAvatar(st, m));
        return w;
    }

    static String roomName(State st, ChatMessage m) {
        if (aboutCircle(m.type)) return st.circles.get(m.toId).name;
        return m.type == 16 ? st.barName(m.toId) : "";
    }

    static String roomAvatar(State st, ChatMessage m) {
        if (aboutCircle(m.type)) return State.url(st.circles.get(m.toId).avatar);
        return m.type == 16 ? State.url(st.barImage(m.toId)) : "";
    }

    static Integer userOf(HsServer s, WebSocket conn) {
        for (Map.Entry<Integer, WebSocket> e : s.sockets.entrySet()) if (e.getValue() == conn) return e.getKey();
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        String v = str(o, key).trim();
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    // ---- HTTP ----

    /**
     * History of a private chat (detail_user_id, circle_id -1) or a circle (circle_id), newest first,
     * before last_message_time, paged by skip/count. Rows as MessageModel.
     */
    static Reply history(HsServer s, Req r) throws ParseException {
        State st = s.state;
        User me = s.self(r);
        int detail = r.num("detail_user_id", -1), circleId = r.num("circle_id", -1);
        int skip = Math.max(0, r.num("skip", 0)), count = Math.max(0, r.num("count", 10));
        long before = before(r.str("last_message_time"));
        List<ChatMessage> found = new ArrayList<>();
        if (circleId > 0) {
            Circle c = st.circles.get(circleId);
            if (c == null) return Reply.fail("圈子不存在");
            if (!c.members.contains(me.id)) return Reply.fail("你不在该圈子中");
            for (ChatMessage m : st.messages) if (m.type == 8 && m.toId == circleId) found.add(m);
        } else {
            if (st.user(detail) == null) return Reply.fail("用户不存在");
            for (ChatMessage m : st.messages) {
                if (m.type == 4 && (m.fromId == me.id && m.toId == detail || m.fromId == detail && m.recipients.contains(me.id))) found.add(m);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = found.size() - 1; i >= 0; i--) {
            ChatMessage m = found.get(i);
            if (m.msgTime >= before) continue;
            if (skip > 0) { skip--; continue; }
            if (rows.size() == count) break;
            rows.add(row(st, m, me.id, false));
        }
        return Reply.ok().with("message_list", rows);
    }

    /** "2100-10-10" or a full date-time; "" = no limit. */
    static long before(String v) throws ParseException {
        if (v.isEmpty()) return Long.MAX_VALUE;
        v = v.replace("T", " ").replace("Z", "").trim();
        return new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(v).getTime();
    }

    /**
     * One MessageModel row as `me` sees it. Private rows: self_user_id = me, another_user_id = the
     * peer, message_from 0 when I sent it. Circle and bar rows: self_user_id = the sender (history) or
     * me (recent list), circle_id = the room. nick_name/user_avatar are the sender's, except a private
     * row of the recent list, which shows the peer. My own voice clips come back as base64.
     */
    static Map<String, Object> row(State st, ChatMessage m, int me, boolean recent) {
        int peer = m.fromId == me ? m.toId : m.fromId;
        User shown = st.user(m.type == 4 && recent ? peer : m.fromId);
        String content = m.textType == 0 ? m.content
                : m.textType == 2 && m.fromId == me && !recent ? Base64.getEncoder().encodeToString(st.files.get(m.content))
                : State.url(m.content);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("self_user_id", m.type == 4 || recent ? me : m.fromId);
        w.put("another_user_id", m.type == 4 ? peer : recent ? m.fromId : -1);
        w.put("circle_id", m.type == 4 ? -1 : m.toId);
        w.put("message_type", m.type);
        w.put("message_from", m.fromId == me ? 0 : 1);
        w.put("nick_name", joinAnswer(m.type) ? roomName(st, m) : shown.nick);
        w.put("user_avatar", joinAnswer(m.type) ? roomAvatar(st, m) : State.url(shown.avatar));
        w.put("message_content", content);
        w.put("text_type", m.textType);
        w.put("audio_duration", m.audioDuration);
        w.put("create_date", Reply.date(m.msgTime));
        w.put("circle_name", roomName(st, m));
        w.put("circle_avatar", roomAvatar(st, m));
        w.put("unread_count", 0);
        w.put("readFlag", 0);
        w.put("readOnly", m.type == 13);
        return w;
    }

    /**
     * One row per conversation, newest first: private chats (not with users I blocked), circles I am
     * in, bar rooms; circle notices to me: each open join request (11) on its own row, an answer to
     * mine (12/13) in its circle's row. unread_count = messages to me that no open socket of mine has received.
     */
    static Reply recent(HsServer s, Req r) {
        State st = s.state;
        User me = s.self(r);
        Set<Integer> blocked = st.set(st.blocks, me.id);
        Map<String, ChatMessage> last = new HashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (ChatMessage m : st.messages) {
            boolean mine = m.fromId == me.id;
            boolean notice = m.type != 4 && m.type != 8 && m.type != 16;
            if (!m.recipients.contains(me.id) && (!mine || notice) || m.type == 18) continue;
            if (m.type == 4 && blocked.contains(mine ? m.toId : m.fromId)) continue;
            if ((m.type == 8 || m.type == 12) && !st.circles.get(m.toId).members.contains(me.id)) continue;
            String key = (joinAnswer(m.type) ? 8 : m.type) + ":" + (m.type == 4 && !mine ? m.fromId : m.toId)
                    + (m.type == 11 ? ":" + m.fromId : "");
            last.put(key, m);
            int n = !mine && !m.delivered.contains(me.id) ? 1 : 0;
            unread.merge(key, n, Integer::sum);
        }
        List<String> keys = new ArrayList<>(last.keySet());
        keys.sort((a, b) -> Long.compare(last.get(b).msgTime, last.get(a).msgTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String k : keys) {
            Map<String, Object> w = row(st, last.get(k), me.id, true);
            w.put("unread_count", unread.get(k));
            rows.add(w);
        }
        return Reply.ok().with("recent_message_list", rows).with("total", rows.size());
    }

    /** Banner ads of the circle rooms (seed circle_ads.json; ad_image is a path the app prefixes). */
    static Reply ads() throws java.io.IOException {
        JsonArray list = JsonParser.parseString(State.seedText("circle_ads.json")).getAsJsonArray();
        return Reply.ok().with("total", list.size()).with("circle_ad_list", list);
    }
}
