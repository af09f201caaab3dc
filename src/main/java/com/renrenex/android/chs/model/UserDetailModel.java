/*
 * Stores a sending user's id and avatar, plus a photo's type, address and album id. Only the
 * avatar getter changes its value.
 */
package com.renrenex.android.chs.model;

public class UserDetailModel{

    private int from_user_id;
    private String from_user_avatar;
    private int photo_type;
    private String user_photo;
    private int user_photo_album_id;

    public int getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(int from_user_id) {
        this.from_user_id = from_user_id;
    }

    /**
     * Returns the avatar unchanged when it contains the marker substring tested here; otherwise it
     * prepends the fixed base address. from_user_avatar must be non-null, or contains throws
     * NullPointerException.
     */
    public String getFrom_user_avatar() {
        if (from_user_avatar.contains("qiniucdn")) {
            return from_user_avatar;
        }else {
            return "http://app.example:8385/" + from_user_avatar;
        }
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public int getPhoto_type() {
        return photo_type;
    }

    public void setPhoto_type(int photo_type) {
        this.photo_type = photo_type;
    }

    /**
     * Returns user_photo exactly as stored, with no base address added, unlike
     * PhotoModel.getUser_photo.
     */
    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public int getUser_photo_album_id() {
        return user_photo_album_id;
    }

    public void setUser_photo_album_id(int user_photo_album_id) {
        this.user_photo_album_id = user_photo_album_id;
    }
}
