/*
 * Carries one int total field, with a plain getter and setter, that reads as 0 until set.
 */
package com.renrenex.android.chs.model;

public class UserPurchaseItemModel extends APIModel {
    private int user_hsmoney_total;

    public int getUser_hsmoney_total() {
        return user_hsmoney_total;
    }

    public void setUser_hsmoney_total(int user_hsmoney_total) {
        this.user_hsmoney_total = user_hsmoney_total;
    }
}
