/*
 * A tag with its id and display name.
 */
package com.renrenex.android.chs.model;

public class TagModel {
    private int tag_id;
    private String tag_name;

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }
}
