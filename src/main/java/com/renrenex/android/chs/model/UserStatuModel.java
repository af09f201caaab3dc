/*
 * A user status option, given as an id and a display name.
 */
package com.renrenex.android.chs.model;

public class UserStatuModel {
    private int user_status_id;
    private String user_status_name;

    public int getUser_status_id() {
        return user_status_id;
    }

    public String getUser_status_name() {
        return user_status_name;
    }
}
