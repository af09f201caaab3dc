/*
 * Opens one chat socket per connect call and answers the server's register prompt with the user
 * id. Every other JSON frame becomes a local broadcast, whose action is picked by msg_type and
 * whose extras are the frame's keys. Frames arrive on the socket's own thread and are posted to
 * the main thread, while frames replayed from the main thread are delivered at once. Until the
 * message tab has loaded, frames it would list are also stored in HSConstants. Outgoing chat
 * messages and receipts are built as JSON here and go out only while a client exists.
 */
package com.renrenex.android.chs.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * The chat socket of the app in the foreground. It keeps its own client: NotificationService
 * closes the one in HSGlobal while the app is in the foreground.
 */
public class WebSocketService {
    private static final String TAG = "WebSocketService";
    private static WebSocketService instance;

    /**
     * Replaced on each connect and nulled on disconnect. Every use of it is under the instance
     * lock, so send never sees it half swapped.
     */
    private WebSocketClient client;
    /**
     * The application context, so broadcasts keep working after the screen that connected is gone.
     * It is null until the first connect, and until then nothing is broadcast.
     */
    private Context context;
    /** The receivers are told on the main thread, as the screens update their views there. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized WebSocketService getInstance() {
        if (instance == null) {
            instance = new WebSocketService();
        }
        return instance;
    }

    public synchronized void connectWSServer(Context context) {
        this.context = context.getApplicationContext();
        // Closing the old client first keeps a single socket even when a screen connects again.
        disconnectWSServer();
        URI uri;
        try {
            uri = new URI("ws://push.example:8091/ws");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.i(TAG, "Opened");
            }

            @Override
            public void onMessage(String message) {
                // Runs on the client's own thread, which is why handleMessage hands delivery to
                // the main thread.
                handleMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "Closed " + reason);
            }

            @Override
            public void onError(Exception e) {
                Log.i(TAG, "Error " + e.getMessage());
            }
        };
        // connect returns at once and opens on a background thread, so a send right after it may
        // find the socket not yet open.
        client.connect();
    }

    public synchronized void disconnectWSServer() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * A frame from the server (or one kept for the message tab): 0 asks for the register; any
     * other type goes to the screens as a local broadcast, on the main thread.
     */
    public void handleMessage(final String message) {
        try {
            JSONObject json = new JSONObject(message);
            // A frame without a msg_type throws JSONException and is dropped. msg_type 0 gets a
            // register reply of type 1 carrying the user id as text.
            if (json.getInt("msg_type") == 0) {
                JSONObject register = new JSONObject();
                register.put("msg_type", 1);
                register.put("client_id", String.valueOf(HSGlobal.getInstance().getUser_id()));
                send(register.toString());
            } else {
                final Intent intent = toIntent(json);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    deliver(message, intent);   // a replay: before what the socket has queued since
                    return;
                }
                // Posting keeps socket frames in their arrival order on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(message, intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Until the message tab has loaded its list, what it would show is kept for it to replay;
     * the chat room open for that peer or circle still gets it. Send confirmations only concern
     * the chat room and always go out.
     */
    private void deliver(String message, Intent intent) {
        // For example, msg_type 4 arriving before the tab has loaded is kept in the offline list,
        // and is broadcast only if its caller is the open chat room. Once IsfirstComeHomePage is
        // true, nothing is kept and every frame is broadcast.
        int type = intent.getIntExtra("msg_type", -1);
        // 5, 9 and 17 are the three SEND_..._RESULT actions of toIntent.
        boolean confirmation = type == 5 || type == 9 || type == 17;
        if (!confirmation && !HSConstants.IsfirstComeHomePage) {
            // The frame is kept whether or not it is also broadcast below.
            HSConstants.getOfflineMessageList.add(message);
            if (!isForOpenRoom(intent)) {
                return;
            }
        }
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private boolean isForOpenRoom(Intent intent) {
        int type = intent.getIntExtra("msg_type", -1);
        // Circle-like types are matched on circle_id and the rest on caller_id, where only 4 and
        // 15 can match. Example: type 8 with circle_id "12" while the room id is 12 gives true,
        // and type 3 never does.
        boolean circle = type == 8 || type == 16 || type == 18;
        String room = circle ? intent.getStringExtra("circle_id") : intent.getStringExtra("caller_id");
        return (circle || type == 4 || type == 15)
                && String.valueOf(HSGlobal.getInstance().getUserCurrentChatRoomId()).equals(room);
    }

    /** The action by msg_type (the receivers switch on msg_type itself); the JSON keys become extras. */
    private static Intent toIntent(JSONObject json) throws JSONException {
        int type = json.getInt("msg_type");
        String action;
        switch (type) {
            case 4:
            case 15:
                action = "NEW_MESSAGE";
                break;
            case 5:
                action = "SEND_MESSAGE_RESULT";
                break;
            case 8:
                action = "GET_NEW_CIRCLE_MESSAGE";
                break;
            case 9:
                action = "SEND_CIRCLE_MESSAGE_RESULT";
                break;
            case 16:
                action = "GET_NEW_BAR_MESSAGE";
                break;
            case 17:
                action = "SEND_BAR_MESSAGE_RESULT";
                break;
            case 3:
                action = "TYPE_ID_RECEIVE_GIFT";
                break;
            case 10:
            case 19:
                action = "ADD_NEW_FRIEND";
                break;
            case 11:
                action = "APPLY_FOR_JOIN_CIRCLE";
                break;
            case 12:
                action = "TYPE_ID_JOIN_CIRCLE_PASS";
                break;
            case 13:
            case 18:
                action = "TYPE_ID_JOIN_CIRCLE_REJECT";
                break;
            case 98:
                action = "TYPE_ID_USR_MESSAGE";
                break;
            case 99:
                action = "TYPE_ID_SYS_MESSAGE";
                break;
            default:
                // Every type not listed shares SHOCK_ALL, and receivers tell such frames apart by
                // the msg_type extra.
                action = "SHOCK_ALL";
        }
        Intent intent = new Intent(action);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Only these two keys become int extras, and they must hold ints, or the JSONException
            // drops the whole frame. Every other value is read with getString, which on Android
            // also turns numbers into text: {"msg_type":4,"caller_id":7} gives an int 4 and the
            // string "7".
            if (key.equals("msg_type") || key.equals("audio_duration")) {
                intent.putExtra(key, json.getInt(key));
            } else {
                intent.putExtra(key, json.getString(key));
            }
        }
        return intent;
    }

    /**
     * Sends a chat message: msg_type 4 (to a user), 8 (to a circle) or 16 (to a bar room);
     * text_type "0" text, "1" a base64 JPEG, "2" base64 audio. The server confirms with send_time.
     */
    public void sendTextMessage(int msg_type, int caller_id, int callee_id, String content, Date sendTime,
                                String text_type, int audio_duration) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg_type", msg_type);
            // Ids travel as text, the same form isForOpenRoom compares against.
            json.put("caller_id", String.valueOf(caller_id));
            json.put("callee_id", String.valueOf(callee_id));
            json.put("text", content);
            json.put("text_type", text_type);
            // Formatted in the device's default time zone, for example "2030-01-01 00:00:00". A
            // new formatter is made on each call, so none is shared between threads.
            json.put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sendTime));
            json.put("audio_duration", audio_duration);
            send(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server a message arrived (msg_type 7): its sender, the receiver and its msg_time.
     */
    public void sendReceiveMessage(int msg_type, int caller_id, int callee_id, String msg_time) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg_type", msg_type);
            json.put("caller_id", String.valueOf(caller_id));
            json.put("callee_id", String.valueOf(callee_id));
            json.put("msg_time", msg_time);
            send(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Without an open socket the message is not sent (a sent bubble stays "sending"). */
    private synchronized void send(String text) {
        // A null client (never connected, or disconnected) or one not yet open drops the text with
        // at most a log line, and the caller is not told.
        if (client != null) {
            try {
                client.send(text);
            } catch (WebsocketNotConnectedException e) {
                Log.i(TAG, "Not connected");
            }
        }
    }
}
