/*
 * Keeps a push WebSocket connection alive from a started Android service, posts a system
 * notification for each pushed message and saves the raw message locally. A self-rescheduling
 * runnable on the shared HSGlobal timer handler sends a heartbeat every timerInterval
 * milliseconds. It reconnects when the client is missing or not connected, and closes it when
 * HSGlobal's isTurnToBackground() returns false. The client object lives in the HSGlobal
 * singleton, so the timer, the socket callbacks and components bound through MyBinder all act on
 * one connection. A server message with msg_type 0 is answered with a register message carrying
 * the local user id, and every other type becomes a notification.
 */
package com.renrenex.android.chs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.SplashActivity;
import com.renrenex.android.chs.model.db.OriginalMessageDBModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    public static final String ACTION_CONNECT = "com.renrenex.android.chs.ACTION_CONNECT";
    /**
     * Sets ACTION_CONNECT on the intent, but onStartCommand never reads the action, so any start
     * intent has the same effect.
     */
    public static Intent startIntent(Context context) {
        Intent i = new Intent(context, NotificationService.class);
        i.setAction(ACTION_CONNECT);
        return i;
    }
    private final IBinder mBinder = new MyBinder();
    /**
     * Delay in milliseconds between heartbeats, applied when sendHeartBeat reschedules
     * timerRunnable.
     */
    private int timerInterval = 3000;
    private boolean hasRegisted = false;

    /**
     * sendHeartBeat posts this runnable again at its end, so a single post starts a loop that
     * lasts until the callbacks are removed.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartBeat();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing pending callbacks first keeps repeated startService calls from stacking several
        // loops that each reschedule themselves.
        HSGlobal.getInstance().getTimerHandler().removeCallbacks(timerRunnable);
        HSGlobal.getInstance().getTimerHandler().postDelayed(timerRunnable, 0);
        // With START_STICKY the system recreates a killed service and calls onStartCommand again,
        // which restarts the heartbeat loop.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HSGlobal.getInstance().setServiceRunning(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("EECS780","Destroying Service " + this.toString());
        // The loop is stopped before the socket is closed so that a pending heartbeat cannot
        // reconnect after shutdown.
        HSGlobal.getInstance().getTimerHandler().removeCallbacks(timerRunnable);
        if (HSGlobal.getInstance().getWebSocketClient() != null)
            HSGlobal.getInstance().getWebSocketClient().close();
        HSGlobal.getInstance().setServiceRunning(false);
    }

    public void connectWSServer() {
        if (HSGlobal.getInstance().getWebSocketClient() != null)
            HSGlobal.getInstance().getWebSocketClient().close();
        connectWebSocket();
    }

    public void disconnectWSServer() {
        if (HSGlobal.getInstance().getWebSocketClient() != null)
            HSGlobal.getInstance().getWebSocketClient().close();
    }

    public class MyBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }

    /**
     * Builds a fresh client whose callbacks handle pushed messages, stores it in HSGlobal in place
     * of the previous one, and starts connecting.
     */
    private void connectWebSocket() {
        URI uri;
        try {
            uri = new URI("ws://push.example:8091/ws");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        // Closing the old client first leaves at most one live connection held in HSGlobal.
        if (HSGlobal.getInstance().getWebSocketClient() != null)
            HSGlobal.getInstance().getWebSocketClient().close();

        HSGlobal.getInstance().setWebSocketClient(new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.i("Websocket", "Opened");
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                super.onMessage(bytes);
            }

            @Override
            public void onMessage(String message) {
                Log.d("WS", message);
                // Empty messages are ignored. A non-empty message must be JSON with an integer
                // msg_type, or the JSONException is logged and nothing else happens.
                int length = message.length();
                try {
                    if (length > 0) {
                        JSONObject jsonObject=new JSONObject(message);
                        switch (jsonObject.getInt("msg_type")) {
                            //for register
                            case 0:
                                //get clientid & onregister
                                int user_id = getUserID();

                                // A user id of -1 means there is no local user, so registration is
                                // skipped.
                                if (user_id != -1)
                                    sendRegisterMessage(user_id);
                                break;
                            default:
                                String ns = Context.NOTIFICATION_SERVICE;
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);


                                int icon = R.drawable.renrenex_logo;
                                // A message without "text" throws JSONException here, so no
                                // notification is posted and nothing is stored.
                                CharSequence tickerText = jsonObject.getString("text");
                                int text_type = 0;
                                // text_type arrives as a string. For example, "2" shows the
                                // voice-message text and "1" shows the image text, while any other
                                // number keeps the pushed text. A non-numeric value throws and is
                                // caught by the generic handler below.
                                if (jsonObject.has("text_type"))
                                    text_type = Integer.parseInt(jsonObject.getString("text_type"));
                                long when = System.currentTimeMillis();

                                Notification notification = new Notification(icon, tickerText, when);
                                Context context = getApplicationContext();

                                CharSequence contentTitle = "嗨秀";
                                CharSequence contentText = tickerText;

                                if (text_type == 2)
                                    contentText = "您有一条新语音";
                                else if (text_type == 1)
                                    contentText = "图片";

                                Intent notificationIntent;
                                // When HSGlobal reports the app alive, the tap opens
                                // HS_TabActivity with FROM_NOTIFY set. Otherwise it goes through
                                // SplashActivity.
                                if (HSGlobal.getInstance().isAlive()) {
                                    notificationIntent = new Intent(context, HS_TabActivity.class);
                                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    notificationIntent.putExtra("FROM_NOTIFY", true);
                                } else {
                                    notificationIntent = new Intent(context, SplashActivity.class);
                                }

                                // The explicit FLAG_IMMUTABLE satisfies newer Android versions,
                                // which reject a PendingIntent that has no mutability flag.
                                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                                Notification.Builder builder = new Notification.Builder(context);
                                // From Android O a notification needs a channel. Creating a
                                // channel whose id already exists does not create a second one.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mNotificationManager.createNotificationChannel(new NotificationChannel("message", "新消息", NotificationManager.IMPORTANCE_DEFAULT));
                                    builder.setChannelId("message");
                                }
                                builder.setContentIntent(contentIntent)
                                        .setSmallIcon(R.drawable.renrenex_logo)
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)
                                        .setContentTitle(contentTitle)
                                        .setContentText(contentText);

                                Notification n = builder.getNotification();
                                // DEFAULT_ALL adds the default sound, vibration and lights on top
                                // of the builder settings.
                                n.defaults = Notification.DEFAULT_ALL;
                                n.flags |= Notification.FLAG_AUTO_CANCEL;

                                // The fixed id 1 makes each new push replace the previous
                                // notification instead of stacking.
                                mNotificationManager.notify(1, n);

                                //insert to database
                                OriginalMessageDBModel originalMessageDBModel = new OriginalMessageDBModel();
                                // The original JSON text is stored unchanged, after the
                                // notification has already been shown.
                                originalMessageDBModel.jsonMessage = message;
                                LocalDBService localDBService = new LocalDBService();
                                localDBService.insertOriginalMessage(originalMessageDBModel);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("WS", e.getMessage());
                } catch (Exception e) {
                    Log.d("WS", e.getMessage());
                }
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                Log.i("Websocket", "Closed " + s);
            }

            @Override
            public void onError(Exception e) {
                Log.i("Websocket", "Error " + e.getMessage());
            }
        });
        // connect() begins the handshake on the library's own thread and returns at once, and the
        // callbacks above run on that thread.
        HSGlobal.getInstance().getWebSocketClient().connect();
    }

    /**
     * Sends a register message. For user 42 it is {"msg_type":1,"client_id":"42"}. If the socket
     * is not connected, it reconnects, and registration then waits for the server's next msg_type
     * 0.
     */
    private void sendRegisterMessage(int client_id) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("msg_type", 1);
            msg.put("client_id", String.valueOf(client_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (HSGlobal.getInstance().getWebSocketClient() != null) {
                HSGlobal.getInstance().getWebSocketClient().send(msg.toString());
                hasRegisted = true;
            }
        } catch (WebsocketNotConnectedException ex) {
            ex.printStackTrace();
            connectWSServer();
        }
    }

    /**
     * Sends a heartbeat of msg_type 2 with the user id as a string. It does nothing when there is
     * no user and closes the socket when isTurnToBackground() is false, but it reschedules itself
     * in every case.
     */
    private void sendHeartBeat() {
        int user_id = getUserID();
        if (user_id != -1) {
            //check if app went to background
            if (!HSGlobal.getInstance().isTurnToBackground()) {
                disconnectWSServer();
            } else {
                JSONObject message = new JSONObject();
                try {
                    message.put("msg_type", 2);
                    message.put("client_id", String.valueOf(user_id));

                    //if create service, but disconnect ws, then reconnect
                    if (HSGlobal.getInstance().getWebSocketClient() == null) {
                        connectWSServer();
                    }
                    HSGlobal.getInstance().getWebSocketClient().send(message.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WebsocketNotConnectedException ex) {
                    ex.printStackTrace();
                    // Reconnecting replaces the client, and the next heartbeat, one timerInterval
                    // later, retries the send.
                    connectWSServer();
                }
            }
        }

        // Reached on every normal return, so the 3000 ms loop keeps running even when no user is
        // stored.
        HSGlobal.getInstance().getTimerHandler().postDelayed(timerRunnable, timerInterval);
    }

    /**
     * Reads the stored user through a new LocalDBService on each call. Callers treat -1 as "no
     * user".
     */
    private int getUserID() {
        LocalDBService localDBService = new LocalDBService();
        return localDBService.getUser().user_id;
    }
}
