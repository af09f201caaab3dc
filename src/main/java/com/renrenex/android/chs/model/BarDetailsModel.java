/*
 * Full detail of one bar as an APIModel response, holding text fields, integer flags, double
 * coordinates and the checked-in users as BarDetailModel items. The getters and setters store and
 * return values unchanged, except getBar_image and getBar_background, which resolve relative paths
 * into full URLs.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class BarDetailsModel extends APIModel{
    private String   activity_desc;
    private String bar_feature;
    private String bar_address;
    private String bar_background;
    private String   bar_image;
    private int bar_distance;
    private String   bar_name;
    /**
     * has_bar_video and bar_is_top are plain ints, and this class gives their values no meaning.
     */
    private int has_bar_video;
    private int bar_is_top;
    private int bar_id;
    private int bar_star;
    /**
     * The getter and setter pass this list reference straight through, so edits to the returned
     * list change this model's list.
     */
    private List<BarDetailModel> check_in_user_list;
    private String bar_type_name;
    /**
     * Unlike BarModel, which keeps coordinates as strings, this model holds them as doubles.
     */
    private double bar_loc_lat;
    private double bar_loc_lon;


    public void setBar_id(int bar_id) {
        this.bar_id = bar_id;
    }


    public void setBar_name(String bar_name) {
        this.bar_name = bar_name;
    }

    public void setBar_image(String bar_image) {
        this.bar_image = bar_image;
    }

    public void setBar_type_name(String bar_type_name) {
        this.bar_type_name = bar_type_name;
    }

    public void setBar_star(int bar_star) {
        this.bar_star = bar_star;
    }

    public void setBar_loc_lat(double bar_loc_lat) {
        this.bar_loc_lat = bar_loc_lat;
    }

    public void setBar_loc_lon(double bar_loc_lon) {
        this.bar_loc_lon = bar_loc_lon;
    }


    public void setBar_is_top(int bar_is_top) {
        this.bar_is_top = bar_is_top;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public void setHas_bar_video(int has_bar_video) {
        this.has_bar_video = has_bar_video;
    }

    public void setCheck_in_user_list(List<BarDetailModel> check_in_user_list) {
        this.check_in_user_list = check_in_user_list;
    }

    public void setBar_feature(String bar_feature) {
        this.bar_feature = bar_feature;
    }

    public void setBar_address(String bar_address) {
        this.bar_address = bar_address;
    }

    public int getBar_id() {
        return bar_id;
    }

    public String getBar_name() {
        return bar_name;
    }

    public String getBar_image() {
        // bar_image must be non-null. A value containing the fixed marker is returned unchanged;
        // anything else, for example a bare file name, has the media base URL prepended.
        if (bar_image.contains("qiniucdn")) {
            return bar_image;
        } else {
            return "http://media.example:8385/" + bar_image;
        }
    }

    public String getBar_type_name() {
        return bar_type_name;
    }

    public int getBar_star() {
        return bar_star;
    }

    public double getBar_loc_lat() {
        return bar_loc_lat;
    }

    public double getBar_loc_lon() {
        return bar_loc_lon;
    }

    public int getBar_is_top() {
        return bar_is_top;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public int getHas_bar_video() {
        return has_bar_video;
    }

    public List<BarDetailModel> getCheck_in_user_list() {
        return check_in_user_list;
    }

    public String getBar_feature() {
        return bar_feature;
    }

    public String getBar_address() {
        return bar_address;
    }

    public String getBar_background() {
        // Same URL rule as getBar_image, so bar_background must also be set before this getter
        // runs.
        if (bar_background.contains("qiniucdn")) {
            return bar_background;
        } else {
            return "http://media.example:8385/" + bar_background;
        }
    }

    /**
     * Distance is stored and returned as an int, with no unit conversion here.
     */
    public int getBar_distance() {
        return bar_distance;
    }

    public void setBar_background(String bar_background) {
        this.bar_background = bar_background;
    }

    public void setBar_distance(int bar_distance) {
        this.bar_distance = bar_distance;
    }
}
