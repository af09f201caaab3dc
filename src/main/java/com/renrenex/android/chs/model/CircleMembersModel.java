/*
 * Wraps the list of CircleMemberModel entries; the list stays null until setCircle_member_list is
 * called.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class CircleMembersModel extends APIModel{
    private List<CircleMemberModel> circle_member_list;

    public List<CircleMemberModel> getCircle_member_list() {
        return circle_member_list;
    }

    public void setCircle_member_list(List<CircleMemberModel> circle_member_list) {
        this.circle_member_list = circle_member_list;
    }
}
