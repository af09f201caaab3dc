/*
 * Stores one user's id, nick name, avatar and a double value, with plain accessors and no
 * conversion.
 */
package com.renrenex.android.chs.model;

public class TopFortunesModel {
    private int user_id;
    private String nick_name;
    private String user_avatar;
    /**
     * A double, unlike the int value in TopsModel, so a fractional value such as 12.5 is kept here
     * but could not be stored there.
     */
    private double value;

    public int getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public double getValue() {
        return value;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }
}
