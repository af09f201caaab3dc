/*
 * One search result with id, name, source and avatar.
 */
package com.renrenex.android.chs.model;

public class CombineSearchModel {
    private int id;
    private String name;
    /**
     * Starts as "" so getFrom() is not null when the key is absent.
     */
    private String from = "";
    private String avatar;

    public CombineSearchModel() {
    }

    /**
     * Sets only the name, so id stays 0 and avatar stays null, while from keeps its empty default.
     */
    public CombineSearchModel(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFrom() {
        return from;
    }

    public String getAvatar() {
        return avatar;
    }
}
