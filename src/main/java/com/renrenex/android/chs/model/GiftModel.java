/*
 * One gift item: name, image, price, and the charm and fortune values it carries. Every field is
 * read-only.
 */
package com.renrenex.android.chs.model;

public class GiftModel {
    private int item_id;
    private String item_name;
    private String item_image;
    private int item_price;
    private int item_charm;
    private int item_fortune;

    public int getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_image() {
        return item_image;
    }

    public int getItem_price() {
        return item_price;
    }

    public int getItem_charm() {
        return item_charm;
    }

    public int getItem_fortune() {
        return item_fortune;
    }
}
