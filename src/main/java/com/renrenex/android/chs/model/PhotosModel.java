/*
 * A response with a user's photo album list and a total count, alongside the APIModel envelope.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class PhotosModel extends APIModel {

    private List<PhotoModel> user_photo_album;
    private int total;

    public List<PhotoModel> getUser_photo_album() {
        return user_photo_album;
    }

    public int getTotal() {
        return total;
    }
}
