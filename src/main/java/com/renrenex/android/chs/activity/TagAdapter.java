/*
 * Supplies one view per TagModel for the random grid, styling each by tag id and name length and
 * reporting taps through ChooseTagEvent. Views are reused through a TagHolder stored as the view's
 * tag. Each getView rebinds the text, the colour, a random alignment and a background image, then
 * attaches a click listener that enlarges the text and calls chooseTag.
 */
package com.renrenex.android.chs.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.TagModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;
import java.util.Random;

public class TagAdapter extends BaseAdapter {
	/**
	 * Callback for a tapped tag; TagActivity implements it to collect picks.
	 */
	public interface ChooseTagEvent {
		void chooseTag(TagModel tagModel);
	}

	;

	class TagHolder {
		public TextView tagName;
		public ImageView tag;
		public View layout;
	}

	;
	private Activity activity;
	List<TagModel> tagModel;

	private LayoutInflater inflater = null;

	private int clickTemp = -1;

	public TagAdapter(Activity c, List<TagModel> tagModel,
			ChooseTagEvent chooseTagEvent) {
		activity = c;
		this.tagModel = tagModel;
		inflater = LayoutInflater.from(activity);
		this.chooseTagEvent = chooseTagEvent;
	}

	@Override
	public int getCount() {
		return tagModel.size();
	}

	@Override
	public Object getItem(int position) {
		return tagModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ChooseTagEvent chooseTagEvent;

	public List<TagModel> getDataList() {
		return tagModel;
	}

	/**
	 * Holder bound last; every getView call overwrites it, so listeners capture a local copy
	 * instead.
	 */
	TagHolder tagHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tag_gridview_item, parent,
					false);
			tagHolder = new TagHolder();

			// Each new cell is a third of the parent width less one pixel, and 100 pixels tall;
			// for example, 299 by 100 for a 900-pixel parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					(parent.getWidth() / 3 - 1), 100));

			tagHolder.tagName = (TextView) convertView
					.findViewById(R.id.txt_tagName);
			tagHolder.tag = (ImageView) convertView.findViewById(R.id.img_tag);
			tagHolder.layout = convertView.findViewById(R.id.rel_tag);

			convertView.setTag(tagHolder);
		} else {
			tagHolder = (TagHolder) convertView.getTag();
		}

		final TagModel tag = tagModel.get(position);

		// The colour cycles through seven by id: id 10 gives 10 % 7 = 3, which is blue. A negative
		// id gives a negative remainder and reaches default, which sets the name but keeps
		// whatever colour a reused view already had.
		switch (tag.getTag_id() % 7) {
		case 0: {
			tagHolder.tagName.setText(tag.getTag_name());
			tagHolder.tagName.setTextColor(Color.MAGENTA);
		}
			break;
		case 1: {
			tagHolder.tagName.setText(tag.getTag_name());

			tagHolder.tagName.setTextColor(Color.RED);
		}
			break;
		case 2: {
			tagHolder.tagName.setText(tag.getTag_name());

			tagHolder.tagName.setTextColor(Color.GREEN);
		}
			break;
		case 3: {
			tagHolder.tagName.setText(tag.getTag_name());

			tagHolder.tagName.setTextColor(Color.BLUE);
		}
			break;
		case 4: {
			tagHolder.tagName.setText(tag.getTag_name());

			tagHolder.tagName.setTextColor(Color.DKGRAY);
		}
			break;
		case 5: {
			tagHolder.tagName.setText(tag.getTag_name());

			tagHolder.tagName.setTextColor(Color.GRAY);
		}
			break;
		case 6: {
			tagHolder.tagName.setText(tag.getTag_name());

			tagHolder.tagName.setTextColor(Color.CYAN);
		}
			break;
		default: {
			tagHolder.tagName.setText(tag.getTag_name());
		}

		}

		// nextInt(3) + 1 yields 1 to 3, choosing left, right or centre alignment; it is drawn
		// again on each getView, so a cell can move when rebound.
		int n = new Random().nextInt(3) + 1;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (n == 1)
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else if (n == 2)
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		else
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		tagHolder.layout.setLayoutParams(lp);

		// The background image depends on the trimmed name length: a length of 3, a length of 4
		// and any other length each get their own drawable.
		if (tag.getTag_name().trim().length() == 3) {
			HSGlobal.getInstance().getImageLoader()
					.displayImage("drawable://2130838010", tagHolder.tag);
		} else if (tag.getTag_name().trim().length() == 4) {
			HSGlobal.getInstance().getImageLoader()
					.displayImage("drawable://2130838011", tagHolder.tag);
		} else {
			HSGlobal.getInstance().getImageLoader()
					.displayImage("drawable://2130838009", tagHolder.tag);

		}

		// Captured so that the listener changes this row's text, not whichever holder the shared
		// field points to later.
		final TagHolder holder = tagHolder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 18sp size stays on this view, because getView never sets the text size when
				// rebinding.
				holder.tagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

				chooseTagEvent.chooseTag(tag);
			}

		});

		return convertView;
	}
}
