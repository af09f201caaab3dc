/*
 * Shows circle members in a list with a per-row delete button, voice playback and a selection
 * flag. getView binds each member through a tagged holder and sets the delete button's visibility
 * from the member's gone flag and owner flag. It also gives the voice icon a click handler that
 * streams the member's audio through one MediaPlayer shared by all rows. selectUser and
 * selectedUserGONE change flags on the models and then redraw, and onPause releases the player;
 * the member list is the caller's own object, which getDataList also returns.
 */
package com.renrenex.android.chs.activity.circle;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.CircleMemberModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class CircleMembersAdapter extends BaseAdapter {
    List<CircleMemberModel> circleMembers;
    private Activity activity;
    private LayoutInflater inflater;
    circleMemberHolder holder = null;

    private String messageDate = "";
    private String toDate = "";
    /**
     * One player serves the whole adapter. Each click replaces it, so at most one clip plays at a
     * time, and onPause frees it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * URL of the last clip requested, rebuilt on each click.
     */
    private String fileUrl;

    public CircleMembersAdapter(Activity context, List<CircleMemberModel> circleMembers){
        this.activity = context;
        this.circleMembers = circleMembers;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return circleMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return circleMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when the list changes.
        return position;
    }

    public List<CircleMemberModel> getDataList(){
        return circleMembers;
    }

    class circleMemberHolder{
        ImageView img_user_avatar;
        TextView txt_nick_name;
        TextView txt_user_distance;
        TextView txt_user_status;
        ImageView img_messageGroupstatefigure;
        ImageView img_user_distance;
        TextView txt_user_charm;
        TextView txt_user_fotune;
        TextView check;
        RelativeLayout relativeLayout;
        ImageView img_user_audio;
        ImageView img_delete;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder views are looked up only when a new row is inflated; recycled rows reuse the
        // tagged holder.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.circlemember_listview_item, parent,false);
            holder = new circleMemberHolder();
            holder.img_user_avatar = (ImageView) convertView.findViewById(R.id.img_messageGrouphead);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rel_rel4);
            holder.txt_nick_name = (TextView) convertView.findViewById(R.id.txt_messageGroupName);
            holder.txt_user_status = (TextView) convertView.findViewById(R.id.txt_messageGroupstatefigure);
            holder.img_messageGroupstatefigure = (ImageView) convertView.findViewById(R.id.img_messageGroupstatefigure);
            holder.txt_user_distance = (TextView) convertView.findViewById(R.id.txt_messageGroupstateFromfigure);
            holder.img_user_distance = (ImageView) convertView.findViewById(R.id.img_messageGroupstateFromfigure);
            holder.txt_user_charm = (TextView) convertView.findViewById(R.id.txt_messageGroupCharm);
            holder.txt_user_fotune = (TextView)convertView.findViewById(R.id.txt_messageGroupWealth);
            holder.check = (TextView)convertView.findViewById(R.id.txt_Sign);
            holder.img_delete = (ImageView)convertView.findViewById(R.id.img_delete);
            holder.img_user_audio = (ImageView) convertView.findViewById(R.id.img_messageGroupstateVoicefigure);
            convertView.setTag(holder);
        }else{
            holder=(circleMemberHolder)convertView.getTag();
        }
        final CircleMemberModel circleMember = circleMembers.get(position);
        holder.txt_nick_name.setText(circleMember.getNick_name());

        holder.txt_user_status.setText(circleMember.getUser_status());
        holder.txt_user_distance.setText(HSUtility.calcDistanceName(circleMember.getUser_distance()));
        // The distance icon is hidden when the formatted distance is empty.
        if(holder.txt_user_distance.getText().equals("")){
            holder.img_user_distance.setVisibility(View.INVISIBLE);
        }
        HSGlobal.getInstance().getImageLoader().displayImage(circleMember.getUser_avatar(), holder.img_user_avatar);

        holder.txt_user_charm.setText(Integer.toString(circleMember.getUser_charm()));

        holder.txt_user_fotune.setText(Double.toString(circleMember.getUser_fortune()));
        if (circleMember.getUser_audio().length()>0){
            holder.img_user_audio.setVisibility(View.GONE);
        }else{
            holder.img_user_audio.setVisibility(View.INVISIBLE);
        }
        if (circleMember.getUser_status().length()>0){
            holder.img_messageGroupstatefigure.setVisibility(View.GONE);
        }else {
            holder.img_messageGroupstatefigure.setVisibility(View.GONE);
        }
        //显示隐藏删除按钮
        if(circleMember.getGone()){
            // The gone flag is written for all members at once by selectedUserGONE.
            holder.img_delete.setVisibility(View.GONE);
        }else{
            //判断是否为群主，如果是，则不显示
            if(circleMember.getIs_owner()==1){
                holder.img_delete.setVisibility(View.GONE);
            }else{
                holder.img_delete.setVisibility(View.VISIBLE);
            }
        }
        // A new listener is attached on every bind and captures this row's member, so a recycled
        // row plays the member it now shows.
        holder.img_user_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member's audio path is appended to a fixed media host prefix.
                fileUrl = "http://media.example:8385/" + circleMember.getUser_audio();
                try {
                    // Any earlier player is stopped and released first, so clicking another row
                    // cuts off the clip that is playing.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(fileUrl);
                    // Preparation runs in the background and playback starts only in onPrepared.
                    // Setup failures are printed, and nothing is shown to the user.
                    mediaPlayer.prepareAsync();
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
        // rel_rel4 is hidden only on the last row. It is set in both branches because rows are
        // recycled.
        if (circleMembers.size() -1 == position){
            holder.relativeLayout.setVisibility(View.GONE);
        }else {
            holder.relativeLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Stops and frees the player. Calling it when nothing has played does nothing, and a later
     * click creates a new player.
     */
    public void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns the index of the first selected member, or -1 if no member is selected.
     */
    public int selectedUserPosition() {
        for(int i = 0; i < circleMembers.size(); i++) {
            if (circleMembers.get(i).isSelected() ) {
                return i;
            }
        }
        return  -1;
    }

    /**
     * position is one more than the index of the member it flips; for example, selectUser(3)
     * toggles member 2 and position 0 matches no member. Nothing happens when position equals the
     * index that selectedUserPosition returns.
     */
    public void selectUser(int position) {
        if (position != selectedUserPosition()) {//当选择的数值不是被选中的数
            for (int i = 0; i < circleMembers.size(); i++) {

                    if (position - 1 == i) {
                        if (circleMembers.get(i).isSelected()) {
                            circleMembers.get(i).setSelected(false);
                        } else {
                            circleMembers.get(i).setSelected(true);
                        }

                    }

            }//改变当前选择的值，用于判断是否打钩
            this.notifyDataSetChanged();
        }
    }
    //id 为 0 时显示删除按钮，否则隐藏删除按钮并取消选中
    public void selectedUserGONE(int id) {
            // Writes the flags on every member, then redraws so getView applies the new
            // delete-button state.
            for (int i = 0; i < circleMembers.size(); i++) {

                if (id == 0) {
                    circleMembers.get(i).setGone(false);

                } else {
                    circleMembers.get(i).setGone(true);
                    circleMembers.get(i).setSelected(false);
                }
            }
            this.notifyDataSetChanged();
        }
}
