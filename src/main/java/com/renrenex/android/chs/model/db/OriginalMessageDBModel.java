/*
 * An ActiveAndroid table with one text column that keeps each push frame exactly as it arrived.
 */
package com.renrenex.android.chs.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A raw push-server JSON frame, stored by NotificationService as received. */
@Table(name = "OriginalMessages")
public class OriginalMessageDBModel extends Model {
    /**
     * Holds the whole frame as one string. Nothing is parsed or split before storage.
     */
    @Column(name = "jsonMessage")
    public String jsonMessage;
}
