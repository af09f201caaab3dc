/*
 * Stores one user's id, nick name, avatar and an int value through plain accessors.
 */
package com.renrenex.android.chs.model;

public class TopsModel {
    private int user_id;
    private String nick_name;
    private String user_avatar;
    /**
     * An int, so it holds only whole numbers. TopFortunesModel holds the same kind of entry with a
     * double value.
     */
    private int value;

    public int getUser_id() {
        return user_id;
    }

    public int getValue() {
        return value;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
