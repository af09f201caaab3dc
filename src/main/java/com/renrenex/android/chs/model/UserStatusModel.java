/*
 * Holds a list of UserStatuModel entries and a total; the total is set separately and is not
 * derived from the list's size.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class UserStatusModel extends APIModel {
    private List<UserStatuModel> user_status_list;
    private int total;

    public List<UserStatuModel> getUser_status_list() {
        return user_status_list;
    }

    public void setUser_status_list(List<UserStatuModel> user_status_list) {
        this.user_status_list = user_status_list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
