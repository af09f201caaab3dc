/*
 * Holds a list of TopsModel entries and an int total next to APIModel's content. The total is not
 * computed from the list.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class TopModel extends APIModel {
    private List<TopsModel> top_list;
    private int total;

    public List<TopsModel> getTop_list() {
        return top_list;
    }

    public int getTotal() {
        return total;
    }

    public void setTop_list(List<TopsModel> top_list) {
        this.top_list = top_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
