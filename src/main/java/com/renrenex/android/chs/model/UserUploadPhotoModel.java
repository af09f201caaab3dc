package com.renrenex.android.chs.model;

public class UserUploadPhotoModel extends APIModel{
    /**
     * The photo is returned exactly as stored. Unlike the avatar getters, no host prefix is added.
     */
    private String user_photo;
    /**
     * Album id of an uploaded album photo, so it can be opened and deleted before the album reloads.
     */
    private int user_photo_album_id;

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public int getUser_photo_album_id() {
        return user_photo_album_id;
    }
}
