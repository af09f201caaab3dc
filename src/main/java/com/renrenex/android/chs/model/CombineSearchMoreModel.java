/*
 * Carries one list of CombineSearchModel results plus list_total, a count set by its own setter
 * and never computed from the list, so it can differ from list.size().
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class CombineSearchMoreModel extends APIModel{
    private int list_total;
    private List<CombineSearchModel> list;

    public List<CombineSearchModel> getList() {
        return list;
    }

    public int getList_total() {
        return list_total;
    }

    public void setList(List<CombineSearchModel> list) {
        this.list = list;
    }

    public void setList_total(int list_total) {
        this.list_total = list_total;
    }
}
