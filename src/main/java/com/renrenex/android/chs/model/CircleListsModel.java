/*
 * Holds three groups of circle descriptions, official, recommended and normal, each a HashMap from
 * a string key to a list of CircleDescModel. The maps start empty rather than null, so reading one
 * before its setter runs gives an empty map.
 */
package com.renrenex.android.chs.model;

import java.util.HashMap;
import java.util.List;

public class CircleListsModel extends APIModel{
    /**
     * Each map starts as a new empty HashMap; a setter replaces the whole map by reference, and
     * passing null leaves that group null.
     */
    private HashMap<String, List<CircleDescModel>> circle_official_list = new HashMap<String, List<CircleDescModel>>();
    private HashMap<String, List<CircleDescModel>> circle_recommand_list = new HashMap<String, List<CircleDescModel>>();
    private HashMap<String, List<CircleDescModel>> circle_normal_list = new HashMap<String, List<CircleDescModel>>();

    public HashMap<String, List<CircleDescModel>> getCircle_normal_list() {
        return circle_normal_list;
    }

    public void setCircle_normal_list(HashMap<String, List<CircleDescModel>> circle_normal_list) {
        this.circle_normal_list = circle_normal_list;
    }

    public HashMap<String, List<CircleDescModel>> getCircle_recommand_list() {
        return circle_recommand_list;
    }

    public void setCircle_recommand_list(HashMap<String, List<CircleDescModel>> circle_recommand_list) {
        this.circle_recommand_list = circle_recommand_list;
    }

    public HashMap<String, List<CircleDescModel>> getCircle_official_list() {
        return circle_official_list;
    }

    public void setCircle_official_list(HashMap<String, List<CircleDescModel>> circle_official_list) {
        this.circle_official_list = circle_official_list;
    }
}
