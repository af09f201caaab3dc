package com.renrenex.android.chs.model;

/**
 * 检举用户请求
 */
public class AccusationUserModel extends APIModel {
}
