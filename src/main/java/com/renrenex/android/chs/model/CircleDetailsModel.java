/*
 * Holds the details of one circle as plain fields with getters and setters, extending APIModel.
 * Only the avatar getter does more than return its field: it turns a stored path into a full
 * address by putting a fixed server base in front, unless the value contains a marker substring.
 * The member limit and the member count are kept as strings, while the message settings and the
 * creator and circle ids are ints. The member list is stored and returned as the same reference
 * the setter was given.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class CircleDetailsModel extends APIModel{
    private int circle_id;
    private int create_user_id;
    /**
     * top_message and mute_message are plain ints with no range checked here; whatever value is
     * set comes back unchanged from the matching getter, and both default to 0.
     */
    private int top_message;
    private int mute_message;
    private String circle_address;
    private String circle_desc;
    private String circle_avatar;
    private String circle_name;
    private String circle_no;
    /**
     * circle_max and circle_user_count are strings, so a caller that compares them or does
     * arithmetic with them has to parse them first.
     */
    private String circle_max;
    private String circle_user_count;
    private String create_user_avatar;
    private String create_user_nick_name;
    private String tag_name;
    private String tag_id;
    private double circle_location_lon;
    private double last_location_lat;
    /**
     * is_in_circle defaults to false until set; its getter keeps the doubled prefix isIs_in_circle
     * formed from the field name.
     */
    private boolean is_in_circle;
    /**
     * The list of CircleDetailModel entries is stored and returned by reference, so changes made
     * through the getter's result show up in this object.
     */
    private List<CircleDetailModel> circle_user_list;

    public void setTop_message(int top_message) {
        this.top_message = top_message;
    }

    public void setMute_message(int mute_message) {
        this.mute_message = mute_message;
    }

    public int getTop_message() {
        return top_message;
    }

    public int getMute_message() {
        return mute_message;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public String getCircle_no() {
        return circle_no;
    }

    public boolean isIs_in_circle() {
        return is_in_circle;
    }

    public List<CircleDetailModel> getCircle_user_list() {
        return circle_user_list;
    }

    public String getCreate_user_avatar() {
        return create_user_avatar;
    }

    public String getCreate_user_nick_name() {
        return create_user_nick_name;
    }

    public String getTag_name() {
        return tag_name;
    }

    public int getCreate_user_id() {
        return create_user_id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public String getCircle_address() {
        return circle_address;
    }

    public double getCircle_location_lon() {
        return circle_location_lon;
    }

    public double getLast_location_lat() {
        return last_location_lat;
    }

    public String getCircle_desc() {
        return circle_desc;
    }

    /**
     * The value is returned as is when it contains the marker substring; any other value gets the
     * fixed server base in front, so a stored "c/3.png" becomes base + "c/3.png". It checks only
     * for the marker, not for the base itself as MessageModel.getCircle_avatar does.
     */
    public String getCircle_avatar() {
        if (circle_avatar.contains("qiniucdn")) return circle_avatar;
        return "http://app.service.example:8385/"+circle_avatar;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setIs_in_circle(boolean is_in_circle) {
        this.is_in_circle = is_in_circle;
    }

    public void setCircle_user_list(List<CircleDetailModel> circle_user_list) {
        this.circle_user_list = circle_user_list;
    }

    public void setCreate_user_avatar(String create_user_avatar) {
        this.create_user_avatar = create_user_avatar;
    }

    public void setCreate_user_nick_name(String create_user_nick_name) {
        this.create_user_nick_name = create_user_nick_name;
    }

    public void setCreate_user_id(int create_user_id) {
        this.create_user_id = create_user_id;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public void setCircle_address(String circle_address) {
        this.circle_address = circle_address;
    }

    public void setCircle_location_lon(double circle_location_lon) {
        this.circle_location_lon = circle_location_lon;
    }

    public void setCircle_desc(String circle_desc) {
        this.circle_desc = circle_desc;
    }

    public void setLast_location_lat(double last_location_lat) {
        this.last_location_lat = last_location_lat;
    }

    /**
     * Stores the raw value; the base is applied on each read in getCircle_avatar, not here.
     */
    public void setCircle_avatar(String circle_avatar) {
        this.circle_avatar = circle_avatar;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public void setCircle_no(String circle_no) {
        this.circle_no = circle_no;
    }

    public String getCircle_max() {
        return circle_max;
    }

    public String getCircle_user_count() {
        return circle_user_count;
    }

    public void setCircle_max(String circle_max) {
        this.circle_max = circle_max;
    }

    public void setCircle_user_count(String circle_user_count) {
        this.circle_user_count = circle_user_count;
    }
}
