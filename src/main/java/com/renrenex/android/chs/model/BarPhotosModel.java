/*
 * Photo album response with the BarPhotoModel list, a total count and whether video upload is
 * allowed.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class BarPhotosModel extends APIModel{
    private boolean can_upload_video;
    /**
     * total is set independently of bar_photo_album, so it need not equal the list's size.
     */
    private int total;
    private List<BarPhotoModel> bar_photo_album;

    public void setBar_photo_album(List<BarPhotoModel> bar_photo_album) {
        this.bar_photo_album = bar_photo_album;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCan_upload_video(boolean can_upload_video) {
        this.can_upload_video = can_upload_video;
    }

    public List<BarPhotoModel> getBar_photo_album() {
        return bar_photo_album;
    }

    public boolean isCan_upload_video() {
        return can_upload_video;
    }

    public int getTotal() {
        return total;
    }
}
