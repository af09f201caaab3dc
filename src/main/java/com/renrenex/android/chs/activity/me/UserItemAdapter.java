/*
 * Binds the received-gift log rows shown by UserItemActivity. The adapter reads the list it is
 * given at construction by reference. The activity refills that list through getDataList and then
 * calls notifyDataSetChanged. Each row shows the sender's avatar and name, the item, a trimmed
 * creation date, and the quantity, charm and fortune totals.
 */
package com.renrenex.android.chs.activity.me;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.UserItemLogModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class UserItemAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference; getDataList returns this same object so it can be
     * refilled in place.
     */
    List<UserItemLogModel> userItemLogModel;
    private LayoutInflater inflater;
    /**
     * Overwritten on every getView call, so it only describes the row being bound in that call.
     */
    UserItemHolder holder = null;
    private Activity activity;
    /**
     * Scratch value rebuilt for each row; it carries nothing over between rows.
     */
    private String date = "";

    public UserItemAdapter(Activity context, List<UserItemLogModel> userItemLogModel) {
        activity = context;
        this.userItemLogModel = userItemLogModel;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return userItemLogModel.size();
    }

    @Override
    public Object getItem(int position) {
        return userItemLogModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<UserItemLogModel> getDataList() {
        return userItemLogModel;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and caches the child views only for a new row; recycled rows reuse the holder
        // in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.useritem_listview, parent, false);
            holder = new UserItemHolder();

            holder.img_user_avatar1 = (ImageView) convertView.findViewById(R.id.img_user_avatar1);
            holder.img_itemImage = (ImageView) convertView.findViewById(R.id.img_itemImage);
            holder.txt_nickName = (TextView) convertView.findViewById(R.id.txt_nickName);
            holder.txt_createDate = (TextView) convertView.findViewById(R.id.txt_createDate);
            holder.txt_itemName = (TextView) convertView.findViewById(R.id.txt_itemName);
            holder.txt_itemQuantity = (TextView) convertView.findViewById(R.id.txt_itemQuantity);
            holder.txt_itemCharm = (TextView) convertView.findViewById(R.id.txt_itemCharm);
            holder.txt_itemFortune = (TextView) convertView.findViewById(R.id.txt_itemFortune);

            convertView.setTag(holder);
        } else {
            holder = (UserItemHolder) convertView.getTag();
        }
        final UserItemLogModel userItemLog = userItemLogModel.get(position);
        // The size objects give the image loader a target size for decoding the avatar and the
        // item image.
        HSGlobal.getInstance().getImageLoader().displayImage(userItemLog.getUser_avatar(), holder.img_user_avatar1, new ImageSize(44, 44));
        HSGlobal.getInstance().getImageLoader().displayImage(userItemLog.getItem_image(), holder.img_itemImage, new ImageSize(48, 44));

        holder.txt_nickName.setText(userItemLog.getNick_name());
        holder.txt_itemName.setText(userItemLog.getItem_name());

        // The T and Z characters in the timestamp become spaces, and the last four characters are
        // then cut off.
        date = userItemLog.getCreate_date();
        date = date.replace("T", " ");
        date = date.replace("Z", " ");
        // The create date must be non-null and at least four characters long, or this step throws.
        date = date.substring(0, date.length() - 4);
        holder.txt_createDate.setText(date);

        // Quantity, charm and fortune are shown as labelled integers; charm and fortune always get
        // a plus sign.
        holder.txt_itemQuantity.setText("数量 " + Integer.toString(userItemLog.getItem_quantity()) + "个");
        holder.txt_itemCharm.setText("魅力值 +" + Integer.toString(userItemLog.getItem_charm_total()));
        holder.txt_itemFortune.setText("财富值 +" + Integer.toString(userItemLog.getItem_fortune_total()));

        return convertView;
    }

    class UserItemHolder {
        ImageView img_user_avatar1;
        ImageView img_itemImage;
        TextView txt_nickName;
        TextView txt_createDate;
        TextView txt_itemName;
        TextView txt_itemQuantity;
        TextView txt_itemCharm;
        TextView txt_itemFortune;
    }
}
