/*
 * One circle in the circle list, with identity, location, capacity and tag fields plus a local
 * boolean state flag. Getters return stored values, except the avatar, which is expanded into a
 * full URL.
 */
package com.renrenex.android.chs.model;

/**
 * 圈子界面圈子列表
 */

public class CircleDescModel {
    private int circle_id;
    private String circle_name;
    private String circle_avatar;
    private String circle_desc;
    /**
     * User count and maximum are kept as strings, so the caller must parse them for any numeric
     * comparison.
     */
    private String circle_user_count;
    private String circle_max;
    /**
     * Distance is an int, while the coordinates below are strings and are returned unparsed.
     */
    private int circle_distance;
    private String circle_location_lat;
    private String circle_location_lon;
    private String tag_name;
    /**
     * circle_type is a plain int, and this class defines no values for it.
     */
    private int circle_type;
    private String circle_address;
    /**
     * state is not tied to any other field; it starts false and changes only through setState.
     */
    private boolean state = false;

    public int getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public String getCircle_avatar() {
        // circle_avatar must be non-null. A path containing the fixed marker is returned
        // unchanged; otherwise, for example for a bare file name, the media base URL is prepended.
        if (circle_avatar.contains("qiniucdn")) {
            return circle_avatar;
        } else {
            return "http://media.example:8385/" + circle_avatar;
        }
    }

    public void setCircle_avatar(String circle_avatar) {
        this.circle_avatar = circle_avatar;
    }

    public String getCircle_desc() {
        return circle_desc;
    }

    public void setCircle_desc(String circle_desc) {
        this.circle_desc = circle_desc;
    }

    public String getCircle_user_count() {
        return circle_user_count;
    }

    public void setCircle_user_count(String circle_user_count) {
        this.circle_user_count = circle_user_count;
    }

    public String getCircle_max() {
        return circle_max;
    }

    public void setCircle_max(String circle_max) {
        this.circle_max = circle_max;
    }

    public int getCircle_distance() {
        return circle_distance;
    }

    public void setCircle_distance(int circle_distance) {
        this.circle_distance = circle_distance;
    }

    public String getCircle_location_lat() {
        return circle_location_lat;
    }

    public void setCircle_location_lat(String circle_location_lat) {
        this.circle_location_lat = circle_location_lat;
    }

    public String getCircle_location_lon() {
        return circle_location_lon;
    }

    public void setCircle_location_lon(String circle_location_lon) {
        this.circle_location_lon = circle_location_lon;
    }

    public int getCircle_type() {
        return circle_type;
    }

    public void setCircle_type(int circle_type) {
        this.circle_type = circle_type;
    }

    public String getCircle_address() {
        return circle_address;
    }

    public void setCircle_address(String circle_address) {
        this.circle_address = circle_address;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
