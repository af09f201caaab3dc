/*
 * Turns a list of search result models into list rows, each showing an avatar, a name and an
 * optional origin line. The part of the name that matches the search term is drawn in colour. The
 * list is the one the caller passes in, and the activity refills it in place through getDataList
 * before calling notifyDataSetChanged. Rows are recycled through a view holder stored in each
 * row's tag.
 */
package com.renrenex.android.chs.activity.search;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.CombineSearchModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class SearchMoreAdapter extends BaseAdapter {

	private Activity activity;

	private LayoutInflater inflater;
	
	/**
	 * This is the caller's list itself, not a copy, so changes made through getDataList show up
	 * here directly.
	 */
	List<CombineSearchModel> combineSearchModel;
	
	SearchMoreAdapter.CombineSearchHolder holder = null;
	
	/**
	 * The highlight term stays fixed for the life of the adapter; the activity builds a new
	 * adapter to change it.
	 */
	private String userInput = "";

	public SearchMoreAdapter(Activity context, List<CombineSearchModel> combineSearchModel, String userInput) {
		this.activity = context;
		this.combineSearchModel = combineSearchModel;
		this.userInput = userInput;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return combineSearchModel.size();
	}

	@Override
	public Object getItem(int position) {
		return combineSearchModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across refreshes.
		return position;
	}

	
	public List<CombineSearchModel> getDataList() {
		return combineSearchModel;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once. Recycled rows reuse the
		// holder from their tag instead of searching again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_listview_item, parent, false);
			holder = new SearchMoreAdapter.CombineSearchHolder();
			holder.NearbyTabulationItem = (RelativeLayout)convertView.findViewById(R.id.NearbyTabulationItem);
			holder.img_headfigure = (ImageView) convertView.findViewById(R.id.img_headfigure);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_from = (TextView) convertView.findViewById(R.id.txt_from);
			convertView.setTag(holder);
		}
		else {
			holder = (CombineSearchHolder) convertView.getTag();
		}

		CombineSearchModel combineSearch = combineSearchModel.get(position);
		String name = combineSearch.getName(); 
		// Highlight the first case-insensitive match of the user input in the name
		if(name!=null && name.toLowerCase().contains(this.userInput.toLowerCase())) {
			// For example, name "Alice" with input "LI" gives index 1 and len 2, so the markup
			// becomes "A<font color=#ff0066>li</font>ce" and the name keeps its own casing. An
			// empty input matches at index 0 with length 0, which wraps an empty string.
			int index = name.toLowerCase().indexOf(this.userInput.toLowerCase());
			int len = this.userInput.length();
	        Spanned temp = Html.fromHtml(name.substring(0,index) 
	        		+ "<font color=#ff0066>" + name.substring(index,index+len) + "</font>" 
	        		+ name.substring(index+len,name.length()));
	        holder.txt_name.setText(temp);			
		} else {
			holder.txt_name.setText(combineSearch.getName());
		}
		
		// An empty origin hides the line. Because rows are recycled, the other branch must set it
		// visible again.
		if(combineSearch.getFrom().length()==0) {
			holder.txt_from.setVisibility(View.GONE);
		} else {
			holder.txt_from.setVisibility(View.VISIBLE);
			holder.txt_from.setText("来自: " + combineSearch.getFrom());			
		}
		// The shared image loader fills the avatar view, which may already show an earlier row's
		// picture because the view is recycled.
		HSGlobal.getInstance().getImageLoader().displayImage(combineSearch.getAvatar(),holder.img_headfigure);
		return convertView;
	}
	
	class CombineSearchHolder {
		RelativeLayout NearbyTabulationItem;
		ImageView img_headfigure;
		TextView txt_name;
		TextView txt_from;
	}
}
