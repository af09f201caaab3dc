/*
 * Binds a list of user status models to rows that show each status name. Recycled rows are reused
 * through a holder stored in the view's tag. The activity owns refreshing: it edits the list
 * returned by getDataList and then calls notifyDataSetChanged.
 */
package com.renrenex.android.chs.activity.me;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.UserStatuModel;

import java.util.List;

public class ChooseUserStateAdapter extends BaseAdapter {
    private Activity activity;
    List<UserStatuModel> userStatus;
    private LayoutInflater inflater;
    UserStatusHolder holder = null;

    public ChooseUserStateAdapter(Activity context, List<UserStatuModel> userStatus) {
        activity = context;
        this.userStatus = userStatus;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return userStatus.size();
    }

    @Override
    public UserStatuModel getItem(int position) {
        // Returns the typed model, so the activity can read the status id and name without a cast.
        return userStatus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it change what getCount and
     * getView see.
     */
    public List<UserStatuModel> getDataList() {
        return userStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is passed in. Its holder is saved as the
        // tag, so later reuse skips the findViewById lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_status_item, parent, false);
            holder = new UserStatusHolder();
            holder.txt_user_status = (TextView) convertView.findViewById(R.id.txt_user_status);
            convertView.setTag(holder);
        } else {
            holder = (UserStatusHolder) convertView.getTag();
        }

        holder.txt_user_status.setText(userStatus.get(position).getUser_status_name());
        return convertView;
    }

    class UserStatusHolder {
        View layout;
        TextView txt_user_status;
    }
}
