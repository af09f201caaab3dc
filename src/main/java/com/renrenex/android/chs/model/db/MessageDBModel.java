/*
 * An ActiveAndroid table model. The base Model class supplies the row id and persistence, and each
 * public field maps to the column named in its annotation.
 */
package com.renrenex.android.chs.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One stored chat or notice message. Column names are the ones LocalDBService's where clauses
 * use. create_date is "yyyy-MM-dd HH:mm:ss" text, so sorting by it sorts by time. read_flag is
 * 0 (unread) or 1 (read); message_type 98/99 are user/system notices.
 */
@Table(name = "Messages")
public class MessageDBModel extends Model {
    /**
     * The owner of the stored conversation. Rows are kept per signed-in user, so the other id
     * identifies the contact.
     */
    @Column(name = "self_user_id")
    public int self_user_id;

    @Column(name = "another_user_id")
    public int another_user_id;

    @Column(name = "circle_id")
    public int circle_id;

    @Column(name = "nick_name")
    public String nick_name;

    @Column(name = "user_avatar")
    public String user_avatar;

    @Column(name = "message_type")
    public int message_type;

    @Column(name = "message_content")
    public String message_content;

    /**
     * Kept apart from message_type, which holds the notice kinds, so the two are set
     * independently.
     */
    @Column(name = "text_type")
    public int text_type;

    @Column(name = "create_date")
    public String create_date;

    /**
     * Stored as an int and only meaningful alongside voice content.
     */
    @Column(name = "audio_duration")
    public int audio_duration;

    @Column(name = "read_flag")
    public int read_flag;
}
