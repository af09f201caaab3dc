/*
 * Holds one user's profile: the id, hs_no, nick name, sex, avatar, charm, fortune, invite code and
 * user_hsmoney_total. Two getters change their fields on the way out. The avatar getter builds a
 * full address from a stored path, and the fortune getter narrows the stored double to an int.
 */
package com.renrenex.android.chs.model;

public class MeInfoModel extends APIModel {

    private int user_id;
    private String hs_no;
    private String nick_name;
    private String user_sex;
    private String user_avatar;
    private int user_charm;
    private double user_fortune;
    private String user_invite_code;
    private int user_hsmoney_total;

    public int getUser_id() {
        return user_id;
    }

    public String getHs_no() {
        return hs_no;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_sex() {
        return user_sex;
    }

    /**
     * Null stays null. A value containing the marker substring is returned as is; any other value
     * gets the fixed server base in front, so "u/7.jpg" becomes base + "u/7.jpg".
     */
    public String getUser_avatar() {
        return user_avatar == null ? null : (user_avatar.contains("qiniucdn") ? user_avatar : "http://app.service.example:8385/" + user_avatar);
    }

    public int getUser_charm() {
        return user_charm;
    }

    /**
     * The cast drops any fraction toward zero, so a stored 12.9 returns 12 and -3.7 returns -3. By
     * Java's narrowing rules, values beyond the int range come back as Integer.MAX_VALUE or
     * Integer.MIN_VALUE, and NaN comes back as 0.
     */
    public int getUser_fortune() {
        return (int)user_fortune;
    }

    public void setUser_charm(int user_charm) {
        this.user_charm = user_charm;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public void setHs_no(String hs_no) {
        this.hs_no = hs_no;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    /**
     * The setter keeps the full double and only getUser_fortune narrows it, so the fraction stays
     * stored and is dropped on each read.
     */
    public void setUser_fortune(double user_fortune) {
        this.user_fortune = user_fortune;
    }

    public String getUser_invite_code() {
        return user_invite_code;
    }

    public void setUser_invite_code(String user_invite_code) {
        this.user_invite_code = user_invite_code;
    }

    public int getUser_hsmoney_total() {
        return user_hsmoney_total;
    }

    public void setUser_hsmoney_total(int user_hsmoney_total) {
        this.user_hsmoney_total = user_hsmoney_total;
    }
}
