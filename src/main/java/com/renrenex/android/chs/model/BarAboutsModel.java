/*
 * A response carrying a list of BarAboutModel rows and a total. The total is stored apart from the
 * list, so the two counts are not tied together.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class BarAboutsModel extends APIModel {

    private List<BarAboutModel> nearby_person_list;
    private int total;

    public List<BarAboutModel> getNearby_person_list() {
        return nearby_person_list;
    }

    public int getTotal() {
        return total;
    }
}
