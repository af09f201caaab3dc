/*
 * Binds gift models to grid cells that show the image, name, unit price, fortune and charm.
 * GiftActivity fills the list returned by getDataList and calls notifyDataSetChanged. getItem
 * hands the GiftModel back for the activity's click listener. getView looks up a cell's child
 * views on every call, whether the cell is new or recycled, and then binds the gift at that
 * position.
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
import com.renrenex.android.chs.model.GiftModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
    private Activity activity;
    List<GiftModel> gifts;
    private LayoutInflater inflater;
    GiftHolder holder = null;

    public GiftAdapter(Activity context, List<GiftModel> gifts) {
        activity = context;
        this.gifts = gifts;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    /**
     * Returns the live backing list, so the activity's clear and addAll directly change what
     * getCount and getView see.
     */
    public List<GiftModel> getDataList() {
        return gifts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grft_gridview_item, parent,
                    false);
            holder = new GiftHolder();
            holder.txt_item_image = (ImageView) convertView.findViewById(R.id.img_gift);
            holder.txt_item_name = (TextView) convertView.findViewById(R.id.txt_gift);
            holder.txt_item_price = (TextView) convertView.findViewById(R.id.txt_gift1);
            holder.txt_item_charm = (TextView) convertView.findViewById(R.id.txt_gift2);
            holder.txt_fortune = (TextView) convertView.findViewById(R.id.txt_gift3);
        } else {
            holder = new GiftHolder();
            holder.txt_item_image = (ImageView) convertView.findViewById(R.id.img_gift);
            holder.txt_item_name = (TextView) convertView.findViewById(R.id.txt_gift);
            holder.txt_item_price = (TextView) convertView.findViewById(R.id.txt_gift1);
            holder.txt_fortune = (TextView) convertView.findViewById(R.id.txt_gift3);
            holder.txt_item_charm = (TextView) convertView.findViewById(R.id.txt_gift2);
        }

        GiftModel gift = gifts.get(position);

        // The image goes through the shared HSGlobal image loader, using the options from
        // getOnlyOnDiskOptions.
        HSGlobal.getInstance().getImageLoader()
                .displayImage(gift.getItem_image(), holder.txt_item_image, HSGlobal.getInstance().getOnlyOnDiskOptions());
        holder.txt_item_name.setText(gift.getItem_name());
        // The price is labelled in 嗨秀币, while fortune and charm carry the "财富值+" and "魅力值+"
        // prefixes. For example, a charm of 3 reads "魅力值+3".
        holder.txt_item_price.setText(Integer.toString(gift.getItem_price()) + "嗨秀币");
        holder.txt_fortune.setText("财富值+" + Integer.toString(gift.getItem_fortune()));
        holder.txt_item_charm.setText("魅力值+" + Integer.toString(gift.getItem_charm()));

        return convertView;
    }

    class GiftHolder {
        ImageView txt_item_image;
        TextView txt_item_price;
        TextView txt_item_name;
        TextView txt_item_charm;
        TextView txt_fortune;
    }
}
