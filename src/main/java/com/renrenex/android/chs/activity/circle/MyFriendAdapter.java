/*
 * Backs the friend picker's list by flattening the friend list from a UserGroupsModel into rows
 * under one sticky header. It keeps a selection flag on each row and an open state on each header,
 * and the hosting screen toggles both. setData builds three lookup maps: row position to header
 * id, header id to a "label/count" string, and header id to an open state of 0 or 1. getView,
 * getHeaderView and getHeaderId read these maps, so setData must run before the list draws. Rows
 * also carry a voice icon that streams the user's audio through one shared MediaPlayer.
 */
package com.renrenex.android.chs.activity.circle;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.UserGroupModel;
import com.renrenex.android.chs.model.UserGroupsModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyFriendAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Last model passed to setData; the activity reads its friend total to decide whether the
     * header may expand.
     */
    UserGroupsModel userGroupsModel;
    /**
     * The listview's items
     */
    List<UserGroupModel> messageGroup = new ArrayList<UserGroupModel>();
    /**
     * Keys are row positions and must cover every position in messageGroup, since getHeaderId and
     * getHeaderView unbox the looked-up value.
     */
    private HashMap<Integer, Integer> itemInHeadMap = new HashMap<Integer, Integer>(); // item position -> header id
    private HashMap<Integer, String> headMap = new HashMap<Integer, String>(); // header id -> "name/count"
    private HashMap<Integer, Integer> headStateMap = new HashMap<Integer, Integer>(); // header id -> open state
    private LayoutInflater inflater;
    UserGroupHolder holder = null;
    /**
     * One player shared by all rows, so starting a new clip stops and releases the previous one.
     */
    private MediaPlayer mediaPlayer;
    private String fileUrl;
    private Activity activity;

    public MyFriendAdapter(Activity hostActivity) {
        super();
        activity = hostActivity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return messageGroup.size();
    }

    @Override
    public UserGroupModel getItem(int position) {
        return messageGroup.get(position);
    }

    @Override
    public long getItemId(int position) {return position;}

    /**
     * An empty friend list gets one blank UserGroupModel added to the list from getMy_friend_list
     * so the header still has a row to attach to. Example with three friends and a total of 3:
     * positions 0, 1 and 2 map to header 0, header 0's text becomes the label followed by "/3",
     * and its state starts at 0, the closed arrow.
     */
    public void setData(UserGroupsModel userGroupsModel) {
        this.userGroupsModel = userGroupsModel;
        messageGroup.clear();
        int idx = 0;
        int headerId = 0;
        if(userGroupsModel.getMy_friend_list().size()==0) {
            userGroupsModel.getMy_friend_list().add(new UserGroupModel());
        }
        for (int j = idx, m = idx + userGroupsModel.getMy_friend_list().size(); j < m; ++idx, j++)
            itemInHeadMap.put(j, headerId);
        headMap.put(headerId, "  我的好友/"+String.valueOf(userGroupsModel.getMy_friend_total()));
        headStateMap.put(headerId, 0);
        messageGroup.addAll(userGroupsModel.getMy_friend_list());
        headerId++;
    }
    public UserGroupsModel getData(){
        return userGroupsModel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserGroupModel userGroupModel = messageGroup.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.usergiftpresented_listview_item, parent, false);
            holder = new UserGroupHolder();
            holder.img_user_avatar = (ImageView) convertView.findViewById(R.id.img_UserGifghead);
            holder.txt_nick_name= (TextView) convertView.findViewById(R.id.txt_UserGifgName);
            holder.txt_user_status= (TextView) convertView.findViewById(R.id.txt_UserGifgStateFigure);
            holder.img_statefigure = (ImageView) convertView.findViewById(R.id.img_UserGifgStateFigure);
            holder.txt_user_distance= (TextView) convertView.findViewById(R.id.txt_UserGifgFromfigure);
            holder.img_user_distance =(ImageView) convertView.findViewById(R.id.img_UserGifgFromfigure);
            holder.txt_user_charm = (TextView) convertView.findViewById(R.id.txt_UserGifgCharm);
            holder.txt_user_fotune = (TextView) convertView.findViewById(R.id.txt_UserGifgWealth);
            holder.img_UserGifgVoicefigure= (ImageView) convertView.findViewById(R.id.img_UserGifgVoicefigure);
            holder.img_UserGifg = (ImageView) convertView.findViewById(R.id.img_UserGifg);
            convertView.setTag(holder);
        } else {
            holder = (UserGroupHolder) convertView.getTag();
        }
        // The voice icon shows only for a non-empty audio path; a null or empty path hides it.
        if(userGroupModel.getUser_audio()!=null && userGroupModel.getUser_audio().length()>0){
            holder.img_UserGifgVoicefigure.setVisibility(View.VISIBLE);
        }else {
            holder.img_UserGifgVoicefigure.setVisibility(View.GONE);
        }
        holder.txt_nick_name.setText(userGroupModel.getNick_name());
        holder.txt_user_status.setText(userGroupModel.getUser_status());
        // The status icon is hidden only for an empty, non-null status; a null status leaves it
        // visible.
        if(userGroupModel.getUser_status()!=null&&userGroupModel.getUser_status().length()==0)
            holder.img_statefigure.setVisibility(View.GONE);
        else
            holder.img_statefigure.setVisibility(View.VISIBLE);
        holder.txt_user_distance.setText(HSUtility.calcDistanceName(userGroupModel.getUser_distance()));
        // The distance icon is made INVISIBLE, which keeps its space in the row, when the
        // formatted distance text is empty.
        if(holder.txt_user_distance.getText().equals(""))
            holder.img_user_distance.setVisibility(View.INVISIBLE);
        else
            holder.img_user_distance.setVisibility(View.VISIBLE);
        HSGlobal.getInstance().getImageLoader().displayImage(userGroupModel.getUser_avatar(), holder.img_user_avatar);
        holder.txt_user_charm.setText(Integer.toString(userGroupModel.getUser_charm()));
        holder.txt_user_fotune.setText(Integer.toString(userGroupModel.getUser_fotune()));
        holder.img_UserGifgVoicefigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileUrl = "http://media.example:8385/"+userGroupModel.getUser_audio();
                // Any running clip is stopped and released first; the new player prepares
                // asynchronously and starts in onPrepared. Any exception, such as a bad data
                // source, is only printed, so the tap then does nothing.
                try {
                    if (null != mediaPlayer) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();  //创建MediaPlayer对象
                    mediaPlayer.setDataSource(fileUrl);  //设置声音文件所在地址，准备播放
                    mediaPlayer.prepareAsync(); //异步准备，准备完成后播放
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The checkbox drawable mirrors the selection flag set by selectUser.
        if (userGroupModel.isSelected())
            holder.img_UserGifg.setImageResource(R.drawable.btn_kuan_down);
        else
            holder.img_UserGifg.setImageResource(R.drawable.btn_kuan);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.message_group_header, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_message_group_icon);
            holder.name = (TextView) convertView.findViewById(R.id.txt_header_name);
            holder.count = (TextView) convertView.findViewById(R.id.txt_header_count);
            holder.im_circleNextp= (ImageView) convertView.findViewById(R.id.im_circleNext);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header string is split on '/', so the label must not contain '/'; with "name/3",
        // headerText[0] is the label and headerText[1] is "3", shown as the count.
        String[] headerText = headMap.get(itemInHeadMap.get(position)).split("/");
        Integer headerState =headStateMap.get(itemInHeadMap.get(position));
        // State 1 (open) and state 0 (closed) select different arrow drawables.
        if(headerState.intValue()>0) {
            holder.im_circleNextp.setBackgroundResource(R.drawable.btn_jiantou_down_one);
        }else {
            holder.im_circleNextp.setBackgroundResource(R.drawable.btn_return_down);
        }
        holder.name.setText(headerText[0]);
        holder.count.setText("共" + headerText[1] + "人");
        switch (itemInHeadMap.get(position)) {
            case 0:
                holder.icon.setImageResource(R.drawable.ic_friend);
                break;
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // setData maps every row to header 0, so the library groups all rows under one header.
        return itemInHeadMap.get(position);
    }

    /**
     * Returns the index of the first selected row, or -1 when none is selected.
     */
    public int selectedUserPosition(){
        for(int i=0;i<messageGroup.size();i++){
            if(messageGroup.get(i).isSelected()==true){
                return i;
            }
        }
        return -1;
    }

    /**
     * Works like a radio group that also allows deselecting. With row 2 selected, selectUser(1)
     * selects 1, clears 2 and returns true; calling selectUser(2) twice from there first selects 2
     * and then clears it, returning false. The list is redrawn before returning.
     */
    public boolean selectUser(int position){
        for(int i=0;i<messageGroup.size();i++){
            if(position==i){
                if(messageGroup.get(i).isSelected()==true)
                    messageGroup.get(i).setSelected(false);
                else
                    messageGroup.get(i).setSelected(true);
            }else{
                messageGroup.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
        return messageGroup.get(position).isSelected();
    }

    /**
     * Scans header ids from 0 up to the map size in order and returns the first whose state is
     * above 1, or -1; it assumes header ids are contiguous from 0.
     */
    public  int  OpenUserPosition(){
        for(int i=0;i<headStateMap.size();i++){
            if(headStateMap.get(i)>1){
                return i;
            }
        }
        return  -1;
    }
    /**
     * Flips the given header's state between 0 and 1 and redraws, so getHeaderView picks the
     * matching arrow. Nothing changes when the id equals selectedUserPosition(), for example
     * header 0 while row 0 is selected.
     */
    public void OpenUser(int position){
        if(position==selectedUserPosition())
            return;
        for(int i=0;i<headStateMap.size();i++){
            if(position==i){
                if(headStateMap.get(i)==0){
                    headStateMap.put(position, 1);
                }else{
                    headStateMap.put(position, 0);
                }
            }
        }
        notifyDataSetChanged();
    }

    /***************ViewHolder**************************/
    static class UserGroupHolder {
        /**
         * Views are looked up once per inflated row and cached in the row's tag, so recycled rows
         * skip findViewById.
         */
        ImageView img_user_avatar;
        TextView  txt_nick_name;
        TextView  txt_user_status;
        ImageView img_statefigure;
        TextView  txt_user_distance;
        ImageView img_user_distance;
        TextView txt_user_charm;
        TextView txt_user_fotune;
        ImageView img_UserGifgVoicefigure;
        ImageView img_UserGifg;
        TextView txt_UserGifgSign;


    }

    /**
     * Same tag-based caching for header views.
     */
    static class HeaderViewHolder {
        TextView name;
        TextView count;
        ImageView icon;
        ImageView im_circleNextp;
    }
    /*************ViewHolder end*************************/
}
