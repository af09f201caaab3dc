/*
 * Holds a user id, a token and the user's message notification settings, each kept as set with
 * plain getters and setters.
 */
package com.renrenex.android.chs.model;

public class UserModel extends APIModel{
    private int user_id;
    private String token;
    /**
     * The four notification options are stored as int rather than boolean, so this model accepts
     * any int and leaves the meaning of each value to callers.
     */
    private int new_message_notify;
    private int sound_message;
    private int vibrate_message;
    private int show_message_content;
    /**
     * The start and end of the quiet period are kept as raw strings, with no parsing and no check
     * that start comes before end, so a malformed time or a range crossing midnight passes through
     * unchanged.
     */
    private String undisturbed_time_start;
    private String undisturbed_time_end;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNew_message_notify() {
        return new_message_notify;
    }

    public int getSound_message() {
        return sound_message;
    }

    public int getVibrate_message() {
        return vibrate_message;
    }

    public int getShow_message_content() {
        return show_message_content;
    }

    public String getUndisturbed_time_start() {
        return undisturbed_time_start;
    }

    public String getUndisturbed_time_end() {
        return undisturbed_time_end;
    }

    public void setNew_message_notify(int new_message_notify) {
        this.new_message_notify = new_message_notify;
    }

    public void setSound_message(int sound_message) {
        this.sound_message = sound_message;
    }

    public void setVibrate_message(int vibrate_message) {
        this.vibrate_message = vibrate_message;
    }

    public void setShow_message_content(int show_message_content) {
        this.show_message_content = show_message_content;
    }

    public void setUndisturbed_time_start(String undisturbed_time_start) {
        this.undisturbed_time_start = undisturbed_time_start;
    }

    public void setUndisturbed_time_end(String undisturbed_time_end) {
        this.undisturbed_time_end = undisturbed_time_end;
    }
}
