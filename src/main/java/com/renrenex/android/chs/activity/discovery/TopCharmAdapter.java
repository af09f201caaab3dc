/*
 * Binds ranking entries to list rows: each row shows the 1-based rank, the nickname, a round
 * avatar and the value with thousands separators. The first three positions get their own colors
 * (font21, font22, font23) for the background and the value text, and all later rows use font24
 * and font20. Rows are recycled through a TopCharmHolder stored as the view tag. The adapter keeps
 * the list passed to its constructor and exposes it through getDataList, so the owner can change
 * it and call notifyDataSetChanged.
 */
package com.renrenex.android.chs.activity.discovery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.TopsModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.text.DecimalFormat;
import java.util.List;

public class TopCharmAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    TopCharmHolder holder = null;
    private Activity activity;
    List<TopsModel> topCharm;
    private LayoutInflater inflater;

    public TopCharmAdapter(Activity c,List<TopsModel> topCharm) {
        activity = c;
        // Stores the caller's list itself, so edits made through getDataList change what the
        // adapter shows.
        this.topCharm = topCharm;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return topCharm.size();
    }

    @Override
    public Object getItem(int position) {
        return topCharm.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs follow the row order rather than the entries.
        return position;
    }

    public List<TopsModel> getDataList() {
        return topCharm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Passes parent with attachToRoot false, so the row's layout parameters apply without
            // adding the row here.
            convertView = inflater.inflate(R.layout.top_listvew_item, parent, false);
            holder = new TopCharmHolder();

            holder.img_background =(ImageView) convertView.findViewById(R.id.img_background);
            holder.txt_topNo=(TextView) convertView.findViewById(R.id.txt_topNo);
            holder.img_head =(ImageView) convertView.findViewById(R.id.img_head);
            holder.txt_name =(TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_value =(TextView) convertView.findViewById(R.id.txt_value);

            // Caches the looked-up child views on the row so that recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (TopCharmHolder) convertView.getTag();
        }

        TopsModel topsModel = topCharm.get(position);
        
        // Every branch sets both colors, because a recycled row would otherwise keep the colors of
        // the rank it last showed.
        if (position == 0){
            holder.img_background.setBackgroundColor(convertView.getResources().getColor(R.color.font21));
            holder.txt_value.setTextColor(convertView.getResources().getColor(R.color.font21));

            HSGlobal.getInstance().getImageLoader().displayImage(topsModel.getUser_avatar(), holder.img_head, HSGlobal.getInstance().getRoundImageOptions());

        }else if (position == 1){
            holder.img_background.setBackgroundColor(convertView.getResources().getColor(R.color.font22));
            holder.txt_value.setTextColor(convertView.getResources().getColor(R.color.font22));

            HSGlobal.getInstance().getImageLoader().displayImage(topsModel.getUser_avatar(), holder.img_head, HSGlobal.getInstance().getRoundImageOptions());
        }else if (position == 2){
            holder.img_background.setBackgroundColor(convertView.getResources().getColor(R.color.font23));
            holder.txt_value.setTextColor(convertView.getResources().getColor(R.color.font23));

            HSGlobal.getInstance().getImageLoader().displayImage(topsModel.getUser_avatar(), holder.img_head, HSGlobal.getInstance().getRoundImageOptions());
        }else{
            HSGlobal.getInstance().getImageLoader().displayImage(topsModel.getUser_avatar(), holder.img_head, HSGlobal.getInstance().getRoundImageOptions());
            holder.img_background.setBackgroundColor(convertView.getResources().getColor(R.color.font24));
            holder.txt_value.setTextColor(convertView.getResources().getColor(R.color.font20));
        }
        // Ranks are 1-based: position 0 shows "1".
        holder.txt_topNo.setText(Integer.toString(position+1));
        holder.txt_name.setText(topsModel.getNick_name());
        // The int value goes through the formatter, so 1234567 is shown as "1,234,567".
        holder.txt_value.setText(TopCharmAdapter.fmtMicrometer(Integer.toString(topsModel.getValue())));

        return convertView;
    }

    /**
     * Keeps up to two decimal places and adds grouping: "1234.5" uses one decimal and gives
     * "1,234.5", and "1234.567" uses two and gives "1,234.57". Text that does not parse is
     * formatted as 0, giving "0". A leading "." fails the indexOf check and uses the integer
     * pattern, so ".5" gives "0" under the default half-even rounding.
     */
    public static String fmtMicrometer(String text) {
        DecimalFormat df = null;
        if (text.indexOf(".") > 0) {
            if (text.length() - text.indexOf(".") - 1 == 0) {
                df = new DecimalFormat("###,##0.");
            } else if (text.length() - text.indexOf(".") - 1 == 1) {
                df = new DecimalFormat("###,##0.0");
            } else {
                df = new DecimalFormat("###,##0.00");
            }
        } else {
            df = new DecimalFormat("###,##0");
        }
        double number = 0.0;
        try {
            number = Double.parseDouble(text);
        } catch (Exception e) {
        }
        return df.format(number);
    }
    /**
     * Holds one row's child views and is stored as the row's tag.
     */
    class TopCharmHolder {
        ImageView img_background;
        TextView txt_topNo;
        ImageView img_head;
        TextView txt_name;
        TextView  txt_value;

    }
}
