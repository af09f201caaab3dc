/*
 * Stores a circle id and two int settings, top_message and mute_message, which are read and
 * written through plain accessors.
 */
package com.renrenex.android.chs.model;

public class UserCircleConfigurationModel {

    private int circle_id;
    /**
     * Both settings are ints with no range check, so any value is stored as given; each reads 0
     * until set.
     */
    private int top_message;
    private int mute_message;


    public int getCircle_id() {
        return circle_id;
    }

    public int getTop_message() {
        return top_message;
    }

    public int getMute_message() {
        return mute_message;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public void setTop_message(int top_message) {
        this.top_message = top_message;
    }

    public void setMute_message(int mute_message) {
        this.mute_message = mute_message;
    }
}
