/*
 * Stores one photo's address, album id and type. The address getter turns a stored relative path
 * into a full address.
 */
package com.renrenex.android.chs.model;

public class PhotoModel {

    private String user_photo;
    private int user_photo_album_id;

    private int photo_type;

    public int getUser_photo_album_id() {
        return user_photo_album_id;
    }

    public void setUser_photo_album_id(int user_photo_album_id) {
        this.user_photo_album_id = user_photo_album_id;
    }

    public int getPhoto_type() {
        return photo_type;
    }

    public void setPhoto_type(int photo_type) {
        this.photo_type = photo_type;
    }

    /**
     * Returns the field unchanged when it contains the marker substring tested here; otherwise it
     * puts the fixed base address in front, so "a/b.jpg" comes back with that base prepended. The
     * field must be set first, because contains on null throws NullPointerException.
     */
    public String getUser_photo() {
        if (user_photo.contains("qiniucdn")) {
            return user_photo;
        }else {
            return "http://app.example:8385/" + user_photo;
        }
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }
}
