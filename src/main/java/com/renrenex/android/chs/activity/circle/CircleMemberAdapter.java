/*
 * Shows circle members in a list, one row per CircleMemberModel taken from the list passed to the
 * constructor. getView fills a new or recycled row through a tagged holder with the nickname,
 * status, formatted distance, charm and fortune, and the avatar is loaded by the shared image
 * loader. getDataList hands back the same list object the adapter reads, so changes made to it
 * appear after notifyDataSetChanged.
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
import com.renrenex.android.chs.model.CircleMemberModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class CircleMemberAdapter extends BaseAdapter {
	/**
	 * Read directly by getCount, getItem and getView. The constructor stores the reference as
	 * given, so it must not be null.
	 */
	List<CircleMemberModel> circleMembers;
	private Activity activity;
	private LayoutInflater inflater;
    circleMemberHolder holder = null;

	public CircleMemberAdapter(Activity context, List<CircleMemberModel> circleMembers){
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
		// Row ids are positions, so they shift when members are added or removed.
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
        TextView txt_user_charm;
        TextView txt_user_fotune;
        TextView txt_Sign;
        RelativeLayout relativeLayout;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The model is fetched before the view check, and the shared holder field is reassigned on
        // every call.
        final CircleMemberModel circleMember = circleMembers.get(position);
        if(convertView == null){
            convertView = inflater.inflate(R.layout.circlemember_listview_item, parent,false);
            holder = new circleMemberHolder();
            holder.img_user_avatar = (ImageView) convertView.findViewById(R.id.img_messageGrouphead);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rel_rel4);
            holder.txt_nick_name = (TextView) convertView.findViewById(R.id.txt_messageGroupName);
            holder.img_messageGroupstatefigure = (ImageView) convertView.findViewById(R.id.img_messageGroupstatefigure);
            holder.txt_user_status = (TextView) convertView.findViewById(R.id.txt_messageGroupstatefigure);
            holder.txt_user_distance = (TextView) convertView.findViewById(R.id.txt_messageGroupstateFromfigure);
            holder.txt_user_charm = (TextView) convertView.findViewById(R.id.txt_messageGroupCharm);
            holder.txt_user_fotune = (TextView) convertView.findViewById(R.id.txt_messageGroupWealth);
            holder.txt_Sign = (TextView)convertView.findViewById(R.id.txt_Sign);
            convertView.setTag(holder);
        }else{
            holder=(circleMemberHolder)convertView.getTag();
        }
        holder.txt_nick_name.setText(circleMember.getNick_name());

        holder.txt_user_status.setText(circleMember.getUser_status());

        // The status icon shows only for a non-empty status; a null status would throw on
        // length().
        if (circleMember.getUser_status().length()>0){
            holder.img_messageGroupstatefigure.setVisibility(View.VISIBLE);
        }else {
            holder.img_messageGroupstatefigure.setVisibility(View.INVISIBLE);
        }
        // Distance text comes from HSUtility.calcDistanceName applied to the member's raw
        // distance.
        holder.txt_user_distance.setText(HSUtility.calcDistanceName(circleMember.getUser_distance()));

        HSGlobal.getInstance().getImageLoader().displayImage(circleMember.getUser_avatar(), holder.img_user_avatar);

        holder.txt_user_charm.setText(Integer.toString(circleMember.getUser_charm()));

        // Double.toString makes whole values show with a trailing .0, for example 25.0.
        holder.txt_user_fotune.setText(Double.toString(circleMember.getUser_fortune()));

        // rel_rel4 is hidden only on the last row. It is set in both branches because rows are
        // recycled.
        if (circleMembers.size() -1 == position){
            holder.relativeLayout.setVisibility(View.GONE);
        }else {
            holder.relativeLayout.setVisibility(View.VISIBLE);
        }
		return convertView;
	}
}
