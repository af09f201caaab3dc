package com.renrenex.android.chs.activity.message;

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

public class MessageGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	/**
	 * Flat rows in section order; getCount, getItem and getView index straight into this list.
	 */
	List<UserGroupModel> messageGroup = new ArrayList<UserGroupModel>();
	UserGroupsModel userGroupsModel;

	private Activity activity;
	private LayoutInflater inflater;

	private String fileUrl;     //音频文件路径
	private MediaPlayer mediaPlayer;



	/**
	 * Flat row position to section index 0–3, written by setData and read by both header methods.
	 */
	private HashMap<Integer, Integer> itemInHeadMap = new HashMap<Integer, Integer>();
	/**
	 * Per-section toggle, 0 or 1: setData resets it to 0, OpenUser flips it, and getHeaderView
	 * picks the arrow drawable from it.
	 */
	private HashMap<Integer, Integer> headMaps = new HashMap<Integer, Integer>();
	/**
	 * Per-section header text as "label/total", later split on "/" in getHeaderView.
	 */
	private HashMap<Integer, String> headMap = new HashMap<Integer, String>();


	public MessageGroupAdapter(Activity activity) {
		this.activity = activity;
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
	 * Empty lists in the passed model get one blank UserGroupModel added, so every section has at
	 * least one row and therefore a header. Example: list sizes 2,0,3,1 become 2,1,3,1, so rows
	 * 0–1 are section 0, row 2 section 1, rows 3–5 section 2, row 6 section 3, and getCount
	 * returns 7.
	 */
	public void setData(UserGroupsModel userGroupsModel){
		this.userGroupsModel = userGroupsModel;
		messageGroup.clear();

		// head is the current section index; first and last bound that section's half-open range
		// [first, last) of flat positions.
		int head=0,first=0,last=0;

		// 1.	my_focus_list
		if(userGroupsModel.getMy_focus_list().size()==0)
			userGroupsModel.getMy_focus_list().add(new UserGroupModel());

		first=last;
		last+=userGroupsModel.getMy_focus_list().size();
		for(int i=first;i<last;i++) {
			itemInHeadMap.put(i, head);

		}
		// The total shown comes from the model's total, not from the list size, so the header
		// count can differ from the number of rows.
		headMap.put(head, "  我关注的人/" + userGroupsModel.getMy_focus_total());
		headMaps.put(head,0);
		messageGroup.addAll(userGroupsModel.getMy_focus_list());

		head++;

		// 2.	focus_me_list
		if(userGroupsModel.getFocus_me_list().size()==0)
			userGroupsModel.getFocus_me_list().add(new UserGroupModel());

		first=last;
		last+=userGroupsModel.getFocus_me_list().size();
		for(int i=first;i<last;i++) {
			itemInHeadMap.put(i, head);
		}
		headMap.put(head, "  关注我的人/" + userGroupsModel.getFocus_me_total());
		headMaps.put(head, 0);
		messageGroup.addAll(userGroupsModel.getFocus_me_list());

		head++;

		// 3.	my_friend_list
		if(userGroupsModel.getMy_friend_list().size()==0)
			userGroupsModel.getMy_friend_list().add(new UserGroupModel());

		first=last;
		last+=userGroupsModel.getMy_friend_list().size();
		for(int i=first;i<last;i++) {
			itemInHeadMap.put(i, head);
		}
		headMap.put(head, "  我的好友/" + userGroupsModel.getMy_friend_total());
		headMaps.put(head, 0);
		messageGroup.addAll(userGroupsModel.getMy_friend_list());

		head++;

		// 4.	my_blocked_list
		if(userGroupsModel.getMy_blocked_list().size()==0)
			userGroupsModel.getMy_blocked_list().add(new UserGroupModel());

		first=last;
		last+=userGroupsModel.getMy_blocked_list().size();
		for(int i=first;i<last;i++) {
			itemInHeadMap.put(i, head);
		}
		headMap.put(head, "  我的黑名单/" + userGroupsModel.getMy_blocked_total());
		headMaps.put(head, 0);
		messageGroup.addAll(userGroupsModel.getMy_blocked_list());


	}

	/**
	 * Returns the model as given to setData, including any blank entries setData added.
	 */
	public UserGroupsModel getData(){
		return userGroupsModel;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserGroupHolder userHolder;
		// Holder pattern: a recycled view already carries its looked-up child views in its tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.messagegroup_listview_item, parent, false);
			userHolder=new UserGroupHolder();
			userHolder.messageView=convertView.findViewById(R.id.rl_MessagerGroupItem);
			userHolder.img_user_avatar=(ImageView)convertView.findViewById(R.id.img_messageGrouphead);
			userHolder.txt_nick_name=(TextView)convertView.findViewById(R.id.txt_messageGroupName);
			userHolder.txt_user_status=(TextView)convertView.findViewById(R.id.txt_messageGroupstatefigure);
			userHolder.txt_user_distance=(TextView)convertView.findViewById(R.id.txt_messageGroupstateFromfigure);
			userHolder.img_user_distance=(ImageView)convertView.findViewById(R.id.img_fromfigure);
			userHolder.txt_user_charm=(TextView)convertView.findViewById(R.id.txt_messageGroupCharm);
			userHolder.txt_user_fotune=(TextView)convertView.findViewById(R.id.txt_messageGroupWealth);
			userHolder.circleView=convertView.findViewById(R.id.rl_CircleItem);
			userHolder.img_circle_avatar=(ImageView)convertView.findViewById(R.id.img_Circlehead);
			userHolder.txt_circle_name=(TextView)convertView.findViewById(R.id.txt_CircleName);
			userHolder.txt_circle_desc=(TextView)convertView.findViewById(R.id.txt_Circledesc);
			userHolder.txt_circle_count=(TextView)convertView.findViewById(R.id.txt_userCount);
			userHolder.img_messageGroupstatefigure=(ImageView)convertView.findViewById(R.id.img_messageGroupstatefigure);
			userHolder.img_messageGroupstateVoicefigure=(ImageView)convertView.findViewById(R.id.img_messageGroupstateVoicefigure);

			convertView.setTag(userHolder);
		}
		else
			userHolder=(UserGroupHolder)convertView.getTag();

		final UserGroupModel userGroupModel = messageGroup.get(position);

		// Every row shows the user block and hides the circle block.
		userHolder.messageView.setVisibility(View.VISIBLE);
		userHolder.circleView.setVisibility(View.GONE);

		userHolder.txt_nick_name.setText(userGroupModel.getNick_name());



		userHolder.txt_user_status.setText(userGroupModel.getUser_status());


		if(userGroupModel.getUser_status()!=null && userGroupModel.getUser_status().length()>0){
			userHolder.img_messageGroupstatefigure.setVisibility(View.INVISIBLE);
		}
		else{
			userHolder.img_messageGroupstatefigure.setVisibility(View.INVISIBLE);
		}
		userHolder.txt_user_distance.setText(HSUtility.calcDistanceName(userGroupModel.getUser_distance()));
		// The distance icon is hidden whenever calcDistanceName yields empty text.
		if (userHolder.txt_user_distance.getText().equals("")) {
			userHolder.img_user_distance.setVisibility(View.INVISIBLE);
		}
		else {
			userHolder.img_user_distance.setVisibility(View.VISIBLE);
		}

		HSGlobal.getInstance().getImageLoader().displayImage(userGroupModel.getUser_avatar(), userHolder.img_user_avatar);

		userHolder.txt_user_charm.setText(Integer.toString(userGroupModel.getUser_charm()));
		userHolder.txt_user_fotune.setText(Double.toString(userGroupModel.getUser_fotune()));


		// The voice icon is shown and clickable only when the entry has a non-empty audio path.
		if(userGroupModel.getUser_audio()!=null && userGroupModel.getUser_audio().length()>0){
			userHolder.img_messageGroupstateVoicefigure.setVisibility(View.VISIBLE);

			userHolder.img_messageGroupstateVoicefigure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//请求连接地址

					fileUrl = "http://media.example:8385/"+userGroupModel.getUser_audio();
					try {
						// A player left from an earlier tap, on any row, is stopped and released
						// first, so only one clip plays at a time.
						if(mediaPlayer!=null){           //播放后退出播放声音 释放资源
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer=null;
						}
						mediaPlayer=new MediaPlayer();
						mediaPlayer.setDataSource(fileUrl);//播放地址
						// prepareAsync returns at once; the prepared listener starts playback once
						// buffering finishes.
						mediaPlayer.prepareAsync();
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								//播放
								mediaPlayer.start();
							}
						});

					} catch (Exception e) {
						// Failures from setDataSource or prepare are printed and otherwise
						// ignored.
						e.printStackTrace();
					}
				}
			});

		}
		else {
			userHolder.img_messageGroupstateVoicefigure.setVisibility(View.INVISIBLE);
			// Clearing the listener keeps a recycled view from keeping the click handler of the
			// row it showed before.
			userHolder.img_messageGroupstateVoicefigure.setOnClickListener(null);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.message_group_header, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_message_group_icon);
			holder.name = (TextView) convertView.findViewById(R.id.txt_header_name);
			holder.count = (TextView)convertView.findViewById(R.id.txt_header_count);
			holder.im_circleNext = (ImageView) convertView.findViewById(R.id.im_circleNext);

			convertView.setTag(holder);
		}
		else
			holder = (HeaderViewHolder) convertView.getTag();

		// Lookup goes row position to section to "label/total". Example: "  我的好友/5" splits into
		// the name "  我的好友" and the count "共5人".
		String[] headerText = headMap.get(itemInHeadMap.get(position)).split("/");
		Integer headState = headMaps.get(itemInHeadMap.get(position));

		// A state above 0 means OpenUser has toggled this section open.
		if (headState>0) {
			holder.im_circleNext.setBackgroundResource(R.drawable.btn_jiantou_down_one);
		} else {
			holder.im_circleNext.setBackgroundResource(R.drawable.btn_return_down);
		}

		holder.name.setText(headerText[0]);
		holder.count.setText("共" + headerText[1] + "人");

		// Section indices 0–3 follow the order in which setData adds the sections.
		switch(itemInHeadMap.get(position)){
			case 0:
				holder.icon.setImageResource(R.drawable.ic_my_concern);
				break;
			case 1:
				holder.icon.setImageResource(R.drawable.ic_follow_me);
				break;
			case 2:
				holder.icon.setImageResource(R.drawable.ic_friend);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.ic_blacklist);
				break;
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Returning the section index makes every row of one section share a single header.
		return itemInHeadMap.get(position); //用Map 获取head的添加位置
	}

	static class UserGroupHolder{
		View messageView;
		ImageView img_user_avatar;
		TextView txt_nick_name;
		TextView txt_user_sex;
		TextView txt_user_status;
		TextView txt_user_distance;
		TextView txt_user_charm;
		TextView txt_user_fotune;

		ImageView img_user_distance;
		ImageView img_messageGroupstatefigure;
		ImageView img_messageGroupstateVoicefigure;

		View circleView;
		TextView txt_circle_name;
		ImageView img_circle_avatar;
		TextView  txt_circle_desc;
		TextView  txt_circle_count;
		TextView  txt_circle_address;
	}

	static class HeaderViewHolder{
		ImageView icon;
		TextView name;
		TextView count;
		ImageView im_circleNext;
	}

	/**
	 * Linear scan returning the first selected row's index, or -1 when none is selected.
	 */
	public int selectedUserPosition(){
		for(int i = 0; i < messageGroup.size(); i++){
			if(messageGroup.get(i).isSelected())
				return i;
		}
		return -1;
	}

	/**
	 * Flips the toggle stored under key position in headMaps when that key lies in 0..size-1;
	 * other values change nothing but still trigger a refresh. The call is skipped entirely when
	 * position equals selectedUserPosition(). Example: position 1 with state 0 becomes 1, and the
	 * header redraws with the down arrow.
	 */
	public void OpenUser(int position){
		if(position!=selectedUserPosition()) {
			for (int i = 0; i < headMaps.size(); i++) {
				if (position == i) {
					if (headMaps.get(i) == 0) {
						headMaps.put(position, 1);
					} else {
						headMaps.put(position, 0);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Host lifecycle code must call this; it stops and frees the shared player so audio does not
	 * continue after the screen pauses.
	 */
	public void onPause() {
		if(mediaPlayer!=null){           //播放后退出播放声音 释放资源
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}


}
