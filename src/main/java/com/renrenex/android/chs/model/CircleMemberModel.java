/*
 * One member row of a circle. It combines user data that is only read with two flags that the
 * screen sets locally.
 */
package com.renrenex.android.chs.model;

public class CircleMemberModel {
    /**
     * The item starts hidden and unselected until these flags are set.
     */
    private boolean gone = true;

    /**
     * Changed only through setSelected. No response value is read into it here, so it records a
     * choice made on screen.
     */
    private boolean selected = false;
    private int user_id;
    private String nick_name;
    private String user_avatar;
    private String user_status;
    private String user_audio;
    private int user_distance;
    private int user_charm;
    /**
     * Returned as a double, with no rounding, unlike the int getters of the similar models.
     */
    private double user_fortune;
    /**
     * An int flag read back as is. Nothing here gives meaning to its values.
     */
    private int is_owner;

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

    public double getUser_fortune() {
        return user_fortune;
    }

    public int getIs_owner() {
        return is_owner;
    }
}
