/*
 * Sent-gift list adapter that only forwards its activity and log list to UserItemAdapter, so its
 * rows render exactly like the received list's rows.
 */
package com.renrenex.android.chs.activity.me;

import android.app.Activity;

import com.renrenex.android.chs.model.UserItemLogModel;

import java.util.List;

/**
 * 送出的礼物：行与收到的礼物相同（对方的头像和昵称、礼物、数量、魅力值、财富值），
 * 所以沿用 UserItemAdapter
 */
public class UserItemOutAdapter extends UserItemAdapter {

    public UserItemOutAdapter(Activity context, List<UserItemLogModel> userItemLogModel) {
        super(context, userItemLogModel);
    }
}
