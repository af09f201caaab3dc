/*
 * Holds one message entry with these fields: the own and other user ids, a nick name and avatar,
 * the content, the message and text types and a date. It also has a read flag, an unread count,
 * the circle id, name and avatar, a read-only flag, an audio duration and message_from. It does
 * not extend APIModel and is the element type of both MessageListModel and MessagesModel. Two
 * getters build full addresses from stored paths, and every other accessor reads or writes its
 * field unchanged.
 */
package com.renrenex.android.chs.model;

public class MessageModel {
    private int self_user_id;
    private int another_user_id;
    private String nick_name;
    private String user_avatar;
    private String message_content;
    private int message_type;
    private String create_date;

    /**
     * readFlag is an int, not a boolean, and defaults to 0; no values are checked here.
     */
    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    private int readFlag;

    public int getSelf_user_id() {
        return self_user_id;
    }

    public void setSelf_user_id(int self_user_id) {
        this.self_user_id = self_user_id;
    }

    public int getAnother_user_id() {
        return another_user_id;
    }

    public void setAnother_user_id(int another_user_id) {
        this.another_user_id = another_user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    /**
     * Null stays null. A value containing the marker substring is returned as is; any other value
     * gets the fixed server base in front, so "a/5.jpg" becomes base + "a/5.jpg". Unlike
     * getCircle_avatar below, this getter does not check whether the base is already there.
     */
    public String getUser_avatar() {
        return user_avatar == null ? null : (user_avatar.contains("qiniucdn") ? user_avatar : "http://app.service.example:8385/" + user_avatar);
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getMessage_content() {
        return message_content;
    }

    public void setMessage_content(String message_content) {
        this.message_content = message_content;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    private int text_type;
    private int circle_id;
    /**
     * unread_count is set to 0 explicitly, the same as the int default, and changes only through
     * setUnread_count; nothing here counts messages.
     */
    private int unread_count = 0;
    private String circle_avatar;
    private String circle_name;
    /**
     * readOnly defaults to false until set.
     */
    private boolean readOnly;
    /**
     * audio_duration is public, so it can be written directly as well as through
     * setAudio_duration; both ways change the same field.
     */
    public int audio_duration;

    public void setMessage_from(int message_from) {
        this.message_from = message_from;
    }

    /**
     * message_from is an int that defaults to 0 until setMessage_from runs.
     */
    private int message_from;

    public int getMessage_from() {
        return message_from;
    }

    public int getText_type() {
        return text_type;
    }

    public void setText_type(int text_type) {
        this.text_type = text_type;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public String getCircle_avatar() {
        // Null stays null. The base is added only when the value contains neither the CDN marker
        // nor the base itself, so an already built URL stored back is not prefixed twice. "c/3.png"
        // becomes base + "c/3.png", and base + "c/3.png" is returned unchanged.
        return circle_avatar == null ? null : circle_avatar.contains("qiniucdn") ? circle_avatar : circle_avatar.contains("http://app.service.example:8385/") ? circle_avatar : "http://app.service.example:8385/" + circle_avatar;
    }

    /**
     * Stores the value unchanged; the base is applied only when getCircle_avatar reads it.
     */
    public void setCircle_avatar(String circle_avatar) {
        this.circle_avatar = circle_avatar;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public int getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(int audio_duration) {
        this.audio_duration = audio_duration;
    }
}
