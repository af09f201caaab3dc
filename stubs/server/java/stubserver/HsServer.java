// The replacement for the app's backend (HTTP API + uploads on
// port 8385, chat WebSocket on port 8091 path /ws). Start in-process with HsServer.start(), or by hand
// with `java stubserver.HsServer`.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Routes: "api/&lt;Area&gt;/&lt;Name&gt;" (the path after its leading slashes) maps to a {@link Handler};
 * each API area registers its own in a static {@code routes(HsServer)} method called from
 * {@link #start()}. WebSocket messages are routed by msg_type the same way ({@link #onWs}).
 * Every handler runs holding the {@link State} lock.
 */
public class HsServer {
    public static final int HTTP_PORT = 8385, WS_PORT = 8091;

    /** An HTTP API handler: returns the reply body (usually a {@link Reply}). */
    public interface Handler { Object handle(Req req) throws Exception; }
    /** A WebSocket handler for one msg_type. */
    public interface WsHandler { void handle(WebSocket conn, JsonObject msg) throws Exception; }

    private static HsServer running;

    public final State state = new State();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<Integer, WsHandler> wsRoutes = new HashMap<>();
    /** user id -> that user's chat socket (the latest one registered). */
    public final Map<Integer, WebSocket> sockets = new HashMap<>();
    private HttpServer http;
    private Ws ws;

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized HsServer start() {
        if (running != null) return running;
        HsServer s = new HsServer();
        UserApi.routes(s);
        MeApi.routes(s);
        MessageApi.routes(s);
        NearbyApi.routes(s);
        HomeApi.routes(s);
        CircleApi.routes(s);
        BarApi.routes(s);
        NearbyPersonsApi.routes(s);
        CashApi.routes(s);
        GiftApi.routes(s);
        SettingsApi.routes(s);
        SearchApi.routes(s);
        ProfileApi.routes(s);
        s.onWs(1, (conn, msg) -> s.bind(conn, msg));
        s.onWs(2, (conn, msg) -> { });                                // heartbeat: no reply
        try {
            s.http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "hs-http"); t.setDaemon(true); return t; }));
            s.http.start();
            s.ws = s.new Ws();
            s.ws.start();
            waitForPort(WS_PORT);
        } catch (IOException e) {
            throw new IllegalStateException("replacement server could not start", e);
        }
        running = s;
        return s;
    }

    /** The running instance (started if needed). */
    public static HsServer get() { return start(); }

    /** Empties all state (users, tokens, uploads, socket bindings) between tests. */
    public static void reset() {
        HsServer s = start();
        synchronized (s.state) { s.state.clear(); s.sockets.clear(); }
    }

    public static void main(String[] args) {
        start();
        System.out.println("replacement server: http://0.0.0.0:" + HTTP_PORT + "//api/..., ws://0.0.0.0:" + WS_PORT + "/ws");
    }

    /** Registers an API handler, e.g. route("User/Login", UserApi::login). */
    public void route(String apiPath, Handler h) { routes.put("api/" + apiPath, h); }

    /** Registers a WebSocket handler for a client msg_type (replaces an earlier one). */
    public void onWs(int msgType, WsHandler h) { wsRoutes.put(msgType, h); }

    public static final String NOT_LOGGED_IN = "登录已失效，请重新登录";

    /** The user behind the request's token; a missing or unknown token answers ok:false. */
    public State.User auth(Req r) {
        State.User u = state.tokenUser(r.token);
        if (u == null) throw new Reply.Fail(NOT_LOGGED_IN);
        return u;
    }

    /** As {@link #auth}, and the request's user_id must be that same user (the caller's own data). */
    public State.User self(Req r) {
        State.User u = auth(r);
        if (r.has("user_id") && r.num("user_id", -1) != u.id) throw new Reply.Fail("无权操作其他用户的数据");
        return u;
    }

    /** Sends a JSON message to a user's socket; false when the user has none open. */
    public boolean sendToUser(int userId, Object message) {
        WebSocket c;
        synchronized (state) { c = sockets.get(userId); }
        if (c == null || !c.isOpen()) return false;
        c.send(Reply.json(message));
        return true;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Handler h = routes.get(r.path);
            if (h != null) {
                Object body;
                try {
                    synchronized (state) { body = h.handle(r); }
                } catch (Reply.Fail f) {
                    body = Reply.fail(f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    body = Reply.fail("服务器错误: " + e);
                }
                send(ex, 200, "application/json; charset=utf-8", Reply.json(body).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.startsWith("api/")) {
                System.err.println("replacement server: no handler for " + r.method + " " + r.path);
                send(ex, 200, "application/json; charset=utf-8",
                        Reply.json(Reply.fail("未知接口: " + r.path)).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] b = r.path.isEmpty() ? null : state.file(r.path);
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(r.path), b);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".m4a") || p.endsWith(".aac")) return "audio/mp4";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void waitForPort(int port) {
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) { return; } catch (IOException e) {
                try { Thread.sleep(50); } catch (InterruptedException ie) { return; }
            }
        }
        throw new IllegalStateException("WebSocket port " + port + " did not open");
    }

    // ---- WebSocket ----

    /** msg_type 1: bind the socket to client_id, then push the messages that wait for that user. */
    private void bind(WebSocket conn, JsonObject msg) {
        int id = Integer.parseInt(msg.get("client_id").getAsString().trim());
        sockets.put(id, conn);
        MessageApi.pushPending(this, id);
    }

    private class Ws extends WebSocketServer {
        Ws() { super(new InetSocketAddress(WS_PORT)); }

        @Override public void onOpen(WebSocket conn, ClientHandshake hs) {
            if (!hs.getResourceDescriptor().startsWith("/ws")) { conn.close(CloseFrame.POLICY_VALIDATION, "use /ws"); return; }
            conn.send("{\"msg_type\":0}");
        }

        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (state) { sockets.values().removeIf(c -> c == conn); }
        }

        @Override public void onMessage(WebSocket conn, String text) {
            try {
                JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
                WsHandler h = wsRoutes.get(msg.get("msg_type").getAsInt());
                if (h == null) { System.err.println("replacement server: unhandled ws message " + text); return; }
                synchronized (state) { h.handle(conn, msg); }
            } catch (Exception e) {
                System.err.println("replacement server: bad ws message " + text + ": " + e);
            }
        }

        @Override public void onError(WebSocket conn, Exception e) {
            System.err.println("replacement server: websocket error: " + e);
        }
    }
}
