/*
 * Holds a user's summary on top of APIModel: id, nick name, hs_no, sex, avatar, fortune, charm,
 * invite code, hsmoney total and a cash-center flag. Each has a plain getter and setter.
 */
package com.renrenex.android.chs.model;

public class UserBriefInfoModel extends APIModel{
    private int user_id;
    private String nick_name;
    private String hs_no;
    /**
     * A String, so the setter stores any text without checking it against a fixed set of values.
     */
    private String user_sex;
    /**
     * Returned as stored. Unlike the avatar getter in UserDetailModel, this one adds no base
     * address.
     */
    private String user_avatar;
    /**
     * A double here, and getUser_fortune returns the full value. UserCashInfoModel's
     * getUser_fortune, by contrast, truncates to an int.
     */
    private double user_fortune;
    private int user_charm;
    private String user_invite_code;
    private int user_hsmoney_total;
    /**
     * Defaults to false until setEnable_cash_center runs, and is read through
     * isEnable_cash_center.
     */
    private boolean enable_cash_center;

    public int getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public String getHs_no() {
        return hs_no;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public int getUser_charm() {
        return user_charm;
    }

    public double getUser_fortune() {
        return user_fortune;
    }

    public String getUser_invite_code() {
        return user_invite_code;
    }

    public boolean isEnable_cash_center() {
        return enable_cash_center;
    }

    public int getUser_hsmoney_total() {
        return user_hsmoney_total;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setHs_no(String hs_no) {
        this.hs_no = hs_no;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_fortune(double user_fortune) {
        this.user_fortune = user_fortune;
    }

    public void setUser_charm(int user_charm) {
        this.user_charm = user_charm;
    }

    public void setUser_invite_code(String user_invite_code) {
        this.user_invite_code = user_invite_code;
    }

    public void setUser_hsmoney_total(int user_hsmoney_total) {
        this.user_hsmoney_total = user_hsmoney_total;
    }

    public void setEnable_cash_center(boolean enable_cash_center) {
        this.enable_cash_center = enable_cash_center;
    }
}
