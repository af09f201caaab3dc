package com.renrenex.android.chs.model;

/**
 * Same shape as TagsModel ({tag_list, total}) on the same endpoint.
 */
public class TagListModel extends TagsModel {
}
