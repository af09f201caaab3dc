/*
 * Lets the user pick tags from a server-loaded list shown in a random grid, and returns the picks
 * to the caller as an activity result. Each resume fetches the list through UserService. It then
 * builds a TagAdapter whose taps call back chooseTag, and hands it, with the tag names, to
 * AndroidRandomGrid. Picks pile up in choosedTags. The activity finishes with RESULT_OK and
 * comma-joined "tag_id" and "zone_name" extras, either when the pick limit is reached or when the
 * finish button is pressed.
 */
package com.renrenex.android.chs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.androidrandomgrid.AndroidRandomGrid;
import com.renrenex.android.chs.model.TagListModel;
import com.renrenex.android.chs.model.TagModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TagActivity extends BaseActivity implements View.OnClickListener,
		TagAdapter.ChooseTagEvent {

	private GridView gridview;

	private TagAdapter tagAdapter;

	/**
	 * Number of picks that ends the screen, read from the CHOOSE_TAG_LIMIT extra; the default of 1
	 * makes a single tap return at once.
	 */
	private int chooseTagLimit = 1;

	/**
	 * Picks in tap order; this list is kept across the list reloads in onResume and is not
	 * deduplicated.
	 */
	private ArrayList<TagModel> choosedTags = new ArrayList<TagModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ativity_tag);

		chooseTagLimit = getIntent().getIntExtra("CHOOSE_TAG_LIMIT", 1);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_tag3).setOnClickListener(this);
		findViewById(R.id.relFinish).setOnClickListener(this);

		((TextView) findViewById(R.id.txt_name)).setText("个性标签");

		// The list is loaded in onResume, so a tag made in CreateTagAtivity shows on return.
		mRandomGrid = new AndroidRandomGrid();

	}

	private AndroidRandomGrid mRandomGrid;

	/**
	 * Requests the current user's tags with the global token and user id. An ok reply rebuilds the
	 * adapter and grid, a reply that is not ok changes nothing, and a network failure shows a
	 * warning dialog.
	 */
	private void getTagList() {
		UserService serice = restAdapter.create(UserService.class);
		serice.getTagList(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
				new retrofit.Callback<TagListModel>() {

					@Override
					public void success(TagListModel tagsModel, Response response) {
						if (tagsModel.isOk()) {
							LinearLayout mLayout = (LinearLayout) findViewById(R.id.lytBoard);
							// Setup some values to our custome view
							ArrayList<String> mValues = new ArrayList<String>();

							// Names are gathered in list order so that mValues lines up, index by
							// index, with the adapter's items.
							for (int i = 0; i < tagsModel.getTag_list().size(); i++)
								mValues.add(tagsModel.getTag_list().get(i)
										.getTag_name());
							TagAdapter mAdapater = new TagAdapter(TagActivity.this,
									tagsModel.getTag_list(), TagActivity.this);
							mRandomGrid.setAdapter(mAdapater, mValues);
							mRandomGrid.show(mLayout,TagActivity.this);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_tag3: {
			Intent intent = new Intent();
			intent.setClass(this, CreateTagAtivity.class);
			startActivity(intent);
			break;
		}
		case R.id.relFinish: {

			// For chosen ids 3 and 7 named "a" and "b", the loop builds "3,7," and "a,b,", and the
			// trim below gives "3,7" and "a,b"; with nothing chosen both extras are empty strings.
			String tagNames = "";
			String tagIds = "";

			for (int i = 0; i < choosedTags.size(); i++) {
				tagIds = tagIds + choosedTags.get(i).getTag_id() + ",";
				tagNames = tagNames + choosedTags.get(i).getTag_name() + ",";
			}
			// Strip the trailing comma, if any tag was chosen
			if (tagIds.length() > 0) {
				tagIds = tagIds.substring(0, tagIds.length() - 1);
				tagNames = tagNames.substring(0, tagNames.length() - 1);
			}

			Intent intent = new Intent();
			intent.putExtra("tag_id", tagIds);
			intent.putExtra("zone_name", tagNames);
			setResult(Activity.RESULT_OK, intent);

			finish();
		}
		default:
			break;
		}
	}

	@Override
	public void chooseTag(TagModel tagModel) {
		// Each tap appends, so tapping the same tag twice adds it twice and counts twice toward
		// the limit; with a limit of 2, the second tap returns both picks the same way as the
		// finish button.
		choosedTags.add(tagModel);
		if (choosedTags.size() >= chooseTagLimit) {
			String tagNames = "";
			String tagIds = "";

			for (int i = 0; i < choosedTags.size(); i++) {
				tagIds = tagIds + choosedTags.get(i).getTag_id() + ",";
				tagNames = tagNames + choosedTags.get(i).getTag_name() + ",";
			}
			// At least one tag is held here, so each string ends in a comma to remove.
			tagIds = tagIds.substring(0, tagIds.length() - 1);
			tagNames = tagNames.substring(0, tagNames.length() - 1);

			Intent intent = new Intent();
			intent.putExtra("tag_id", tagIds);
			intent.putExtra("zone_name", tagNames);
			setResult(Activity.RESULT_OK, intent);

			finish();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		getTagList();
		// Analytics page timing starts here and ends in onPause, so the two calls stay paired.
		MobclickAgent.onPageStart("TagActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TagActivity");
		MobclickAgent.onPause(this);
	}
}
