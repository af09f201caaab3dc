/*
 * Carries a list of PersonDynamicModel entries and an int total next to APIModel's content, each
 * with a plain getter and setter.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class PersonDynamicsModel extends APIModel {

    private List<PersonDynamicModel> user_dynamic_list;
    /**
     * Independent of the list and 0 until set.
     */
    private int total;

    public List<PersonDynamicModel> getUser_dynamic_list() {
        return user_dynamic_list;
    }

    public int getTotal() {
        return total;
    }

    public void setUser_dynamic_list(List<PersonDynamicModel> user_dynamic_list) {
        this.user_dynamic_list = user_dynamic_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
