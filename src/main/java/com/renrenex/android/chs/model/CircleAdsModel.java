/*
 * Response wrapping the CircleAdsListModel list and a total count that is kept separate from the
 * list's size.
 */
package com.renrenex.android.chs.model;

import java.util.List;

/**
 * 圈子界面广播
 */

public class CircleAdsModel extends APIModel {
    private int total;
    private List<CircleAdsListModel> circle_ad_list;

    public List<CircleAdsListModel> getCircle_ad_list() {
        return circle_ad_list;
    }

    public int getTotal() {
        return total;
    }

    public void setCircle_ad_list(List<CircleAdsListModel> circle_ad_list) {
        this.circle_ad_list = circle_ad_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
