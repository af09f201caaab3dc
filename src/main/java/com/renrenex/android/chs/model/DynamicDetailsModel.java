/*
 * Holds one dynamic in full: the poster's id, nick name and avatar, a cover address, the content
 * type and count, the favor and comment counts, a description and a date. It also holds two flags
 * for focus and favor and three lists of favors, comments and files. Every accessor only reads or
 * writes its field. The counts and the list sizes are stored separately, and nothing keeps them
 * equal. The avatar and cover values come back exactly as stored, without the server base the
 * message models add.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class DynamicDetailsModel extends APIModel{
    private int user_dynamic_history_id;
    private int user_id;
    private String nick_name;
    private String cover_address;
    private int content_type;
    /**
     * content_count is a string while content_type, favor_count and comment_count are ints, so a
     * caller that needs content_count as a number must parse it.
     */
    private String content_count;
    private int favor_count;
    /**
     * comment_count is not derived from dynamic_comment_list; adding a comment to the list leaves
     * the count unchanged until setComment_count is called.
     */
    private int comment_count;
    private String dynamic_description;
    private String create_date;
    private String user_avatar;
    /**
     * has_focused and has_favored default to false until set, and their getters use the
     * is-prefixed names isHas_focused and isHas_favored.
     */
    private boolean has_focused;
    private boolean has_favored;
    /**
     * The favor, comment and file lists stay null until set and are stored and returned by
     * reference, so adding to a returned list changes this object.
     */
    private List<DynamicFavorModel> dynamic_favor_list;
    private List<DynamicCommentModel> dynamic_comment_list;
    private List<DynamicFileModel> dynamic_file_list;

    public int getUser_dynamic_history_id() {
        return user_dynamic_history_id;
    }

    public List<DynamicCommentModel> getDynamic_comment_list() {
        return dynamic_comment_list;
    }

    public boolean isHas_favored() {
        return has_favored;
    }

    public boolean isHas_focused() {
        return has_focused;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getDynamic_description() {
        return dynamic_description;
    }

    public int getFavor_count() {
        return favor_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getContent_count() {
        return content_count;
    }

    public int getContent_type() {
        return content_type;
    }

    public String getCover_address() {
        return cover_address;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getUser_id() {
        return user_id;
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

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setHas_focused(boolean has_focused) {
        this.has_focused = has_focused;
    }

    public void setHas_favored(boolean has_favored) {
        this.has_favored = has_favored;
    }

    public void setDynamic_comment_list(List<DynamicCommentModel> dynamic_comment_list) {
        this.dynamic_comment_list = dynamic_comment_list;
    }

    public List<DynamicFavorModel> getDynamic_favor_list() {
        return dynamic_favor_list;
    }

    public void setDynamic_favor_list(List<DynamicFavorModel> dynamic_favor_list) {
        this.dynamic_favor_list = dynamic_favor_list;
    }

    public List<DynamicFileModel> getDynamic_file_list() {
        return dynamic_file_list;
    }

    public void setDynamic_file_list(List<DynamicFileModel> dynamic_file_list) {
        this.dynamic_file_list = dynamic_file_list;
    }
}
