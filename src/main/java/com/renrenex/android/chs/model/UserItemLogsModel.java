/*
 * Holds two lists of item log entries, one for items in and one for items out, each with its own
 * total, exposed through plain getters and setters.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class UserItemLogsModel extends APIModel {
    private List<UserItemLogModel> user_item_in_log_list;
    /**
     * Totals are stored apart from the lists, so a total may differ from its list's size; both
     * lists are held by reference and are null until set.
     */
    private int user_item_in_log_list_total;
    private List<UserItemLogModel> user_item_out_log_list;
    private int user_item_out_log_list_total;

    public void setUser_item_in_log_list(List<UserItemLogModel> user_item_in_log_list) {
        this.user_item_in_log_list = user_item_in_log_list;
    }

    public void setUser_item_out_log_list_total(int user_item_out_log_list_total) {
        this.user_item_out_log_list_total = user_item_out_log_list_total;
    }

    public void setUser_item_in_log_list_total(int user_item_in_log_list_total) {
        this.user_item_in_log_list_total = user_item_in_log_list_total;
    }

    public void setUser_item_out_log_list(List<UserItemLogModel> user_item_out_log_list) {
        this.user_item_out_log_list = user_item_out_log_list;
    }

    public int getUser_item_out_log_list_total() {
        return user_item_out_log_list_total;
    }

    public List<UserItemLogModel> getUser_item_in_log_list() {
        return user_item_in_log_list;
    }

    public List<UserItemLogModel> getUser_item_out_log_list() {
        return user_item_out_log_list;
    }

    public int getUser_item_in_log_list_total() {
        return user_item_in_log_list_total;
    }
}
