package com.renrenex.android.chs.service;

import android.content.Context;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The chat socket of the app in the foreground. It keeps its own client: NotificationService
 * closes the one in HSGlobal while the app is in the foreground.
 */
public class WebSocketService {
    private static final String TAG = "WebSocketService";
    private static WebSocketService instance;

    private WebSocketClient client;
    private Context context;

    public static synchronized WebSocketService getInstance() {
        if (instance == null) {
            instance = new WebSocketService();
        }
        return instance;
    }

    public synchronized void connectWSServer(Context context) {
        this.context = context.getApplicationContext();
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
        client.connect();
    }

    public synchronized void disconnectWSServer() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    public void handleMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (json.getInt("msg_type") == 0) {
                JSONObject register = new JSONObject();
                register.put("msg_type", 1);
                register.put("client_id", String.valueOf(HSGlobal.getInstance().getUser_id()));
                send(register.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private synchronized void send(String text) {
        if (client != null) {
            client.send(text);
        }
    }
}
