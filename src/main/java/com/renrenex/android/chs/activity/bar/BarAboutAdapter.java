/*
 * Binds a list of BarAboutModel users to rows of bar_about_listview_item, and keeps each user's
 * selection and hidden-selector flags on the model objects rather than in the adapter. getView
 * reads those flags to choose the selector image and whether it shows. selectUser and
 * selectedUserGONE change the flags and call notifyDataSetChanged so the visible rows redraw.
 * getSelectedUsers and selectedUserPosition read the same flags back. selectUser takes list
 * positions offset by one for a header row, while selectedUserPosition and getItem use plain data
 * indexes.
 */
package com.renrenex.android.chs.activity.bar;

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
import com.renrenex.android.chs.model.BarAboutModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.ArrayList;
import java.util.List;

public class BarAboutAdapter extends BaseAdapter {


    private int id;

    /**
     * Reassigned on every getView call to the current row's holder, so it only means something
     * inside that call.
     */
    BarNearbyHolder holder = null;// 声明一个Holder
    /**
     * Backing list passed in by the caller and returned unchanged by getDataList; anyone who
     * mutates it must call notifyDataSetChanged afterwards.
     */
    List<BarAboutModel> barAboutModel;
    private Activity activity;// Activity
    private LayoutInflater inflater;// 声明一个布局生成器

    public BarAboutAdapter(Activity context, List<BarAboutModel> barAboutModel) {
        this.activity = context;
        this.barAboutModel = barAboutModel;
        this.inflater = LayoutInflater.from(activity);

    }

    @Override
    public int getCount() {
        return barAboutModel.size();
    }

    @Override
    public Object getItem(int position) {
        return barAboutModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the data index, so it changes if the list is reordered.
        return position;
    }

    public List<BarAboutModel> getDataList() {
        return barAboutModel;
    }

    /**
     * Collects selected users in list order, into a new list that is empty, not null, when nothing
     * is selected.
     */
    public List<BarAboutModel> getSelectedUsers() {
        List<BarAboutModel> selectedUsers = new ArrayList<>();
        for (int i = 0; i < barAboutModel.size(); i++) {
            if (barAboutModel.get(i).isSelected()) {
                selectedUsers.add(barAboutModel.get(i));
            }
        }
        return selectedUsers;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a freshly inflated row looks up its child views; the holder stored as the view's
        // tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bar_about_listview_item,
                    parent, false);
            holder = new BarNearbyHolder();

            holder.img_UserGifg = (ImageView) convertView.findViewById(R.id.img_UserGifg);
            holder.img_UserGifghead = (ImageView) convertView.findViewById(R.id.img_UserGifghead);
            holder.txt_UserGifgName = (TextView) convertView.findViewById(R.id.txt_UserGifgName);
            holder.txt_UserGifgSign = (TextView) convertView.findViewById(R.id.txt_UserGifgSign);
            holder.txt_UserGifgCharm = (TextView) convertView.findViewById(R.id.txt_UserGifgCharm);
            holder.txt_UserGifgWealth = (TextView) convertView.findViewById(R.id.txt_UserGifgWealth);
            holder.txt_UserGifgStateFigure = (TextView) convertView.findViewById(R.id.txt_UserGifgStateFigure);
            holder.txt_UserGifgFromfigure = (TextView) convertView.findViewById(R.id.txt_UserGifgFromfigure);
            holder.img_UserFromfigure = (ImageView) convertView.findViewById(R.id.img_fromfigure);
            holder.img_voicefigure = (ImageView) convertView.findViewById(R.id.img_voicefigure);

            convertView.setTag(holder);// 绑定ViewHolder对象
        } else {
            holder = (BarNearbyHolder) convertView.getTag();// 取出ViewHolder对象

        }

        final BarAboutModel barAbou = barAboutModel.get(position);
        HSGlobal.getInstance().getImageLoader().displayImage(barAbou.getUser_avatar(),holder.img_UserGifghead);
        holder.txt_UserGifgName.setText(barAbou.getNick_name());
        // The check-in value must be non-null because length() is called on it; an empty value
        // hides the label with GONE, so it takes no space.
        if (barAbou.getCheck_in_bar().length()!=0){
            holder.txt_UserGifgSign.setVisibility(View.VISIBLE);
            holder.txt_UserGifgSign.setText(barAbou.getCheck_in_bar());
        }else {
            holder.txt_UserGifgSign.setVisibility(View.GONE);
        }
        holder.txt_UserGifgCharm.setText(String.valueOf(barAbou.getUser_charm()));
        holder.txt_UserGifgWealth.setText(String.valueOf(barAbou.getUser_fortune()));
        holder.txt_UserGifgStateFigure.setText(barAbou.getUser_status());
        holder.txt_UserGifgFromfigure.setText(HSUtility.calcDistanceName(barAbou.getUser_distance()));
        // An empty distance string hides the distance icon with INVISIBLE, which keeps its space
        // so the row layout does not shift.
        if(holder.txt_UserGifgFromfigure.getText().equals("")){
            holder.img_UserFromfigure.setVisibility(View.INVISIBLE);
        }else{
            holder.img_UserFromfigure.setVisibility(View.VISIBLE);
        }

        // The voice icon shows only when the audio value is a non-empty string.
        if (barAbou.getUser_audio().length()>0){
            holder.img_voicefigure.setVisibility(View.VISIBLE);
        }else{
            holder.img_voicefigure.setVisibility(View.INVISIBLE);
        }

        // Both branches set the image explicitly, because a recycled row still carries the
        // previous user's image and visibility.
        if(barAbou.isSelected()) {
            holder.img_UserGifg.setImageResource(R.drawable.btn_kuan_down);
        } else {
            holder.img_UserGifg.setImageResource(R.drawable.unchooses);
        }

        if(barAbou.getGone()){
            holder.img_UserGifg.setVisibility(View.GONE);
        }else{
            holder.img_UserGifg.setVisibility(View.VISIBLE);
        }
         return convertView;// 返回View
    }

    /**
     * Returns the data index of the first selected user, or -1 if none; after selectUser(3) on a
     * list with nothing else selected it returns 2.
     */
    public int selectedUserPosition() {
        for (int i = 0; i < barAboutModel.size(); i++) {
            if (barAboutModel.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Toggles the item at data index position - 1. For example, position 3 toggles item 2, and
     * position 0 (the header) matches no item.
     */
    public void selectUser(int position){
        if (position > 0)
        {
            // Every item is visited but only index position-1 matches, so a position past the end
            // toggles nothing yet still triggers a redraw.
            for(int i = 0; i<barAboutModel.size(); i++)
            {
                if((position-1) == i) {
                if(barAboutModel.get(i).isSelected()) {
                    barAboutModel.get(i).setSelected(false);
                } else {
                    barAboutModel.get(i).setSelected(true);
                }
               }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Any nonzero id hides every selector and clears every selection, so getSelectedUsers then
     * returns an empty list; id 0 shows the selectors again but does not restore selections.
     */
    public void selectedUserGONE(int id){
        for(int i = 0; i<barAboutModel.size(); i++)
        {
            if(id == 0) {

                barAboutModel.get(i).setGone(false);
            } else {
                barAboutModel.get(i).setGone(true);
                barAboutModel.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * View holder filled once for each inflated row and kept as the row's tag.
     */
    class BarNearbyHolder {
        RelativeLayout NearbyTabulationItem;
        ImageView img_UserGifg;
        ImageView img_UserGifghead;
        ImageView img_UserFromfigure;
        ImageView img_voicefigure;
        TextView txt_UserGifgName;
        TextView txt_UserGifgSign;
        TextView txt_UserGifgCharm;
        TextView txt_UserGifgWealth;
        TextView txt_UserGifgStateFigure;
        TextView txt_UserGifgFromfigure;

     }
}
