/*
 * Carries four user lists from one response: users this user follows, users following this user,
 * friends and blocked users, each paired with its own total. Getters and setters store and return
 * values as given with no checks.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class UserGroupsModel extends APIModel {
    /**
     * Lists are held by reference and stay null until their setter is called.
     */
    private List<UserGroupModel> my_focus_list;
    /**
     * Each total is a separate field and is not computed from its list, so it can differ from the
     * size of the paired list; the model does not keep the two in step.
     */
    private int my_focus_total;
    private List<UserGroupModel> focus_me_list;
    private int focus_me_total;
    private List<UserGroupModel> my_friend_list;
    private int my_friend_total;
    private List<UserGroupModel> my_blocked_list;
    private int my_blocked_total;

    public List<UserGroupModel> getMy_focus_list() {
        return my_focus_list;
    }

    public void setMy_focus_list(List<UserGroupModel> my_focus_list) {
        this.my_focus_list = my_focus_list;
    }

    public int getMy_focus_total() {
        return my_focus_total;
    }

    public void setMy_focus_total(int my_focus_total) {
        this.my_focus_total = my_focus_total;
    }

    public List<UserGroupModel> getFocus_me_list() {
        return focus_me_list;
    }

    public void setFocus_me_list(List<UserGroupModel> focus_me_list) {
        this.focus_me_list = focus_me_list;
    }

    public int getFocus_me_total() {
        return focus_me_total;
    }

    public void setFocus_me_total(int focus_me_total) {
        this.focus_me_total = focus_me_total;
    }

    public List<UserGroupModel> getMy_friend_list() {
        return my_friend_list;
    }

    public void setMy_friend_list(List<UserGroupModel> my_friend_list) {
        this.my_friend_list = my_friend_list;
    }

    public int getMy_friend_total() {
        return my_friend_total;
    }

    public void setMy_friend_total(int my_friend_total) {
        this.my_friend_total = my_friend_total;
    }

    public List<UserGroupModel> getMy_blocked_list() {
        return my_blocked_list;
    }

    public void setMy_blocked_list(List<UserGroupModel> my_blocked_list) {
        this.my_blocked_list = my_blocked_list;
    }

    public int getMy_blocked_total() {
        return my_blocked_total;
    }

    public void setMy_blocked_total(int my_blocked_total) {
        this.my_blocked_total = my_blocked_total;
    }
}
