/*
 * A row in a mixed list of users and circles. User rows fill the user_* fields, and circle rows
 * fill the circle_* fields.
 */
package com.renrenex.android.chs.model;

/**
 * One row of UserGroupsModel. A user_id of 0 marks a circle row.
 */
public class UserGroupModel {
    /**
     * A local selection flag that starts false. Only setSelected changes it.
     */
    private boolean selected = false;
    private int user_id;
    private String nick_name;
    private String user_avatar;
    private String user_status;
    private String user_audio;
    private int user_distance;
    private int user_charm;
    private double user_fortune;
    private int circle_id;
    private String circle_name;
    private String circle_avatar;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getUser_status() {
        return user_status;
    }

    public String getUser_audio() {
        return user_audio;
    }

    public int getUser_distance() {
        return user_distance;
    }

    public int getUser_charm() {
        return user_charm;
    }

    /**
     * The getter keeps the callers' spelling; the field and JSON key are user_fortune.
     */
    public int getUser_fotune() {
        // The cast truncates toward zero, so a fortune of 3.7 gives 3.
        return (int) user_fortune;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    /**
     * Filled only for circle rows. On user rows it is null, like circle_name.
     */
    public String getCircle_avatar() {
        return circle_avatar;
    }
}
