/*
 * One checked-in user of a bar, as listed in BarDetailsModel, holding an id, an avatar path and
 * the integer shock_all_count.
 */
package com.renrenex.android.chs.model;

public class BarDetailModel {

    private  String user_avatar;
    private int user_id;
    private int shock_all_count;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public int getUser_id() {
        return user_id;
    }



    /**
     * Returns the avatar unchanged when it contains the fixed marker, otherwise prefixed with the
     * media base URL; user_avatar must be non-null.
     */
    public String getUser_avatar() {
        if (user_avatar.contains("qiniucdn")) {
            return user_avatar;
        } else {
            return "http://media.example:8385/" + user_avatar;
        }
    }

    public int getShock_all_count() {
        return shock_all_count;
    }

    public void setShock_all_count(int shock_all_count) {
        this.shock_all_count = shock_all_count;
    }
}
