/*
 * Response holding a BarModel list and a total count that is stored apart from the list's size.
 */
package com.renrenex.android.chs.model;

import java.util.List;

/**
 * 1.某个地区的酒吧列表
 */
public class BarsModel extends APIModel{
    private int total;
    private List<BarModel> bar_list;

    public List<BarModel> getBar_list() {
        return bar_list;
    }

    public int getTotal() {
        return total;
    }

    public void setBar_list(List<BarModel> bar_list) {
        this.bar_list = bar_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
