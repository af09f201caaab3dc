/*
 * Holds fortune and cash amounts as doubles, a cash password flag, and its own ok flag and
 * message. It does not extend APIModel.
 */
package com.renrenex.android.chs.model;

public class UserCashInfoModel {

    private double user_fortune;
    private double user_cash_amount;
    private boolean has_cash_password;
    private boolean ok;
    private String message;

    /**
     * The cast truncates toward zero, so 12.9 reads as 12 and -3.7 as -3. Setting a value and then
     * getting it loses the fraction.
     */
    public int getUser_fortune() {
        return (int)user_fortune;
    }

    public void setUser_fortune(double user_fortune) {
        this.user_fortune = user_fortune;
    }

    /**
     * Truncates the same way as getUser_fortune, so 7.99 comes back as 7.
     */
    public int getUser_cash_amount() {
        return (int)user_cash_amount;
    }

    public void setUser_cash_amount(double user_cash_amount) {
        this.user_cash_amount = user_cash_amount;
    }

    public boolean isHas_cash_password() {
        return has_cash_password;
    }

    public void setHas_cash_password(boolean has_cash_password) {
        this.has_cash_password = has_cash_password;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
