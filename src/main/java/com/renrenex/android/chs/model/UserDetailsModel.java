/*
 * Holds one user's profile as plain fields with getters and setters, along with the lists that
 * come with it: visitors, tags and album photos, plus a summary of a latest dynamic. Setters store
 * values as given with no checks, and most getters return them unchanged. Three getters derive
 * their result: the avatar and background getters turn a stored path into a full image address,
 * and the fortune getter narrows the stored double to an int. No field is kept in step with
 * another, so counts and flags must be set alongside the lists they describe.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class UserDetailsModel extends APIModel {
    private int user_id;
    private String nick_name;
    private String hs_no;
    private String user_star_sign;
    private String user_sex;
    private String user_avatar;
    private String user_status;
    /**
     * Boxed Integer, unlike the int fields, so it is null until set; callers unboxing it to int
     * must check for that first.
     */
    private Integer user_status_id;
    private String user_audio;
    private String user_signature;
    private int user_charm;
    /**
     * Stored as a double but read back only as an int through getUser_fortune, so any fractional
     * part set here is lost on read.
     */
    private double user_fortune;
    private String user_love_status;
    private String user_homeland;
    private int user_distance;
    /**
     * Both coordinates default to 0.0 when never set, which cannot be told apart here from a real
     * location at that point.
     */
    private double last_location_lat;
    private double last_location_lon;
    /**
     * Arrays are stored and returned by reference, so changing an element through the getter's
     * result or the setter's argument also changes this model.
     */
    private String[] hobby;
    private String[] interest_place;
    /**
     * Visitors and album photos share the UserDetailModel element type; these lists are held by
     * reference and stay null until set.
     */
    private List<UserDetailModel> visitor_list;
    private List<UserTagModel> user_tag_list;
    private List<UserDetailModel> user_photo_album;
    /**
     * Boxed like user_status_id, so a missing homeland id can be null; it is stored apart from the
     * user_homeland string.
     */
    private Integer user_homeland_id;
    private String user_tags;
    /**
     * Set on its own and not derived from user_photo_album, so it can differ from that list's size
     * if only one of them is updated.
     */
    private int user_photo_album_count;
    private boolean has_focused;
    private String user_background;
    private String dynamic_create_date;
    private String dynamic_cover_address;
    private String dynamic_description;
    /**
     * dynamic_count and has_dynamic are independent; nothing here sets one from the other, so a
     * count of 3 with has_dynamic false is possible.
     */
    private int dynamic_count;
    private boolean has_dynamic;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getHs_no() {
        return hs_no;
    }

    public void setHs_no(String hs_no) {
        this.hs_no = hs_no;
    }

    public String getUser_star_sign() {
        return user_star_sign;
    }

    public void setUser_star_sign(String user_star_sign) {
        this.user_star_sign = user_star_sign;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_avatar() {
        // A value containing the marker substring is returned unchanged as an already full
        // address; any other value gets the fixed image host prefix, so a stored path a/b.jpg
        // becomes that host followed by a/b.jpg. contains is called directly on the field, so it
        // must be set before this is read.
        if (user_avatar.contains("qiniucdn")){
            return user_avatar;
        } else {
            return "http://images.example:8385/" + user_avatar;
        }
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public Integer getUser_status_id() {
        return user_status_id;
    }

    public void setUser_status_id(Integer user_status_id) {
        this.user_status_id = user_status_id;
    }

    public String getUser_audio() {
        return user_audio;
    }

    public void setUser_audio(String user_audio) {
        this.user_audio = user_audio;
    }

    public String getUser_signature() {
        return user_signature;
    }

    public void setUser_signature(String user_signature) {
        this.user_signature = user_signature;
    }

    public int getUser_charm() {
        return user_charm;
    }

    public void setUser_charm(int user_charm) {
        this.user_charm = user_charm;
    }

    /**
     * Casting to int drops the fraction toward zero: 12.9 reads as 12 and -1.5 as -1, while values
     * beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public int getUser_fortune() {
        return (int)user_fortune;
    }

    public void setUser_fortune(double user_fortune) {
        this.user_fortune = user_fortune;
    }

    public String getUser_love_status() {
        return user_love_status;
    }

    public void setUser_love_status(String user_love_status) {
        this.user_love_status = user_love_status;
    }

    public String getUser_homeland() {
        return user_homeland;
    }

    public void setUser_homeland(String user_homeland) {
        this.user_homeland = user_homeland;
    }

    public Integer getUser_homeland_id() {
        return user_homeland_id;
    }

    public void setUser_homeland_id(Integer user_homeland_id) {
        this.user_homeland_id = user_homeland_id;
    }

    public int getUser_distance() {
        return user_distance;
    }

    public void setUser_distance(int user_distance) {
        this.user_distance = user_distance;
    }

    public String[] getHobby() {
        return hobby;
    }

    public void setHobby(String[] hobby) {
        this.hobby = hobby;
    }

    public String[] getInterest_place() {
        return interest_place;
    }

    public void setInterest_place(String[] interest_place) {
        this.interest_place = interest_place;
    }

    public List<UserDetailModel> getVisitor_list() {
        return visitor_list;
    }

    public void setVisitor_list(List<UserDetailModel> visitor_list) {
        this.visitor_list = visitor_list;
    }

    public double getLast_location_lat() {
        return last_location_lat;
    }

    public void setLast_location_lat(double last_location_lat) {
        this.last_location_lat = last_location_lat;
    }

    public double getLast_location_lon() {
        return last_location_lon;
    }

    public void setLast_location_lon(double last_location_lon) {
        this.last_location_lon = last_location_lon;
    }

    public List<UserDetailModel> getUser_photo_album() {
        return user_photo_album;
    }

    public void setUser_photo_album(List<UserDetailModel> user_photo_album) {
        this.user_photo_album = user_photo_album;
    }

    public List<UserTagModel> getUser_tag_list() {
        return user_tag_list;
    }

    public void setUser_tag_list(List<UserTagModel> user_tag_list) {
        this.user_tag_list = user_tag_list;
    }

    public String getUser_tags() {
        return user_tags;
    }

    public void setUser_tags(String user_tags) {
        this.user_tags = user_tags;
    }

    public int getUser_photo_album_count() {
        return user_photo_album_count;
    }

    public void setUser_photo_album_count(int user_photo_album_count) {
        this.user_photo_album_count = user_photo_album_count;
    }

    public boolean isHas_focused() {
        return has_focused;
    }

    public void setHas_focused(boolean has_focused) {
        this.has_focused = has_focused;
    }

    public String getUser_background() {
        // Same rule as getUser_avatar: a value with the marker substring passes through, any other
        // gets the fixed image host prefix, and the field must be non-null.
        if (user_background.contains("qiniucdn")){
            return user_background;
        } else {
            return "http://images.example:8385/" + user_background;
        }
    }

    public void setUser_background(String user_background) {
        this.user_background = user_background;
    }

    public boolean isHas_dynamic() {
        return has_dynamic;
    }

    public void setHas_dynamic(boolean has_dynamic) {
        this.has_dynamic = has_dynamic;
    }

    public String getDynamic_create_date() {
        return dynamic_create_date;
    }

    public void setDynamic_create_date(String dynamic_create_date) {
        this.dynamic_create_date = dynamic_create_date;
    }

    public String getDynamic_cover_address() {
        return dynamic_cover_address;
    }

    public void setDynamic_cover_address(String dynamic_cover_address) {
        this.dynamic_cover_address = dynamic_cover_address;
    }

    public String getDynamic_description() {
        return dynamic_description;
    }

    public void setDynamic_description(String dynamic_description) {
        this.dynamic_description = dynamic_description;
    }

    public int getDynamic_count() {
        return dynamic_count;
    }

    public void setDynamic_count(int dynamic_count) {
        this.dynamic_count = dynamic_count;
    }
}
