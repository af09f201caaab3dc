/*
 * A user in a list of likes. Setters let an entry be built in code as well as read from a
 * response.
 */
package com.renrenex.android.chs.model;

public class DynamicFavorModel {
    private int user_id;
    private String user_avatar;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Returned as stored: the local entry is given HSGlobal's avatar, which is already a full URL.
     */
    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }
}
