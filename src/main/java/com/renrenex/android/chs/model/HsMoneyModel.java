/*
 * Wraps the list of HsMoneysModel charge items with an int total that is stored apart from the
 * list and not checked against its size.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class HsMoneyModel extends APIModel{
    private int total;
    private List<HsMoneysModel> charge_item_list;

    public int getTotal() {
        return total;
    }

    public List<HsMoneysModel> getCharge_item_list() {
        return charge_item_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCharge_item_list(List<HsMoneysModel> charge_item_list) {
        this.charge_item_list = charge_item_list;
    }
}
