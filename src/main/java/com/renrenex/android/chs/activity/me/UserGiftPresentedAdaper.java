package com.renrenex.android.chs.activity.me;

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

public class UserGiftPresentedAdaper extends BaseAdapter implements StickyListHeadersAdapter {
    UserGroupsModel userGroupsModel;
    /**
     * Flattened rows from all three groups, in group order; a row's index here is the position the
     * list view passes in.
     */
    List<UserGroupModel> messageGroup = new ArrayList<>();
    /**
     * Maps each row position to its group index (0, 1 or 2); getHeaderId and getHeaderView depend
     * on every current position being a key here.
     */
    private HashMap<Integer, Integer> itemInHeadMap = new HashMap<>();
    /**
     * Maps a group index to its header text, built as a label, a slash and the group total;
     * getHeaderView splits it on that slash.
     */
    private HashMap<Integer, String> headMap = new HashMap<>();
    /**
     * Maps a group index to its open state, which setData sets to 0 and OpenUser switches between
     * 0 and 1.
     */
    private HashMap<Integer, Integer> headOpenMap = new HashMap<>();
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Only one player exists at a time, so starting a new clip from any row first stops and
     * releases the one already playing.
     */
    private MediaPlayer mediaPlayer;
    private String fileUrl;
    /**
     * Overwritten on every getView call, so it only describes the row being bound in that call.
     */
    UserGroupHolder holder = null;

    public UserGiftPresentedAdaper(Activity context) {
        activity = context;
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
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilds the row list from the model's three lists. startCount and endCount carry over from
     * one group to the next, so each group gets the next run of positions. With 2 followed users,
     * 0 followers and 3 friends, the empty follower list gets one placeholder row, so positions
     * 0-1 map to group 0, position 2 to group 1 and positions 3-5 to group 2, and getCount is 6.
     */
    public void setData(UserGroupsModel userGroupsModel) {
        this.userGroupsModel = userGroupsModel;
        messageGroup.clear();

        int headerCount = 0;
        int startCount = 0;
        int endCount = 0;
        // An empty group gets one blank UserGroupModel so it still owns a row and its header is
        // shown; the blank is added to the caller's model list itself.
        if (userGroupsModel.getMy_focus_list().size() == 0) {
            userGroupsModel.getMy_focus_list().add(new UserGroupModel());
        }
        endCount += userGroupsModel.getMy_focus_list().size();
        for ( ; startCount < endCount ; startCount ++) {
            itemInHeadMap.put(startCount, headerCount);
        }
        // The number after the slash comes from the model's total field, not from the number of
        // rows in the list.
        headMap.put(headerCount, "  我关注的人/" + String.valueOf(userGroupsModel.getMy_focus_total()));
        // Every group starts closed (0) each time data is set.
        headOpenMap.put(headerCount, 0);
        messageGroup.addAll(userGroupsModel.getMy_focus_list());

        headerCount++;
        if (userGroupsModel.getFocus_me_list().size() == 0) {
            userGroupsModel.getFocus_me_list().add(new UserGroupModel());
        }
        endCount += userGroupsModel.getFocus_me_list().size();
        for ( ; startCount < endCount ; startCount ++) {
            itemInHeadMap.put(startCount, headerCount);
        }
        headMap.put(headerCount, "  关注我的人/" + String.valueOf(userGroupsModel.getFocus_me_total()));
        headOpenMap.put(headerCount, 0);
        messageGroup.addAll(userGroupsModel.getFocus_me_list());

        headerCount++;
        if (userGroupsModel.getMy_friend_list().size() == 0) {
            userGroupsModel.getMy_friend_list().add(new UserGroupModel());
        }
        endCount += userGroupsModel.getMy_friend_list().size();
        for ( ; startCount < endCount ; startCount ++) {
            itemInHeadMap.put(startCount, headerCount);
        }
        headMap.put(headerCount, "  我的好友/" + String.valueOf(userGroupsModel.getMy_friend_total()));
        headOpenMap.put(headerCount, 0);
        messageGroup.addAll(userGroupsModel.getMy_friend_list());

    }

    public UserGroupsModel getData() {
        return userGroupsModel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserGroupModel userGroupModel = messageGroup.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.usergiftpresented_listview_item, parent, false);
            holder = new UserGroupHolder();

            holder.img_user_avatar = (ImageView) convertView.findViewById(R.id.img_UserGifghead);// 用户头像
            holder.txt_nick_name = (TextView) convertView.findViewById(R.id.txt_UserGifgName);// 用户名称
            holder.txt_user_status = (TextView) convertView.findViewById(R.id.txt_UserGifgStateFigure);// 用户状态
            holder.img_statefigure = (ImageView) convertView.findViewById(R.id.img_UserGifgStateFigure);// 用户状态
            holder.txt_user_distance = (TextView) convertView.findViewById(R.id.txt_UserGifgFromfigure);// 用户距离
            holder.img_user_distance = (ImageView) convertView.findViewById(R.id.img_UserGifgFromfigure);// 用户距离
            holder.txt_user_charm = (TextView) convertView.findViewById(R.id.txt_UserGifgCharm);// 魅力值
            holder.txt_user_fotune = (TextView) convertView.findViewById(R.id.txt_UserGifgWealth);// 财富值
            holder.img_UserGifgVoicefigure = (ImageView) convertView.findViewById(R.id.img_UserGifgVoicefigure); // 用户声音
            holder.img_UserGifg = (ImageView) convertView.findViewById(R.id.img_UserGifg); // 用户

            convertView.setTag(holder);
        } else {
            holder = (UserGroupHolder) convertView.getTag();
        }

        // The voice icon is shown only when the user has a non-empty audio path; the tap handler
        // below depends on it.
        if (userGroupModel.getUser_audio() == null || userGroupModel.getUser_audio().length() <= 0) {
            holder.img_UserGifgVoicefigure.setVisibility(View.GONE);
        } else {
            holder.img_UserGifgVoicefigure.setVisibility(View.VISIBLE);
        }

        holder.txt_nick_name.setText(userGroupModel.getNick_name());
        holder.txt_user_status.setText(userGroupModel.getUser_status());

        // The status icon is hidden only for an empty status string; a null status still shows the
        // icon.
        if( userGroupModel.getUser_status()!=null &&userGroupModel.getUser_status().length() == 0 ){
            holder.img_statefigure.setVisibility(View.GONE);
        }else{
            holder.img_statefigure.setVisibility(View.VISIBLE);
        }

        holder.txt_user_distance.setText(HSUtility.calcDistanceName(userGroupModel.getUser_distance()));
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // the distance text is empty.
        if( holder.txt_user_distance.getText().equals("")){
            holder.img_user_distance.setVisibility(View.INVISIBLE);
        }else{
            holder.img_user_distance.setVisibility(View.VISIBLE);
        }
        HSGlobal.getInstance().getImageLoader().displayImage(userGroupModel.getUser_avatar(),
                holder.img_user_avatar);
        holder.txt_user_charm.setText(Integer.toString(userGroupModel.getUser_charm()));
        holder.txt_user_fotune.setText(Integer.toString(userGroupModel.getUser_fotune()));
        // The listener is set again on every bind so a recycled view plays the clip of the user
        // now in the row, not the one it showed before.
        holder.img_UserGifgVoicefigure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fileUrl = "http://media.example:8385/" + userGroupModel.getUser_audio();
                try {
                    // Stop and release the earlier player before creating a new one, so only one
                    // clip plays and its resources are freed.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(fileUrl);
                    // Preparation is asynchronous so the UI thread is not blocked while the stream
                    // loads; playback starts in the prepared callback.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });

                } catch (Exception e) {
                    // A failed setup is only logged, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        });

        // The row image reflects the selected flag that selectUser keeps.
        if (userGroupModel.isSelected()) {
            holder.img_UserGifg.setImageResource(R.drawable.btn_kuan_down);
        } else {
            holder.img_UserGifg.setImageResource(R.drawable.btn_kuan);
        }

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
            holder.im_circleNextp = (ImageView)convertView.findViewById(R.id.im_circleNext);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Index 0 of the split is the group label and index 1 is its total.
        String[] headerText = headMap.get(itemInHeadMap.get(position)).split("/");
        Integer headerOpen = headOpenMap.get(itemInHeadMap.get(position));
        // Any open value above 0 shows the open arrow; 0 shows the closed one.
        if(headerOpen > 0){
            holder.im_circleNextp.setBackgroundResource(R.drawable.btn_jiantou_down_one);
        }else{
            holder.im_circleNextp.setBackgroundResource(R.drawable.btn_return_down);
        }

        holder.name.setText(headerText[0]);

        holder.count.setText("共" + headerText[1] + "人");
        // 联系人头部的图片 + 分组
        switch (itemInHeadMap.get(position)) {
            // Only group indexes 0-2 come out of setData; any other index would leave the recycled
            // header's icon unchanged.
            case 0:
                holder.icon.setImageResource(R.drawable.ic_my_concern);
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.ic_follow_me);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_friend);
                break;
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids share one sticky header, so the group index groups the rows. A
        // position missing from the map makes the unboxing throw.
        return itemInHeadMap.get(position);
    }

    /**
     * Returns the index of the first selected row, or -1 when no row is selected.
     */
    public int selectedUserPosition() {
        for (int i = 0; i < messageGroup.size(); i++) {
            if (messageGroup.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public void selectUser(int position) {
        // Does nothing if the row is already selected. Otherwise it marks only that row selected,
        // clears every other row and redraws. A position outside the list clears all rows.
        if (position != selectedUserPosition()) {
            for (int i = 0; i < messageGroup.size(); i++) {
                if (position == i) {
                    messageGroup.get(i).setSelected(true);
                } else {
                    messageGroup.get(i).setSelected(false);
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Scans the groups 0 to size-1 and returns the first whose stored value is greater than 1, or
     * -1 if there is none.
     */
    public int OpenUserPosition() {
        for (int i = 0; i < headOpenMap.size(); i++) {
            if (headOpenMap.get(i) > 1) {
                return i;
            }
        }
        return -1;
    }

    public void OpenUser(int position) {
        // Only known group indexes are toggled: 0 becomes 1 and any other value becomes 0,
        // followed by a redraw.
        if (headOpenMap.containsKey(position)) {
            for (int i = 0; i < headOpenMap.size(); i++) {
                if (position == i) {
                    if (headOpenMap.get(i) == 0) {
                        headOpenMap.put(position, 1);
                    } else {
                        headOpenMap.put(position, 0);
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Cached in the header view's tag so that recycled headers skip the findViewById lookups.
     */
    class HeaderViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        ImageView im_circleNextp;
    }

    class UserGroupHolder {
        ImageView img_user_avatar;
        TextView txt_nick_name;
        ImageView img_UserGifg;
        TextView txt_UserGifgSign;
        TextView txt_user_status;
        TextView txt_user_distance;

        ImageView img_statefigure;
        ImageView img_user_distance;
        TextView txt_user_charm;
        TextView txt_user_fotune;
        ImageView img_UserGifgVoicefigure;
    }
}
