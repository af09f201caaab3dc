/*
 * Carries one int count, rest_date_count, with a plain getter and setter; it reads as 0 until set.
 */
package com.renrenex.android.chs.model;

public class UserRestDateCountModel extends APIModel{
    private int rest_date_count;

    public int getRest_date_count() {
        return rest_date_count;
    }

    public void setRest_date_count(int rest_date_count) {
        this.rest_date_count = rest_date_count;
    }
}
