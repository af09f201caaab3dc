/*
 * One circle ad entry holding an id, title, description, link URL and image.
 */
package com.renrenex.android.chs.model;

/**
 * 圈子界面圈子广播内容
 */

public class CircleAdsListModel {
    private int circle_ad_id;
    private String ad_title;
    private String ad_description;
    private String ad_url;
    private String ad_image;

    public int getCircle_ad_id() {
        return circle_ad_id;
    }

    public String getAd_description() {
        return ad_description;
    }


    public String getAd_title() {
        return ad_title;
    }

    /**
     * Unlike the avatar and image getters in the other models, ad_image is returned exactly as
     * stored, with no base URL added, and a null value passes through.
     */
    public String getAd_image() {
        return ad_image;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setCircle_ad_id(int circle_ad_id) {
        this.circle_ad_id = circle_ad_id;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public void setAd_description(String ad_description) {
        this.ad_description = ad_description;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public void setAd_image(String ad_image) {
        this.ad_image = ad_image;
    }

}
