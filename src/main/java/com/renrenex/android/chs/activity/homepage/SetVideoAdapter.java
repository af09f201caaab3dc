/*
 * Adapts a list of frame bitmaps into a horizontal strip of thumbnails and marks one of them as
 * selected. The owning screen passes the list in and changes the selection through
 * setSelectedItemPosition. It then calls notifyDataSetChanged so getView redraws the overlay.
 * getDataList hands back the same list so the caller can read the chosen bitmap.
 */
package com.renrenex.android.chs.activity.homepage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrenex.android.chs.R;

import java.util.List;

public class SetVideoAdapter extends BaseAdapter {


	private List<Bitmap> coverList;
	private Activity activity;
	private DynamicHolder holder = null;
	/**
	 * Starts at 0 so the first thumbnail is marked, which matches a caller that shows the first
	 * bitmap by default. No range check is made against the list size.
	 */
	private int selectedItemPosition = 0;

	public SetVideoAdapter(Activity activity, List<Bitmap> coverList) {
		this.activity = activity;
		this.coverList = coverList;
	}

	public int getCount() {
		return coverList.size();
	}

	public Object getItem(int position) {
		return coverList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List<Bitmap> getDataList() {
		return coverList;
	}

	public void setSelectedItemPosition(int posi) {
		selectedItemPosition = posi;
	}

	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a fresh row is inflated and has its two views cached in a holder. A recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_video_cover_item, parent, false);
			holder = new DynamicHolder();
			holder.img_cover = (ImageView) convertView.findViewById(R.id.image_cover);
			holder.selected_item = (RelativeLayout) convertView.findViewById(R.id.view_selected_item);
			convertView.setTag(holder);
		} else {
			holder = (DynamicHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps the overlay's space, so a recycled row that was
		// selected is cleared without changing size.
		if (selectedItemPosition == position) {
			holder.selected_item.setVisibility(View.VISIBLE);
		} else {
			holder.selected_item.setVisibility(View.INVISIBLE);
		}

		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;

		// Both views are sized to a ninth of the screen width. For example, 1080 px gives 120 px
		// per thumbnail.
		holder.img_cover.getLayoutParams().width = width / 9;
		holder.selected_item.getLayoutParams().width = width / 9;
		holder.img_cover.setImageBitmap(coverList.get(position));

		return convertView;
	}

	class DynamicHolder {
		ImageView img_cover;
		RelativeLayout selected_item;
	}

}
