package com.renrenex.android.chs.activity.chat;

/**
 * Named only as the type of an unused field of ChatRoomActivity.
 */
public class ViewPagerAdapter {
}
