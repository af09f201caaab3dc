/*
 * Grid adapter that shows the name of each user status in its own cell. It keeps the caller's list
 * by reference and exposes it through getDataList, so callers change the data in place and then
 * call notifyDataSetChanged.
 */
package com.renrenex.android.chs.activity.nearby;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.UserStatuModel;

import java.util.List;

public class SelectionPageAdapter extends BaseAdapter {
	
	private Activity activity;
	private LayoutInflater inflater;
	List<UserStatuModel> userStatu;
	/**
	 * Shared holder field reassigned on every getView call; its value is only meaningful within
	 * that call.
	 */
	NearbyHolder holder = null;

	public SelectionPageAdapter( Activity context,List<UserStatuModel> userStatus) {
		super();
		activity = context;
		userStatu = userStatus;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public Object getItem(int position) {
		return userStatu.get(position);
	}
	
	public List<UserStatuModel> getDataList() {
        return userStatu;
    }

	@Override
	public int getCount() {
		return userStatu.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is refilled.
		return position;
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// New cells are inflated once and tagged with a holder; recycled cells reuse the tagged
		// TextView instead of looking it up again.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.selection_page_gridview, parent, false);
			holder = new NearbyHolder();
			holder.txt_userStatus = (TextView) convertView.findViewById(R.id.txt_GridViewContent);
			convertView.setTag(holder);
		}else {
			holder = (NearbyHolder) convertView.getTag();
			}
		final UserStatuModel userStatuModel = userStatu.get(position);
		holder.txt_userStatus.setText(userStatuModel.getUser_status_name());

		return convertView;
	}

	class NearbyHolder {
		TextView txt_userStatus;
	}

}
