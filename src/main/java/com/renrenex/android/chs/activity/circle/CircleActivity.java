/*
 * Shows the user's circles in a sticky-header list whose header groups can be collapsed, and opens
 * a circle's chat when a row is tapped. getCircleList asks the server with the global token, user
 * id and last known latitude and longitude, then loads an ok reply into the adapter. onResume
 * builds a fresh adapter and requests again. Because onResume always follows onCreate, the first
 * display sends two requests. The header buttons open circle creation, close the screen, or open
 * search.
 */
package com.renrenex.android.chs.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.chat.ChatRoomActivity;
import com.renrenex.android.chs.activity.search.SearchActivity;
import com.renrenex.android.chs.model.CircleDescModel;
import com.renrenex.android.chs.model.CircleListsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CircleActivity extends BaseActivity implements
		View.OnClickListener{

	LayoutInflater lf;
	private CircleItemAdapter circleItemAdapter;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private PtrClassicFrameLayout mPtrFrame;
	private View Views;
	private ExpandableStickyListHeadersListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		// The row is hidden at start, so its search listener only matters once something makes it
		// visible.
		findViewById(R.id.rl_circle2).setVisibility(View.GONE);
		findViewById(R.id.im_circleAdd).setOnClickListener(this);
		findViewById(R.id.rl_circle2).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		((TextView) findViewById(R.id.txt_name)).setText("圈子");
		findViewById(R.id.im_circleAdd).setVisibility(View.VISIBLE);

		listView = (ExpandableStickyListHeadersListView)findViewById(R.id.lv_officialName_listView);

		circleItemAdapter = new CircleItemAdapter(this);
		listView.setAdapter(circleItemAdapter);

		lf = getLayoutInflater();
		// Tapping a header flips the adapter's state for that group and expands or collapses the
		// list to match, so both stay in step. headerId is cast to int for the adapter.
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
									  int itemPosition, long headerId, boolean currentlySticky) {
				if(listView.isHeaderCollapsed(headerId)){
					circleItemAdapter.toggleHeader((int)headerId);
					listView.expand(headerId);
				}else{
					circleItemAdapter.toggleHeader((int)headerId);
					listView.collapse(headerId);
				}
			}
		});

		getCircleList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position comes from the adapter that is current, which onResume may have
				// replaced, so rows always match the data on screen.
				CircleDescModel circle = (CircleDescModel)circleItemAdapter.getItem(position);

				Intent intent = new Intent();
				intent.setClass(CircleActivity.this, ChatRoomActivity.class);
				intent.putExtra("NICK_NAME", circle.getCircle_name());
				intent.putExtra("USER_AVATAR", circle.getCircle_avatar());
				// message type of a circle chat
				intent.putExtra("MESSAGE_TYPE", 8);
				// The circle id travels under the "user_id" key, which the chat screen reads
				// together with MESSAGE_TYPE 8.
				intent.putExtra("user_id", circle.getCircle_id());

				startActivity(intent);
			}
		});
	}

	/**
	 * The callback reads the circleItemAdapter field when the reply arrives, not when the request
	 * is made. Each reply therefore fills whichever adapter is current, including one set up by a
	 * later onResume.
	 */
	private void getCircleList() {
		UserService service = restAdapter.create(UserService.class);
		service.getCircleList(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
				HSGlobal.getInstance().getLast_loc_lat(),
				HSGlobal.getInstance().getLast_loc_lon(),
				new Callback<CircleListsModel>() {

					@Override
					public void success(CircleListsModel circleListsModel,
										Response response) {
						// A reply that is not ok leaves the list unchanged and shows no message.
						// Only transport failures reach the warning below.
						if (circleListsModel.isOk()) {
							circleItemAdapter.setData(circleListsModel);
							circleItemAdapter.notifyDataSetChanged();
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
			case R.id.rl_circle2:
				Intent intent = new Intent();
				intent.setClass(CircleActivity.this, SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.im_circleAdd:
				Intent circleAdd = new Intent();
				circleAdd.setClass(CircleActivity.this, CreateCircleActivity.class);
				startActivity(circleAdd);
				break;
            default:
                break;

        }
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CircleActivity");
        MobclickAgent.onResume(this);

		// Finding the list again and setting a new, empty adapter drops the old rows. The list
		// stays blank until this resume's request answers.
		listView = (ExpandableStickyListHeadersListView)findViewById(R.id.lv_officialName_listView);

		circleItemAdapter = new CircleItemAdapter(this);
		listView.setAdapter(circleItemAdapter);

		// Reloading on every resume lets a circle made on CreateCircleActivity appear when the
		// user comes back.
		getCircleList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page view that onResume started, keeping the Umeng page timing paired.
        MobclickAgent.onPageEnd("CircleActivity");
        MobclickAgent.onPause(this);
    }
}
