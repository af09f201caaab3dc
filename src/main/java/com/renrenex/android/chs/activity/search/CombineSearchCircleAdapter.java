/*
 * Feeds search results held as CombineSearchModel entries into ListView rows inflated from
 * search_listview_item. The constructor stores the given list and the user's search text; the
 * count, item and data-list methods read that list directly. getView recycles rows through a view
 * holder kept in each row's tag, highlights the first case-insensitive match of the search text in
 * the name, hides the source line when it is empty, and asks the shared image loader to fill the
 * avatar.
 */
package com.renrenex.android.chs.activity.search;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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

public class CombineSearchCircleAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Compared in lowercase against each name to find the part to colour.
	 */
	private String userInput = "";

	/**
	 * Overwritten by each getView call with the holder of the row it is binding.
	 */
	CombineSearchHolder holder = null;
	private Activity activity;

	List<CombineSearchModel> combineSearchModel;	//listView 显示的数据


	public CombineSearchCircleAdapter(Activity c,List<CombineSearchModel> combineSearchModel,String userInput) {
		this.activity=c;
		this.combineSearchModel=combineSearchModel;
		this.userInput=userInput;
		inflater = LayoutInflater.from(activity);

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
		// Ids equal positions, so they shift when items are added, removed or reordered.
		return position;
	}
	/**
	 * 获取当前的数据集
	 */
	public List<CombineSearchModel> getDataList() {
		// The stored list is returned as is, so callers editing it edit the adapter's data.
		return this.combineSearchModel;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no recycled view a row is inflated and tagged with a new holder; otherwise the
		// existing holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_listview_item,parent, false);
			holder = new CombineSearchHolder();
			holder.NearbyTabulationItem = (RelativeLayout) convertView.findViewById(R.id.NearbyTabulationItem);
			holder.img_headfigure = (ImageView) convertView.findViewById(R.id.img_headfigure);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_from = (TextView) convertView.findViewById(R.id.txt_from);

			convertView.setTag(holder);
		} else {
			holder = (CombineSearchHolder) convertView.getTag();
		}
		
		CombineSearchModel combineSearch = combineSearchModel.get(position);
			// 将名称中与用户输入匹配的部分标红
					String name = combineSearch.getName();
					// Example: name "Circle Fans" with input "FAN" gives index 7 and len 3, so
					// "Circle " is plain, "Fan" is coloured and "s" follows plain.
					if(name!=null&&name.toLowerCase().contains(userInput.toLowerCase())){
						int index = name.toLowerCase().indexOf(userInput.toLowerCase());
						int len=userInput.length();  
						// The three pieces are escaped separately so only the inserted font tag is
						// read as markup.
						Spanned temp = Html.fromHtml(TextUtils.htmlEncode(name.substring(0,index))+ "<font color=#ff0066>" +TextUtils.htmlEncode(name.substring(index,index+len)) + "</font>" +  TextUtils.htmlEncode(name.substring(index+len,name.length())));
						holder.txt_name.setText(temp);
					}else{
						holder.txt_name.setText(combineSearch.getName());
					}
					
					// Because rows are reused, the source line is explicitly made VISIBLE whenever
					// it has text, undoing a GONE set for an earlier item.
					if (combineSearch.getFrom().length() == 0) {
						holder.txt_from.setVisibility(View.GONE);
					}else{
						holder.txt_from.setVisibility(View.VISIBLE);
						holder.txt_from.setText("来自: " + combineSearch.getFrom());
					}

				
		//download and display image from url
		HSGlobal.getInstance().getImageLoader().displayImage(combineSearch.getAvatar(), holder.img_headfigure);

		return convertView;
	}


	/**
	 * Per-row cache of child views, stored as the row's tag when the row is inflated.
	 */
	class CombineSearchHolder {
		RelativeLayout NearbyTabulationItem;
		ImageView img_headfigure;
		TextView txt_name,txt_from;

	}
	
	
}
