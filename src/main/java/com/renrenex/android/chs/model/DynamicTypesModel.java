/*
 * Wraps a list of DynamicTypeModel entries with an int total that has its own setter; the total is
 * not computed from the list, so the two can differ.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class DynamicTypesModel extends APIModel{
    private List<DynamicTypeModel> dynamic_type_list;
    private int total;

    public List<DynamicTypeModel> getDynamic_type_list() {
        return dynamic_type_list;
    }

    public int getTotal() {
        return total;
    }

    public void setDynamic_type_list(List<DynamicTypeModel> dynamic_type_list) {
        this.dynamic_type_list = dynamic_type_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
