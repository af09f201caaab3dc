/*
 * Describes one charge item: its id, the charge_item_hsmoney and charge_item_rmb amounts, a
 * product id string and a name. It does not extend APIModel and serves as the element type of
 * HsMoneyModel's charge item list.
 */
package com.renrenex.android.chs.model;

public class HsMoneysModel {
    private int charge_item_id;
    private int charge_item_hsmoney;
    private String apple_product_id;
    /**
     * Both amounts are ints, so they hold whole numbers only; the code does not relate one amount
     * to the other.
     */
    private int charge_item_rmb;

    public void setApple_product_id(String apple_product_id) {
        this.apple_product_id = apple_product_id;
    }

    public void setCharge_item_rmb(int charge_item_rmb) {
        this.charge_item_rmb = charge_item_rmb;
    }

    public void setCharge_item_hsmoney(int charge_item_hsmoney) {
        this.charge_item_hsmoney = charge_item_hsmoney;
    }

    public void setCharge_item_id(int charge_item_id) {
        this.charge_item_id = charge_item_id;
    }

    public void setCharge_item_name(String charge_item_name) {
        this.charge_item_name = charge_item_name;
    }

    /**
     * charge_item_name is declared after its setter; the order of fields in the class does not
     * affect the accessors.
     */
    private String charge_item_name;

    public int getCharge_item_id() {
        return charge_item_id;
    }

    public String getApple_product_id() {
        return apple_product_id;
    }

    public int getCharge_item_hsmoney() {
        return charge_item_hsmoney;
    }

    public int getCharge_item_rmb() {
        return charge_item_rmb;
    }

    public String getCharge_item_name() {
        return charge_item_name;
    }

}
