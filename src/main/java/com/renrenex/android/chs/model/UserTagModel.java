package com.renrenex.android.chs.model;

/**
 * Element of UserDetailsModel.user_tag_list. No member is read anywhere.
 */
public class UserTagModel {
}
