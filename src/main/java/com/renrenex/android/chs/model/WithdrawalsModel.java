/*
 * A plain mutable bean with a setter for every field. Values stay null or 0 until the form code
 * sets them, and nothing here checks or converts them.
 */
package com.renrenex.android.chs.model;

/**
 * Local holder for the form fields of sendUserTakeCashRequest; not a response.
 */
public class WithdrawalsModel {
    private String cash_password;
    private String alipay_account;
    private String alipay_name;
    /**
     * A whole number, passed on exactly as set. No unit or range is enforced here.
     */
    private int take_cash_amount;
    /**
     * A free-form string, stored and returned unchanged.
     */
    private String arrival;

    public String getCash_password() {
        return cash_password;
    }

    public void setCash_password(String cash_password) {
        this.cash_password = cash_password;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public String getAlipay_name() {
        return alipay_name;
    }

    public void setAlipay_name(String alipay_name) {
        this.alipay_name = alipay_name;
    }

    public int getTake_cash_amount() {
        return take_cash_amount;
    }

    public void setTake_cash_amount(int take_cash_amount) {
        this.take_cash_amount = take_cash_amount;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }
}
