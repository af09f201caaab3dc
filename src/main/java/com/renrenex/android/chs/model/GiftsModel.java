/*
 * Holds a list of GiftModel items with an int total, and carries user_hsmoney_total alongside.
 * Each value has its own setter and none is derived from another, so total need not match
 * item_list.size().
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class GiftsModel extends APIModel {
    private int total;
    private int user_hsmoney_total;
    private List<GiftModel> item_list;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItem_list(List<GiftModel> item_list) {
        this.item_list = item_list;
    }

    public List<GiftModel> getItem_list() {
        return item_list;
    }

    public int getTotal() {
        return total;
    }

    public int getUser_hsmoney_total() {
        return user_hsmoney_total;
    }

    public void setUser_hsmoney_total(int user_hsmoney_total) {
        this.user_hsmoney_total = user_hsmoney_total;
    }
}
