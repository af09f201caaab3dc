/*
 * Plain holder for one dynamic entry, with getters and setters that do no checks or conversion. It
 * stores ids, the author's nick name and avatar, a cover address, counters, the creation date as a
 * String, a type name, a description and two boolean flags.
 */
package com.renrenex.android.chs.model;

public class PersonDynamicModel {

    private int user_dynamic_history_id;
    private int user_id;
    private String cover_address;
    private String nick_name;
    private int content_type;
    /**
     * Unlike the other counters this is a String, so callers must parse it before any arithmetic,
     * and it may be null if never set.
     */
    private String  content_count;
    /**
     * The int counters have no range check, so any value, including a negative one, is stored as
     * given.
     */
    private int comment_count;
    private int favor_count;
    /**
     * Written and read through setPlay_video_count and getPlay_video_count, which sit after the
     * other accessors; it starts at 0.
     */
    private int play_video_count;
    /**
     * Kept as the raw String given to the setter; no date parsing or formatting happens here.
     */
    private String create_date;
    private String user_avatar;
    private String dynamic_type_name;

    /**
     * Both flags default to false and are read through isHas_focused and isHas_favored.
     */
    private boolean has_focused;
    private boolean has_favored;

    //描述
    private String dynamic_description;


    public int getUser_dynamic_history_id() {
        return user_dynamic_history_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getCover_address() {
        return cover_address;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getContent_type() {
        return content_type;
    }

    public String getContent_count() {
        return content_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getFavor_count() {
        return favor_count;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getDynamic_description() {
        return dynamic_description;
    }

    public void setUser_dynamic_history_id(int user_dynamic_history_id) {
        this.user_dynamic_history_id = user_dynamic_history_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setCover_address(String cover_address) {
        this.cover_address = cover_address;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public void setContent_count(String content_count) {
        this.content_count = content_count;
    }

    public void setFavor_count(int favor_count) {
        this.favor_count = favor_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setDynamic_description(String dynamic_description) {
        this.dynamic_description = dynamic_description;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public boolean isHas_focused() {
        return has_focused;
    }

    public void setHas_focused(boolean has_focused) {
        this.has_focused = has_focused;
    }

    public boolean isHas_favored() {
        return has_favored;
    }

    public void setHas_favored(boolean has_favored) {
        this.has_favored = has_favored;
    }

    public int getPlay_video_count() {
        return play_video_count;
    }

    public void setPlay_video_count(int play_video_count) {
        this.play_video_count = play_video_count;
    }

    /**
     * Returns the type name as a plain String; nothing in this class ties it to content_type.
     */
    public String getDynamic_type_name() {
        return dynamic_type_name;
    }

    public void setDynamic_type_name(String dynamic_type_name) {
        this.dynamic_type_name = dynamic_type_name;
    }
}
