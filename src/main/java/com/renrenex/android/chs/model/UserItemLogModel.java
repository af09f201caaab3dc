/*
 * Holds one item log entry: the item's id, name, image and quantity, its charm and fortune values
 * with their totals, a creation date, a nick name and avatar, and an int log type. Unlike the
 * other models here it does not extend APIModel. Two getters, for the avatar and item image, build
 * a full image address from a stored path, and the rest return fields as set.
 */
package com.renrenex.android.chs.model;

public class UserItemLogModel {
    private int item_id;
    private String item_name;
    private String item_image;
    private int item_quantity;
    /**
     * Each per-item value has its own _total field; nothing here multiplies by item_quantity, so a
     * total is only whatever was set.
     */
    private int item_charm;
    private int item_charm_total;
    private int item_fortune;
    private int item_fortune_total;
    private String create_date;
    private String user_avatar;
    private String nick_name;
    private int log_type;

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }

    public void setItem_quantity(int item_quantity) {
        this.item_quantity = item_quantity;
    }

    public void setItem_charm(int item_charm) {
        this.item_charm = item_charm;
    }

    public void setItem_charm_total(int item_charm_total) {
        this.item_charm_total = item_charm_total;
    }

    public void setItem_fortune(int item_fortune) {
        this.item_fortune = item_fortune;
    }

    public void setItem_fortune_total(int item_fortune_total) {
        this.item_fortune_total = item_fortune_total;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setLog_type(int log_type) {
        this.log_type = log_type;
    }

    public int getItem_id() {
        return item_id;
    }

    public int getLog_type() {
        return log_type;
    }

    public String getUser_avatar() {
        // Passes a value containing the marker substring through unchanged and prefixes every
        // other value with the fixed image host; contains is called directly, so the field must be
        // set first.
        if (user_avatar.contains("qiniucdn")) {
            return user_avatar;
        } else {
            return "http://images.example:8385/" + user_avatar;
        }
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getItem_fortune() {
        return item_fortune;
    }

    public int getItem_fortune_total() {
        return item_fortune_total;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getItem_image() {
        // Same prefix rule as getUser_avatar, applied to the item image path.
        if (item_image.contains("qiniucdn")) {
            return item_image;
        } else {
            return "http://images.example:8385/" + item_image;
        }
    }

    public int getItem_quantity() {
        return item_quantity;
    }

    public int getItem_charm() {
        return item_charm;
    }

    public int getItem_charm_total() {
        return item_charm_total;
    }

    public String getItem_name() {
        return item_name;
    }
}
