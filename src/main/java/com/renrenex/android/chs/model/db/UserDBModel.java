/*
 * An ActiveAndroid table for the signed-in user's id, token and message settings. Each field maps
 * to the column named in its annotation.
 */
package com.renrenex.android.chs.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The signed-in user and their message settings; LocalDBService keeps at most one row. A user_id
 * of -1 means "nobody signed in". last_date is the date flag written by updateUserDate.
 */
@Table(name = "Users")
public class UserDBModel extends Model {
    @Column(name = "user_id")
    public int user_id;

    /**
     * Saved alongside user_id in the same single row, so signing out or switching users replaces
     * both together.
     */
    @Column(name = "token")
    public String token;

    /**
     * These switches are stored as ints, not booleans. Nothing here fixes their values.
     */
    @Column(name = "new_message_notify")
    public int new_message_notify;

    @Column(name = "sound_message")
    public int sound_message;

    @Column(name = "vibrate_message")
    public int vibrate_message;

    @Column(name = "show_message_content")
    public int show_message_content;

    /**
     * The start and end of the quiet period, both kept as text. No parsing happens here.
     */
    @Column(name = "undisturbed_time_start")
    public String undisturbed_time_start;

    @Column(name = "undisturbed_time_end")
    public String undisturbed_time_end;

    @Column(name = "last_date")
    public String last_date;
}
