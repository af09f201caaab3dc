/*
 * Holds a list of TopFortunesModel entries and an int total next to APIModel's content. The total
 * is not computed from the list.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class TopFortuneModel extends APIModel{
    private List<TopFortunesModel> top_list;
    private int total;

    public List<TopFortunesModel> getTop_list() {
        return top_list;
    }

    public int getTotal() {
        return total;
    }

    public void setTop_list(List<TopFortunesModel> top_list) {
        this.top_list = top_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
