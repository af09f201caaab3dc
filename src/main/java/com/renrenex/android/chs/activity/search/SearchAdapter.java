/*
 * Feeds the tag grid: it wraps the caller's list directly, so SearchActivity refreshes it by
 * editing getDataList() and calling notifyDataSetChanged. Each cell is inflated once and reused
 * through a TagHolder kept as the view's tag. getView colors the name by tag id modulo 7 and picks
 * one of three images by trimmed name length.
 */
package com.renrenex.android.chs.activity.search;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.TagModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private Activity activity;
	List<TagModel> tagModel;
	private LayoutInflater inflater;
	TagHolder tagHolder;

	public SearchAdapter(Activity c, List<TagModel> tagModel) {
		activity = c;
		this.tagModel = tagModel;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return tagModel.size();
	}

	public Object getItem(int position) {
		return tagModel.get(position);
	}

	/**
	 * Item ids are just positions; ids are not stable when the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	public List<TagModel> getDataList() {
		return tagModel;
	}

	private int clickTemp = -1;

	public View getView(int position, View view, ViewGroup viewGroup) {
		// A recycled view already carries its holder, so inflation and findViewById run only for
		// new cells.
		if (view == null) {
			view = inflater.inflate(R.layout.tag_gridview_item, viewGroup,false);
			tagHolder = new TagHolder();
			tagHolder.tagName = (TextView) view.findViewById(R.id.txt_tagName);
			tagHolder.tag = (ImageView) view.findViewById(R.id.img_tag);
			tagHolder.layout = view.findViewById(R.id.rel_tag);
			view.setTag(tagHolder);
		} else {
			tagHolder = (TagHolder) view.getTag();
		}
		
		TagModel tag = tagModel.get(position);
		
		  
		
		// Picks one of seven colors, e.g. id 15 gives 1 and red. Java's % keeps the sign, so a
		// negative id yields -1 to -6 and reaches the last branch, which sets the name but keeps
		// the recycled view's previous color.
		int num=tag.getTag_id()%7;
		
		if (num == 0) {
			tagHolder.tagName.setText(tag.getTag_name());
			tagHolder.tagName.setTextColor(Color.MAGENTA);
		} else if (num == 1) {
			tagHolder.tagName.setText(tag.getTag_name());
			tagHolder.tagName.setTextColor(Color.RED);
		} else if(num == 2){
			tagHolder.tagName.setText(tag.getTag_name());
			tagHolder.tagName.setTextColor(Color.GREEN);
		}else if(num == 3){
			tagHolder.tagName.setText(tag.getTag_name());
			tagHolder.tagName.setTextColor(Color.BLUE);
		}else if(num == 4){
			tagHolder.tagName.setText(tag.getTag_name());
			tagHolder.tagName.setTextColor(Color.DKGRAY);
		}else if(num == 5){
			tagHolder.tagName.setText(tag.getTag_name());
			tagHolder.tagName.setTextColor(Color.GRAY);
		}
	   else if(num == 6){
		tagHolder.tagName.setText(tag.getTag_name());
		tagHolder.tagName.setTextColor(Color.CYAN);
	}
	else {
			tagHolder.tagName.setText(tag.getTag_name());
		}

		// Image choice depends on the name length after trimming: 3, 4 or any other length, so "
		// abc " counts as 3.
		if (tag.getTag_name().trim().length() == 3) {

			HSGlobal.getInstance().getImageLoader()
					.displayImage("drawable://2130838010", tagHolder.tag,
							HSGlobal.getInstance().getOnlyOnDiskOptions());

		} else if (tag.getTag_name().trim().length() == 4) {

			HSGlobal.getInstance().getImageLoader()
					.displayImage("drawable://2130838011", tagHolder.tag,
							HSGlobal.getInstance().getOnlyOnDiskOptions());
		} else {

			HSGlobal.getInstance().getImageLoader()
					.displayImage("drawable://2130838009", tagHolder.tag,
							HSGlobal.getInstance().getOnlyOnDiskOptions());
		}

		return view;
	}

	class TagHolder {
		TextView tagName;
		ImageView tag;
		View layout;
	}

}
