/*
 * Per-user record for a bar's user list, mixing profile fields with two view-state flags. Getters
 * return stored values, except the avatar, which is turned into a full URL, and fortune, which is
 * truncated to int.
 */
package com.renrenex.android.chs.model;

/**
 * 每个酒吧用户的详情
 */
public class BarAboutModel {
    /**
     * View-state flags not tied to any profile field: gone starts true and selected starts false
     * until a setter changes them.
     */
    private boolean gone = true;

    private boolean selected = false;
    private int user_id;
    private String user_avatar;
    private int user_charm;


    private String user_audio;
    private String user_sex;
    /**
     * Coordinates are kept as strings and are returned unparsed.
     */
    private String last_location_lat;
    private String last_location_lon;
    private double user_fortune;
    private String user_status;
    private String nick_name;
    private int user_distance;
    private String check_in_bar;


    public boolean getGone() {
        return gone;
    }

    public void setGone(boolean gone) {
        this.gone = gone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_avatar() {
        // user_avatar must be set, because contains is called on it. A value that already contains
        // the fixed marker is returned as is; any other value is treated as a relative path and
        // appended to the fixed media base URL.
        if (user_avatar.contains("qiniucdn")) {
            return user_avatar;
        } else {
            return "http://media.example:8385/" + user_avatar;
        }
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getUser_audio() {
        return user_audio;
    }

    public void setUser_audio(String user_audio) {
        this.user_audio = user_audio;
    }

    public int getUser_distance() {
        return user_distance;
    }

    public void setUser_distance(int user_distance) {
        this.user_distance = user_distance;
    }

    public String getLast_location_lat() {
        return last_location_lat;
    }

    public void setLast_location_lat(String last_location_lat) {
        this.last_location_lat = last_location_lat;
    }

    public String getLast_location_lon() {
        return last_location_lon;
    }

    public void setLast_location_lon(String last_location_lon) {
        this.last_location_lon = last_location_lon;
    }

    public int getUser_charm() {
        return user_charm;
    }

    public void setUser_charm(int user_charm) {
        this.user_charm = user_charm;
    }

    /**
     * Casts toward zero rather than rounding: a stored 12.9 returns 12 and -1.5 returns -1, while
     * the setter still accepts the full double.
     */
    public int getUser_fortune() {
        return (int) user_fortune;
    }

    public void setUser_fortune(double user_fortune) {
        this.user_fortune = user_fortune;
    }

    public String getCheck_in_bar() {
        return check_in_bar;
    }

    public void setCheck_in_bar(String check_in_bar) {
        this.check_in_bar = check_in_bar;
    }


}
