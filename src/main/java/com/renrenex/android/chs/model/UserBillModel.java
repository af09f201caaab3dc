/*
 * Holds a map from String keys to lists of UserBillsModel entries, plus a separately stored int
 * total, next to APIModel's content.
 */
package com.renrenex.android.chs.model;

import java.util.HashMap;
import java.util.List;

public class UserBillModel extends APIModel {

    /**
     * user_bill_log_list_total
     * user_bill_log_list
     */
    private int user_bill_log_list_total;
    /**
     * The total above is not derived from this map, so summing the list sizes may give a different
     * number. The map is null until setUser_bill_log_list runs.
     */
    private HashMap<String, List<UserBillsModel>> user_bill_log_list;

    public int getUser_bill_log_list_total() {
        return user_bill_log_list_total;
    }

    public HashMap<String, List<UserBillsModel>> getUser_bill_log_list() {
        return user_bill_log_list;
    }

    public void setUser_bill_log_list_total(int user_bill_log_list_total) {
        this.user_bill_log_list_total = user_bill_log_list_total;
    }

    public void setUser_bill_log_list(HashMap<String, List<UserBillsModel>> user_bill_log_list) {
        this.user_bill_log_list = user_bill_log_list;
    }
}
