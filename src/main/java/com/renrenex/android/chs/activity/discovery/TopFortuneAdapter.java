/*
 * Binds a ranked list of fortune entries to list rows, one row per TopFortunesModel in the
 * supplied list. The list index is the rank: getView shows position + 1 as the rank number and
 * gives the first three rows their own background and value colours. All other rows share one
 * colour pair. Each row shows the user's avatar through the shared image loader with round image
 * options, the nickname, and the value as a whole number with thousands grouping via
 * fmtMicrometer.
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
import com.renrenex.android.chs.model.TopFortunesModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.text.DecimalFormat;
import java.util.List;

public class TopFortuneAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Reassigned on every getView call to the holder of the row being bound, so it carries no
     * state from one row to the next.
     */
    TopCharmHolder holder = null;
    private Activity activity;

    List<TopFortunesModel> topFortune;


    /**
     * The list is stored without copying, so getDataList returns this same list and edits to it
     * show after notifyDataSetChanged.
     */
    public TopFortuneAdapter(Activity activity, List<TopFortunesModel> topFortune) {
        this.activity = activity;
        this.topFortune = topFortune;

        inflater = LayoutInflater.from(this.activity);
    }


    @Override
    public int getCount() {
        return topFortune.size();
    }


    @Override
    public Object getItem(int position) {
        return topFortune.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow list order rather than the entries themselves.
        return position;
    }

    public List<TopFortunesModel> getDataList() {
        return topFortune;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are inflated and their views looked up only when no recycled view is offered; the
        // holder kept in the tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.top_listvew_item, parent, false);
            holder = new TopCharmHolder();

            holder.img_background = (ImageView)convertView.findViewById(R.id.img_background);
            holder.txt_topNo = (TextView) convertView.findViewById(R.id.txt_topNo);
            holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_value = (TextView) convertView.findViewById(R.id.txt_value);

            convertView.setTag(holder);
        }else{
            holder = (TopCharmHolder) convertView.getTag();
        }

        TopFortunesModel topsModel = topFortune.get(position);

        // Rank colours are reset on every bind, so a recycled view never keeps the colour of the
        // rank it showed before.
        if (position == 0) {
            holder.img_background.setBackgroundColor(convertView.getResources().getColor(R.color.font21));
            holder.txt_value.setTextColor(convertView.getResources().getColor(R.color.font21));

            HSGlobal.getInstance().getImageLoader().displayImage(topsModel.getUser_avatar(), holder.img_head,
                    HSGlobal.getInstance().getRoundImageOptions());
        }else if(position == 1){

            holder.img_background.setBackgroundColor(convertView.getResources().getColor(R.color.font22));
            holder.txt_value.setTextColor(convertView.getResources().getColor(R.color.font22));

            HSGlobal.getInstance().getImageLoader().displayImage(topsModel.getUser_avatar(), holder.img_head,
                    HSGlobal.getInstance().getRoundImageOptions());
        }else if(position == 2){

            holder.img_background.setBackgroundColor(convertView.getResources().getColor(R.color.font23));
            holder.txt_value.setTextColor(convertView.getResources().getColor(R.color.font23));

            HSGlobal.getInstance().getImageLoader().displayImage(topsModel.getUser_avatar(), holder.img_head,
                    HSGlobal.getInstance().getRoundImageOptions());
        }else{
            HSGlobal.getInstance().getImageLoader().displayImage(topsModel.getUser_avatar(), holder.img_head,
                    HSGlobal.getInstance().getRoundImageOptions());

            holder.img_background.setBackgroundColor(convertView.getResources().getColor(R.color.font24));
            // Rows below the top three use one colour resource for the background and a different
            // one for the value text.
            holder.txt_value.setTextColor(convertView.getResources().getColor(R.color.font20));
        }

        // Ranks are 1-based, so position 0 shows "1".
        holder.txt_topNo.setText(Integer.toString(position + 1));
        holder.txt_name.setText(topsModel.getNick_name());
        // The cast drops any fraction before formatting, so a value of 12345.67 becomes "12345"
        // and is shown as "12,345".
        holder.txt_value.setText(fmtMicrometer(Integer.toString((int) topsModel.getValue())));

        return convertView;
    }


    /**
     * Picks a grouping pattern that keeps as many decimals as the text has after its first dot, up
     * to two, then formats the parsed number. For "1234.5", 6 - 4 - 1 = 1 digit follows the dot,
     * so "###,##0.0" gives "1,234.5". With three or more decimals the result is rounded to two
     * places.
     */
    public static String fmtMicrometer(String text)
    {
        DecimalFormat df = null;
        // indexOf must be above 0, so text with no dot, or with the dot as its first character,
        // gets the whole-number pattern.
        if(text.indexOf(".") > 0)
        {
            if(text.length() - text.indexOf(".")-1 == 0)
            {
                df = new DecimalFormat("###,##0.");
            }else if(text.length() - text.indexOf(".")-1 == 1)
            {
                df = new DecimalFormat("###,##0.0");
            }
            else
            {
                df = new DecimalFormat("###,##0.00");
            }
        }else
        {
            df = new DecimalFormat("###,##0");
        }
        double number = 0.0;
        // Any text that fails to parse is formatted as 0, giving "0" rather than an exception.
        try
        {
            number = Double.parseDouble(text);
        } catch (Exception e)
        {
            number = 0.0;
        }
        return df.format(number);
    }


    /**
     * Caches one row's views so a recycled row is bound without looking them up again.
     */
    class TopCharmHolder{
        ImageView img_background;

        TextView txt_topNo;
        ImageView img_head;
        TextView txt_name;
        TextView txt_value;
    }

}
