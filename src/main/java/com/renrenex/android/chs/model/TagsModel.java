/*
 * Wraps a list of TagModel entries with an int total, on top of APIModel. The total is stored
 * independently of the list size.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class TagsModel extends APIModel{

    private List<TagModel> tag_list;
    private int total;

    public int getTotal() {
        return total;
    }

    public List<TagModel> getTag_list() {
        return tag_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTag_list(List<TagModel> tag_list) {
        this.tag_list = tag_list;
    }
}
