/*
 * Minimal user record whose avatar getter expands relative paths into full URLs.
 */
package com.renrenex.android.chs.model;

/**
 * 圈子详情界面优质圈子用户头像信息
 */

public class CircleDetailModel {
    private int    user_id;
    private String user_avatar;

    /**
     * Returns paths with the fixed marker unchanged and prefixes all others with the media base
     * URL; user_avatar must be non-null.
     */
    public String getUser_avatar() {
        if (user_avatar.contains("qiniucdn")) {
            return user_avatar;
        } else {
            return "http://media.example:8385/" + user_avatar;
        }
    }


    public int getUser_id() {
        return user_id;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

}
