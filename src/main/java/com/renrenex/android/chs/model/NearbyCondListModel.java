/*
 * Holds a list whose entries are maps from String keys to lists of NearbyCondModel, alongside
 * whatever APIModel carries. The nested class stores one entry's type, display name and value as
 * plain fields.
 */
package com.renrenex.android.chs.model;

import java.util.HashMap;
import java.util.List;

public class NearbyCondListModel extends APIModel{
    /**
     * Each list element is a separate HashMap, so the same key may appear in several elements. The
     * field stays null until the setter runs.
     */
    private List<HashMap<String, List<NearbyCondModel>>> nearby_cond_list;

    public List<HashMap<String, List<NearbyCondModel>>> getNearby_cond_list() {
        return nearby_cond_list;
    }

    public void setNearby_cond_list(List<HashMap<String, List<NearbyCondModel>>> nearby_cond_list) {
        this.nearby_cond_list = nearby_cond_list;
    }


    /**
     * This is an inner class, not a static one, so each instance needs an enclosing
     * NearbyCondListModel instance when it is created with new.
     */
    public class NearbyCondModel{

        private int condition_type;
        private String condition_display_name;
        private int condition_value;

        public int getCondition_type() {
            return condition_type;
        }

        public void setCondition_type(int condition_type) {
            this.condition_type = condition_type;
        }

        public String getCondition_display_name() {
            return condition_display_name;
        }

        public void setCondition_display_name(String condition_display_name) {
            this.condition_display_name = condition_display_name;
        }

        public int getCondition_value() {
            return condition_value;
        }

        public void setCondition_value(int conditon_value) {
            this.condition_value = conditon_value;
        }
    }
}
