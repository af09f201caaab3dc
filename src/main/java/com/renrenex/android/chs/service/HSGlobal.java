/*
 * Keeps one lazily built instance per process that holds the signed-in user, the message settings,
 * the last known location and the shared socket client; screens write it through the setters and
 * read it anywhere. The String getters never return null: a null that was set reads back as "" or
 * "00:00". The image options and the timer handler are built on first use and then reused. init
 * reads the location once, so later fixes are not seen until it is called again.
 */
package com.renrenex.android.chs.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.java_websocket.client.WebSocketClient;

/**
 * Session state shared by every screen: the signed-in user, the message settings, the image
 * loader and the last known location.
 */
public class HSGlobal {
    /**
     * Built by getInstance on its first call; the tests null it by reflection so each one starts
     * from a blank session.
     */
    private static HSGlobal instance;

    /**
     * Stays -1 until a login or registration sets it. WebSocketService sends it as the client_id
     * of its register frame, so before then the server is told "-1".
     */
    private int user_id = -1;
    private String token = "";
    private String nick_name = "";
    private String user_avatar = "";
    private int new_message_notify = 1;
    private int sound_message = 1;
    private int vibrate_message = 1;
    private int show_message_content = 1;
    /**
     * Both ends of the quiet period start at "00:00" and are kept as hour and minute text.
     */
    private String undisturbed_time_start = "00:00";
    private String undisturbed_time_end = "00:00";
    private String date = "";
    /**
     * Compared as text with the caller_id or circle_id of incoming frames in
     * WebSocketService.isForOpenRoom. Until a room sets it, only a room id of "-2" would match.
     */
    private int userCurrentChatRoomId = -2;
    /**
     * Stays 0 when init finds no enabled provider with a fix, or when it lacks the location
     * permission.
     */
    private double last_loc_lat = 0;
    private double last_loc_lon = 0;
    private boolean alive = false;
    private boolean turnToBackground = false;
    private boolean serviceRunning = false;
    private WebSocketClient webSocketClient;
    private Handler timerHandler;
    private DisplayImageOptions onlyOnDiskOptions;
    private DisplayImageOptions roundImageOptions;

    /**
     * Synchronized, so two threads asking at the same time cannot each build an instance.
     */
    public static synchronized HSGlobal getInstance() {
        if (instance == null) {
            instance = new HSGlobal();
        }
        return instance;
    }

    /**
     * Called once at start: takes the device's last known location, 0 where there is none.
     */
    public void init(Context context) {
        // A SecurityException, thrown when the location permission is missing, is only printed and
        // leaves the coordinates as they were.
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Asks only enabled providers, in the order the manager lists them. The first non-null
            // fix is taken, even if a later provider holds a newer one.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    last_loc_lat = location.getLatitude();
                    last_loc_lon = location.getLongitude();
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public DisplayImageOptions getOnlyOnDiskOptions() {
        if (onlyOnDiskOptions == null) {
            // Images shown with these options skip the memory cache and decode as RGB_565. That is
            // two bytes a pixel instead of four, with no alpha.
            onlyOnDiskOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return onlyOnDiskOptions;
    }

    public DisplayImageOptions getRoundImageOptions() {
        if (roundImageOptions == null) {
            roundImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(1000))
                    .build();
        }
        return roundImageOptions;
    }

    public Handler getTimerHandler() {
        if (timerHandler == null) {
            // Bound to the main looper, so its callbacks may touch views whichever thread first
            // asks for it.
            timerHandler = new Handler(Looper.getMainLooper());
        }
        return timerHandler;
    }

    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }

    /**
     * A null token reads back as an empty string, as do the nick name, avatar and date below.
     */
    public String getToken() { return token == null ? "" : token; }
    public void setToken(String token) { this.token = token; }

    public String getNick_name() { return nick_name == null ? "" : nick_name; }
    public void setNick_name(String nick_name) { this.nick_name = nick_name; }

    public String getUser_avatar() { return user_avatar == null ? "" : user_avatar; }
    public void setUser_avatar(String user_avatar) { this.user_avatar = user_avatar; }

    public int getNew_message_notify() { return new_message_notify; }
    public void setNew_message_notify(int new_message_notify) { this.new_message_notify = new_message_notify; }

    public int getSound_message() { return sound_message; }
    public void setSound_message(int sound_message) { this.sound_message = sound_message; }

    public int getVibrate_message() { return vibrate_message; }
    public void setVibrate_message(int vibrate_message) { this.vibrate_message = vibrate_message; }

    public int getShow_message_content() { return show_message_content; }
    public void setShow_message_content(int show_message_content) { this.show_message_content = show_message_content; }

    public String getUndisturbed_time_start() { return undisturbed_time_start == null ? "00:00" : undisturbed_time_start; }
    public void setUndisturbed_time_start(String undisturbed_time_start) { this.undisturbed_time_start = undisturbed_time_start; }

    public String getUndisturbed_time_end() { return undisturbed_time_end == null ? "00:00" : undisturbed_time_end; }
    public void setUndisturbed_time_end(String undisturbed_time_end) { this.undisturbed_time_end = undisturbed_time_end; }

    public String getDate() { return date == null ? "" : date; }
    public void setDate(String date) { this.date = date; }

    public int getUserCurrentChatRoomId() { return userCurrentChatRoomId; }
    public void setUserCurrentChatRoomId(int userCurrentChatRoomId) { this.userCurrentChatRoomId = userCurrentChatRoomId; }

    public double getLast_loc_lat() { return last_loc_lat; }
    public double getLast_loc_lon() { return last_loc_lon; }

    public boolean isAlive() { return alive; }
    public void setAlive(boolean alive) { this.alive = alive; }

    public boolean isTurnToBackground() { return turnToBackground; }
    public void setTurnToBackground(boolean turnToBackground) { this.turnToBackground = turnToBackground; }

    public void setServiceRunning(boolean serviceRunning) { this.serviceRunning = serviceRunning; }

    public WebSocketClient getWebSocketClient() { return webSocketClient; }
    public void setWebSocketClient(WebSocketClient webSocketClient) { this.webSocketClient = webSocketClient; }
}
