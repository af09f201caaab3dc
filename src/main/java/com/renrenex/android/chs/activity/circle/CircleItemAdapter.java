/*
 * Groups circles under sticky headers for a list view. setData flattens the official, recommended
 * and normal groups of a CircleListsModel into one row list and numbers each group's header in the
 * order it is added. itemInHeadMap maps each row to its header number, headMap maps each header
 * number to its key string, and headStateMap maps it to a state that starts at 0. getView draws
 * one circle row, while getHeaderId and getHeaderView resolve a row's header through
 * itemInHeadMap, so rows that share a number sit under one header. toggleHeader flips a header's
 * state and redraws so its arrow changes, and until setData runs the list has no rows.
 */
package com.renrenex.android.chs.activity.circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.CircleDescModel;
import com.renrenex.android.chs.model.CircleListsModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CircleItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Flat list of every circle row, in the order setData appends the groups; the positions given
     * to getView and the header methods index into it.
     */
    private List<CircleDescModel> circleDescModelList = new ArrayList<CircleDescModel>();
    private CircleListsModel circleListsModel;
    /**
     * Row position to header number. A header whose group has no circles gets no rows here but
     * still has entries in headMap and headStateMap.
     */
    private HashMap<Integer, Integer> itemInHeadMap = new HashMap<Integer, Integer>();
    /**
     * Header number to the group's key; getHeaderView splits it on "/" into name, subtitle and
     * distance parts.
     */
    private HashMap<Integer, String> headMap = new HashMap<Integer, String>();
    /**
     * Header number to state: 0 when setData writes it, then flipped between 0 and 1 by
     * toggleHeader. getHeaderView shows btn_jiantou for values above 0 and btn_jiantou_down
     * otherwise.
     */
    private HashMap<Integer, Integer> headStateMap = new HashMap<Integer, Integer>();

    /**
     * Shared by all getView calls; each call reassigns it from a new or recycled row before using
     * it.
     */
    CircleHolder holder = null;

    public CircleItemAdapter(Activity context) {
        activity = context;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return circleDescModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return circleDescModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the circle id, not the position, as the row id.
        return circleDescModelList.get(position).getCircle_id();
    }

    /**
     * Rebuilds the rows from the three group maps. Only circleDescModelList is cleared here; the
     * header maps are overwritten key by key starting from 0.
     */
    public void setData(CircleListsModel circles) {
        circleListsModel = circles;
        circleDescModelList.clear();
        // circleHeadCount is the next header number, and circleStartCount up to circleEndCount is
        // the row range of the current group. For example, an official group of 2 circles followed
        // by a recommended group of 3 gives rows 0-1 header 0 and rows 2-4 header 1, with
        // circleEndCount going to 2 and then to 5.
        int circleHeadCount = 0;
        int circleStartCount = 0;
        int circleEndCount = 0;

        // Official groups come first, in the key order of the map that is returned.
        Iterator<String> keyIterator = circleListsModel.getCircle_official_list().keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            circleEndCount += circleListsModel.getCircle_official_list().get(key).size();
            // circleStartCount is never reset, so it carries on from the previous group's end and
            // every row index gets exactly one header.
            for (; circleStartCount < circleEndCount; circleStartCount++) {
                itemInHeadMap.put(circleStartCount, circleHeadCount);
            }
            headMap.put(circleHeadCount, key);
            headStateMap.put(circleHeadCount, 0);
            circleDescModelList.addAll(circleListsModel.getCircle_official_list().get(key));
            circleHeadCount++;
        }

        // Recommended groups follow and continue the same row and header numbering.
        keyIterator = circleListsModel.getCircle_recommand_list().keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            circleEndCount += circleListsModel.getCircle_recommand_list().get(key).size();
            for (; circleStartCount < circleEndCount; circleStartCount++) {
                itemInHeadMap.put(circleStartCount, circleHeadCount);
            }
            headMap.put(circleHeadCount, key);
            headStateMap.put(circleHeadCount, 0);
            circleDescModelList.addAll(circleListsModel.getCircle_recommand_list().get(key));
            circleHeadCount++;
        }

        // Normal group keys are insertion-sorted by the integer after the second "/" so that
        // nearer groups come first.
        List sortedDistanceList = new ArrayList<String>();

        keyIterator = circleListsModel.getCircle_normal_list().keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            if (sortedDistanceList.size() == 0) {
                sortedDistanceList.add(key);
            } else {
                // Parsing throws if a key has fewer than three "/" parts or a non-integer third
                // part; the first key is added without being parsed.
                int distance = Integer.valueOf(key.split("/")[2]);
                boolean hasInsert = false;
                for (int i = 0; i < sortedDistanceList.size(); i++) {
                    int curr_distance = Integer.valueOf(sortedDistanceList.get(i).toString().split("/")[2]);
                    // The strict comparison places a key after any earlier keys of equal distance.
                    // For example, distances 500, 200 and 800 build [500], then [200, 500], then
                    // [200, 500, 800].
                    if (distance < curr_distance) {
                        sortedDistanceList.add(i, key);
                        hasInsert = true;
                        break;
                    }
                }
                if (!hasInsert) {
                    sortedDistanceList.add(key);
                }
            }

        }

        // Normal groups are appended in sorted order and take header numbers after the official
        // and recommended ones.
        Iterator iter = sortedDistanceList.iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            circleEndCount += circleListsModel.getCircle_normal_list().get(key).size();
            for (; circleStartCount < circleEndCount; circleStartCount++) {
                itemInHeadMap.put(circleStartCount, circleHeadCount);
            }
            headMap.put(circleHeadCount, key);
            headStateMap.put(circleHeadCount, 0);
            circleDescModelList.addAll(circleListsModel.getCircle_normal_list().get(key));
            circleHeadCount++;
        }
    }

    class CircleHolder{
        ImageView img_circle_avatar;
        TextView txt_circle_name;
        TextView txt_circle_desc;
        TextView txt_circle_count;
        TextView txt_circle_address;
        RelativeLayout relativeLayout;
    }

    /**
     * Fills a circle row, inflating and tagging a holder only for a new view and reading the tag
     * back on a recycled one.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.group_circle_list_item, parent,false);
            holder = new CircleHolder();
            holder.img_circle_avatar = (ImageView)convertView.findViewById(R.id.img_Circlehead);
            holder.txt_circle_name = (TextView)convertView.findViewById(R.id.txt_CircleName);
            holder.txt_circle_desc = (TextView)convertView.findViewById(R.id.txt_Circledesc);
            holder.txt_circle_count = (TextView)convertView.findViewById(R.id.txt_userCount);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rel_circlelist);
            convertView.setTag(holder);
        }else{
            holder=(CircleHolder)convertView.getTag();
        }
        final CircleDescModel circleDescModel = circleDescModelList.get(position);

        // Names longer than 14 by HSUtility.length are cut with HSUtility.substring and given a
        // trailing "..."; if the cut throws, only the stack trace is printed.
        if (HSUtility.length(circleDescModel.getCircle_name()) > 14.0) {
            try {
                String circleName = HSUtility.substring(circleDescModel.getCircle_name(), 14);
                holder.txt_circle_name.setText(circleName + "...");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else {
            holder.txt_circle_name.setText(circleDescModel.getCircle_name());
        }

        holder.txt_circle_desc.setText(circleDescModel.getCircle_desc());
        HSGlobal.getInstance().getImageLoader().displayImage(circleDescModel.getCircle_avatar(), holder.img_circle_avatar);

        // Circles whose name contains the literal shown hide the member count. Others show it as
        // user count/maximum, for example 12/50.
        if (circleDescModel.getCircle_name().contains("全民")) {
            holder.txt_circle_count.setVisibility(View.GONE);
        } else {
            // Set back to visible because a recycled row may have had the count hidden.
            holder.txt_circle_count.setVisibility(View.VISIBLE);
            holder.txt_circle_count.setText(circleDescModel.getCircle_user_count() + "/" + circleDescModel.getCircle_max());
        }

        return convertView;
    }


    class HeaderViewHolder {
        ImageView img_circle_header;
        TextView circleName;
        TextView circleDistance;
    }

    /**
     * Draws the header for the group that holds row position: it looks up the header number in
     * itemInHeadMap, then that header's key and state.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.circle_header, parent, false);
            holder.circleName = (TextView) convertView.findViewById(R.id.txt_circle_header_name);
            holder.circleDistance = (TextView) convertView.findViewById(R.id.txt_circle_header_distance);
            holder.img_circle_header =  (ImageView)convertView.findViewById(R.id.img_circle_header);
            convertView.setTag(holder);
        }else{
            holder=(HeaderViewHolder)convertView.getTag();
        }
        // header key has the form name/subtitle/distance
        String headerText[] = headMap.get(itemInHeadMap.get(position)).split("/");
        Integer headerState  = headStateMap.get(itemInHeadMap.get(position));

        if(headerState>0){
            holder.img_circle_header.setBackgroundResource(R.drawable.btn_jiantou);
        }else{
            holder.img_circle_header.setBackgroundResource(R.drawable.btn_jiantou_down);
        }

        // Header numbers above 1 show name（subtitle） plus a distance label. Headers 0 and 1, the
        // first two groups added, show the name alone with the distance hidden.
        if (itemInHeadMap.get(position) > 1) {
            String circleName = headerText[0] + "（" +headerText[1] + "）";

            // Header names are cut at 24 by HSUtility.length, where rows are cut at 14.
            if (HSUtility.length(circleName) > 24.0) {
                try {
                    String name = HSUtility.substring(circleName, 24);
                    holder.circleName.setText(name + "...");
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                holder.circleName.setText(circleName);
            }

            // The distance part is parsed as an integer, formatted by HSUtility.calcDistanceName,
            // and stripped of the literal suffix shown.
            holder.circleDistance.setText(HSUtility.calcDistanceName(Integer.valueOf(headerText[2])).replace("以内", ""));
            holder.circleDistance.setVisibility(View.VISIBLE);
        } else {
            String circleName = headerText[0];

            if (HSUtility.length(circleName) > 24.0) {
                try {
                    String name = HSUtility.substring(circleName, 24);
                    holder.circleName.setText(name + "...");
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                holder.circleName.setText(circleName);
            }

            // INVISIBLE rather than GONE keeps the label's space in the layout.
            holder.circleDistance.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Rows that share a header number share one sticky header. A position with no entry unboxes
     * null and throws.
     */
    @Override
    public long getHeaderId(int position) {
        return itemInHeadMap.get(position);
    }

    /**
     * Returns the first header number whose state is above 1, or -1 when none is. It scans numbers
     * 0 to size-1, which match the contiguous keys setData writes.
     */
    public int selectedHeaderPosition() {
        for (int i = 0; i < headStateMap.size(); i++) {
            if (headStateMap.get(i) > 1) {
                return i;
            }
        }

        return  -1;
    }

    /**
     * position is a header number. When it differs from selectedHeaderPosition, its state flips
     * from 0 to 1 or from any other value to 0, and the adapter notifies so getHeaderView redraws
     * the arrow. A number outside 0 to size-1 changes nothing but still notifies.
     */
    public void toggleHeader(int position) {
        if (position != selectedHeaderPosition()) {
            for (int i = 0; i < headStateMap.size(); i++) {
                if (position == i) {
                    if (headStateMap.get(i) == 0) {
                        headStateMap.put(position, 1);
                    } else {
                        headStateMap.put(position, 0);
                    }
                }
            }
            this.notifyDataSetChanged();
        }
    }
}
