package com.renrenex.android.chs.model;

public class UserUploadPhotoModel extends APIModel{
    /**
     * The photo is returned exactly as stored. Unlike the avatar getters, no host prefix is added.
     */
    private String user_photo;

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }
}
