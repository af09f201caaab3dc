/*
 * One album photo entry with its path and an integer type.
 */
package com.renrenex.android.chs.model;

public class BarPhotoModel {
    private String bar_photo;
    private int photo_type;

    public void setBar_photo(String bar_photo) {
        this.bar_photo = bar_photo;
    }

    public void setPhoto_type(int photo_type) {
        this.photo_type = photo_type;
    }

    public String getBar_photo() {
        // Paths containing the fixed marker are returned as is, and others get the media base URL
        // prepended; bar_photo must be non-null.
        if(bar_photo.contains("qiniucdn")){
            return bar_photo;
        }else {
            return "http://media.example:8385/"+bar_photo;
        }
    }

    public int getPhoto_type() {
        return photo_type;
    }
}
