/*
 * Pairs a list of NearbyPersonModel entries with an int total, on top of APIModel.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class NearbyPersonsModel extends APIModel {

    private List<NearbyPersonModel> nearby_person_list;

    /**
     * Stored apart from the list, so it need not equal the list's size; it reads 0 until set.
     */
    private int total;

    public List<NearbyPersonModel> getNearby_person_list() {
        return nearby_person_list;
    }

    public void setNearby_person_list(List<NearbyPersonModel> nearby_person_list) {
        this.nearby_person_list = nearby_person_list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
