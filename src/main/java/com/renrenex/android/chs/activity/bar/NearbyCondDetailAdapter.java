/*
 * Lists nearby-condition entries as text rows, one per model, each showing that entry's display
 * name. Rows are reused through a holder stored in the view tag. getDataList returns the same list
 * the adapter reads, so changes made through it show after the adapter is notified.
 */
package com.renrenex.android.chs.activity.bar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.NearbyCondListModel;

import java.util.List;

public class NearbyCondDetailAdapter extends BaseAdapter {
    private Activity activity;

    List<NearbyCondListModel.NearbyCondModel> nearbyCondList;
    UserStatusHolder holder = null;
    private LayoutInflater inflater;
    public NearbyCondDetailAdapter(Activity c, List<NearbyCondListModel.NearbyCondModel> nearbyCondList) {
        activity = c;
        this.nearbyCondList = nearbyCondList;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        // One row per model, with no extra header or footer rows.
        return nearbyCondList.size();
    }

    @Override
    public NearbyCondListModel.NearbyCondModel getItem(int position) {
        return nearbyCondList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<NearbyCondListModel.NearbyCondModel> getDataList() {
        return nearbyCondList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled view is given. Otherwise the holder in the tag
        // gives the TextView back without another lookup.
        if (convertView == null) {
            convertView = this.inflater
                    .inflate(R.layout.nearby_cond_detail_item, parent, false);
            holder = new UserStatusHolder();
            holder.txt_nearby_cond_detail = (TextView) convertView
                    .findViewById(R.id.txt_nearby_cond_detail);
            convertView.setTag(holder);
        } else {
            holder = (UserStatusHolder) convertView.getTag();
        }
        // The text is set on every bind, so a recycled row never keeps the previous row's name.
        holder.txt_nearby_cond_detail.setText(nearbyCondList.get(position).getCondition_display_name());
        return convertView;

    }


    class UserStatusHolder {
        TextView txt_nearby_cond_detail;

    }
}
