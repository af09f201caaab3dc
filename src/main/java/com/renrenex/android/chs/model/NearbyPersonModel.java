/*
 * A nearby user as returned by the server. Two getters reshape the stored values: the avatar gets
 * a host prefix, and fortune is cut to an int.
 */
package com.renrenex.android.chs.model;

public class NearbyPersonModel {
    private int user_id;
    private String nick_name;
    private String user_avatar;
    private String user_status;
    private String user_audio;
    private int user_distance;
    private int user_charm;
    private double user_fortune;
    private String check_in_bar;

    public int getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    /**
     * Same rule as BarAboutModel: a value containing "qiniucdn" is returned as it is, and any
     * other value gets the media host prepended.
     */
    public String getUser_avatar() {
        // Example: a stored "avatars/7.jpg" comes back as the media host prefix followed by
        // "avatars/7.jpg".
        if (user_avatar.contains("qiniucdn")) {
            return user_avatar;
        } else {
            return "http://media.example:8385/" + user_avatar;
        }
    }

    public String getUser_status() {
        return user_status;
    }

    public String getUser_audio() {
        return user_audio;
    }

    public int getUser_distance() {
        return user_distance;
    }

    public int getUser_charm() {
        return user_charm;
    }

    public int getUser_fortune() {
        // The cast truncates toward zero, so 12.9 gives 12 and -1.5 gives -1.
        return (int) user_fortune;
    }

    public String getCheck_in_bar() {
        return check_in_bar;
    }
}
