/*
 * Summary of one bar and the element type of BarsModel's bar_list. Getters return fields as
 * stored, except the image and background paths, which are expanded into full URLs.
 */
package com.renrenex.android.chs.model;

/**
 * 1.某个酒吧的基本信息
 */
public class BarModel {
    private int      bar_id;
    private int      bar_is_top;
    /**
     * Distance is an int, stored and returned unchanged.
     */
    private int      bar_distance;
    private String   bar_name;
    private String   bar_image;
    private String   bar_type_name;
    private int      bar_star;
    /**
     * Coordinates are strings here, while BarDetailsModel stores its coordinate fields as doubles.
     */
    private String   bar_loc_lat;
    private String   bar_loc_lon;
    private String bar_background;


    public int getBar_id() {
        return bar_id;
    }

    public int getBar_is_top() {

        return bar_is_top;
    }

    public String getBar_name() {
        return bar_name;
    }

    public String getBar_image() {
        // Requires bar_image to be non-null; paths containing the fixed marker pass through, and
        // all others are prefixed with the media base URL.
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

    public String getBar_loc_lat() {
        return bar_loc_lat;
    }

    public String getBar_loc_lon() {
        return bar_loc_lon;
    }

    public int getBar_distance() {

        return bar_distance;
    }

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

    public void setBar_loc_lat(String bar_loc_lat) {
        this.bar_loc_lat = bar_loc_lat;
    }

    public void setBar_loc_lon(String bar_loc_lon) {
        this.bar_loc_lon = bar_loc_lon;
    }

    public void setBar_distance(int bar_distance) {
        this.bar_distance = bar_distance;
    }

    public void setBar_is_top(int bar_is_top) {
        this.bar_is_top = bar_is_top;
    }

    public String getBar_background() {
        // Same rule as getBar_image: a background path without the marker becomes base URL plus
        // path, and a null field throws NullPointerException in contains.
        if(bar_background.contains("qiniucdn")){
            return bar_background;
        }else {
            return "http://media.example:8385/" +bar_background;
        }
    }

    public void setBar_background(String bar_background) {
        this.bar_background = bar_background;
    }
}
