/*
 * Lists condition headers as text rows and highlights one selected row. setSelectedItem only
 * stores a position. getView compares each row's position with it and paints the matching row
 * white and every other row with listviewbk. After the selection changes, the list has to redraw,
 * for example through notifyDataSetChanged, before the colours update.
 */
package com.renrenex.android.chs.activity.bar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenex.android.chs.R;

import java.util.List;

public class NearbyCondHeaderAdapter extends BaseAdapter {
    private Activity activity;

    List<String> nearbyCondList;
    UserStatusHolder holder = null;
    private LayoutInflater inflater;
    /**
     * -1 means no row is selected, because no list position can equal it.
     */
    private int selectedItemPosition = -1;
    public NearbyCondHeaderAdapter(Activity c, List<String> nearbyCondList) {
        activity = c;
        this.nearbyCondList = nearbyCondList;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return nearbyCondList.size();
    }

    @Override
    public String getItem(int position) {
        return nearbyCondList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<String> getDataList() {
        return nearbyCondList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater
                    .inflate(R.layout.nearby_cond_header_item, parent, false);
            holder = new UserStatusHolder();
            holder.txt_nearby_cond_header = (TextView) convertView
                    .findViewById(R.id.txt_nearby_cond_header);
            convertView.setTag(holder);
        } else {
            holder = (UserStatusHolder) convertView.getTag();
        }
        holder.txt_nearby_cond_header.setText(nearbyCondList.get(position));
        // The background is set in both branches so that a recycled row loses a highlight left
        // over from its previous position.
        if (position == this.selectedItemPosition) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.listviewbk);
        }
        return convertView;

    }

    /**
     * Only stores the position; it does not refresh any visible rows.
     */
    public void setSelectedItem(int position) {
        this.selectedItemPosition = position;
    }

    class UserStatusHolder {
        TextView txt_nearby_cond_header;

    }
}
