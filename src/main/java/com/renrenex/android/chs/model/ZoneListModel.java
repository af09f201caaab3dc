/*
 * A response with a list of zones, each a zone id and name.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class ZoneListModel extends APIModel {
    private List<ZoneModel> zone_list;

    public List<ZoneModel> getZone_list() {
        return zone_list;
    }


    /**
     * A non-static inner class, so every ZoneModel instance is tied to an enclosing ZoneListModel.
     */
    public class ZoneModel {

        private int zone_id;
        private String zone_name;

        public int getZone_id() {
            return zone_id;
        }

        public String getZone_name() {
            return zone_name;
        }
    }
}
