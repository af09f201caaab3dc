/*
 * Carries one bar id and one bar name next to APIModel's content, with a plain getter and setter
 * for each.
 */
package com.renrenex.android.chs.model;

public class UserCheckedInBarModel extends APIModel {

    private int bar_id;
    private String bar_name;

    public int getBar_id() {
        return bar_id;
    }

    public String getBar_name() {
        return bar_name;
    }

    public void setBar_id(int bar_id) {
        this.bar_id = bar_id;
    }

    public void setBar_name(String bar_name) {
        this.bar_name = bar_name;
    }
}
