/*
 * Groups combined search results into three CombineSearchModel lists, for circles, contacts and
 * bars, each paired with its own int total. The totals are stored apart from the lists, so a total
 * can exceed the number of entries its list holds; nothing here checks either value.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class CombineSearchsModel extends APIModel{
    private List<CombineSearchModel> circle_list;
    private List<CombineSearchModel> contact_list;
    private List<CombineSearchModel> bar_list;
    /**
     * Each total defaults to 0 and each list to null until its setter runs; a list and its total
     * are set by separate calls.
     */
    private int circle_list_total;
    private int contact_list_total;
    private int bar_list_total;

    public List<CombineSearchModel> getContact_list() {
        return contact_list;
    }

    public List<CombineSearchModel> getBar_list() {
        return bar_list;
    }

    public List<CombineSearchModel> getCircle_list() {
        return circle_list;
    }

    public int getContact_list_total() {
        return contact_list_total;
    }

    public int getBar_list_total() {
        return bar_list_total;
    }

    public int getCircle_list_total() {
        return circle_list_total;
    }

    public void setContact_list(List<CombineSearchModel> contact_list) {
        this.contact_list = contact_list;
    }

    public void setBar_list_total(int bar_list_total) {
        this.bar_list_total = bar_list_total;
    }

    public void setCircle_list_total(int circle_list_total) {
        this.circle_list_total = circle_list_total;
    }

    public void setContact_list_total(int contact_list_total) {
        this.contact_list_total = contact_list_total;
    }

    public void setCircle_list(List<CombineSearchModel> circle_list) {
        this.circle_list = circle_list;
    }

    public void setBar_list(List<CombineSearchModel> bar_list) {
        this.bar_list = bar_list;
    }

}
