/*
 * Shows each UserDetailModel as a grid cell holding the avatar from getFrom_user_avatar, loaded by
 * the shared image loader. getDataList returns the backing list itself, so callers change it and
 * then call notifyDataSetChanged.
 */
package com.renrenex.android.chs.activity.nearby;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.UserDetailModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class PersonalDetailedAdapter extends BaseAdapter {
    List<UserDetailModel> userDetails;
    PersonalHolder holder = null;
    private Activity activity;
    private LayoutInflater inflater;

    public PersonalDetailedAdapter(Activity context, List<UserDetailModel> userDetails) {
        activity = context;
        this.userDetails = userDetails;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public Object getItem(int position) {
        return userDetails.get(position);
    }

    public List<UserDetailModel> getDataList() {
        return this.userDetails;
    }

    @Override
    public int getCount() {
        return userDetails.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the first inflation looks up the image view; recycled cells reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.personal_detailed_gridview, parent, false);
            holder = new PersonalHolder();
            holder.img_fromUserAvatar = (ImageView) convertView.findViewById(R.id.img_personal1);

            convertView.setTag(holder);
        } else {
            holder = (PersonalHolder) convertView.getTag();
        }
        UserDetailModel userDetail = userDetails.get(position);
        // The loader is handed the recycled ImageView, so each bind sets the image for the cell's
        // current position.
        HSGlobal.getInstance().getImageLoader().displayImage(userDetail.getFrom_user_avatar(), holder.img_fromUserAvatar);
        return convertView;

    }

    class PersonalHolder {
        ImageView img_fromUserAvatar;

    }
}
