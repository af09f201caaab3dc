/*
 * Wraps a list of UserCircleConfigurationModel entries with an int total, next to APIModel's
 * content.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class UserCircleConfigurationsModel extends APIModel {

    private List<UserCircleConfigurationModel> user_circle_configuration_list;
    /**
     * Set independently of the list, so it need not match the list size. The total starts at 0 and
     * the list at null until their setters run.
     */
    private int total;

    public List<UserCircleConfigurationModel> getUser_circle_configuration_list() {
        return user_circle_configuration_list;
    }

    public int getTotal() {
        return total;
    }

    public void setUser_circle_configuration_list(List<UserCircleConfigurationModel> user_circle_configuration_list) {
        this.user_circle_configuration_list = user_circle_configuration_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
