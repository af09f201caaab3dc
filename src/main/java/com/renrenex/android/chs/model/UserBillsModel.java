/*
 * Stores one bill log entry: ids, type, amount and its unit, the item's id, name, image and
 * totals, and the creation date. Most accessors pass values through unchanged; only getItem_image
 * changes what it returns.
 */
package com.renrenex.android.chs.model;

public class UserBillsModel {
    /**
     * user_bill_log_id;
     * user_id
     * bill_type
     * bill_amount
     * bill_amount_unit
     * item_id
     * item_name
     * item_image
     * item_hsmoney_total
     * item_charm_total
     * item_fortune_total
     * create_date
     */
    private int user_bill_log_id;
    private int user_id;
    private int bill_type;
    /**
     * A double, so an amount like 9.5 keeps its fraction. bill_amount_unit is a separate int and
     * is not applied to this value here.
     */
    private double bill_amount;
    private int bill_amount_unit;
    private int item_id;
    private String item_name;
    private String item_image;
    private int item_hsmoney_total;
    private int item_charm_total;
    /**
     * This total is a double while the hsmoney and charm totals are ints, so only this one can
     * hold a fraction.
     */
    private double item_fortune_total;
    /**
     * Kept as the String passed to setCreate_date, without parsing.
     */
    private String create_date;

    /**
     * Returns item_image unchanged when it contains the marker substring tested here; otherwise it
     * prepends the fixed base address, so a stored "x.png" comes back with that base in front.
     * item_image must be set first, because contains on null throws NullPointerException.
     */
    public String getItem_image() {
        if (item_image.contains("qiniucdn")) {
            return item_image;
        }else {
            return "http://app.example:8385/" + item_image;
        }
    }

    public int getUser_bill_log_id() {
        return user_bill_log_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getBill_type() {
        return bill_type;
    }

    public double getBill_amount() {
        return bill_amount;
    }

    public int getBill_amount_unit() {
        return bill_amount_unit;
    }

    public int getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public int getItem_hsmoney_total() {
        return item_hsmoney_total;
    }

    public int getItem_charm_total() {
        return item_charm_total;
    }

    public double getItem_fortune_total() {
        return item_fortune_total;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setUser_bill_log_id(int user_bill_log_id) {
        this.user_bill_log_id = user_bill_log_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setBill_type(int bill_type) {
        this.bill_type = bill_type;
    }

    public void setBill_amount(double bill_amount) {
        this.bill_amount = bill_amount;
    }

    public void setBill_amount_unit(int bill_amount_unit) {
        this.bill_amount_unit = bill_amount_unit;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    /**
     * Stores the raw value. The prefix is added only on read, so getItem_image can return a
     * different string from the one set here.
     */
    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }

    public void setItem_hsmoney_total(int item_hsmoney_total) {
        this.item_hsmoney_total = item_hsmoney_total;
    }

    public void setItem_charm_total(int item_charm_total) {
        this.item_charm_total = item_charm_total;
    }

    public void setItem_fortune_total(double item_fortune_total) {
        this.item_fortune_total = item_fortune_total;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
