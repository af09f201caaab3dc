/*
 * Shows a paged list of people, either the visitors of one user or the users who liked one dynamic
 * post, chosen by the "differentiate" intent extra. onCreate reads the extras, sets the title,
 * attaches an empty RecentVisitorsAdapter and requests the first page. Each request sends
 * currentItemsCount as the offset with a page size of 10. A successful response appends its
 * entries to the adapter's list and refreshes it, or shows the empty message if nothing has been
 * loaded at all. Tapping a row opens PersonalDetailedActivity for that person.
 */
package com.renrenex.android.chs.activity.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.NearbyPersonModel;
import com.renrenex.android.chs.model.NearbyPersonsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecentVisitors extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener{

	private ListView listNearby;

	/**
	 * This is the running total of rows received, sent as the offset of the next request; it grows
	 * by each page's size.
	 */
	private int currentItemsCount = 0;

	/**
	 * This is the user whose visitors are listed; it stays -1 when the intent lacks
	 * "detail_user_id".
	 */
	private int DetailUserId=-1;

	private int differentiate=0;//访客列表为0,其他为喜欢人员列表

	private ListView listView;
	private RecentVisitorsAdapter recentVisitorsAdapter;

	private String userDynamicHistoryId;//动态详情点击的来源动态ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_visitors);

		DetailUserId=getIntent().getIntExtra("detail_user_id", -1);   //得到点击的人user_id

		// A missing extra gives -1, which falls into the liked-users branch, the same as any
		// non-zero value.
		differentiate=getIntent().getIntExtra("differentiate", -1);

		if(getIntent().getStringExtra("user_dynamic_history_id")!=null){
			userDynamicHistoryId=getIntent().getStringExtra("user_dynamic_history_id");
		}
		if(differentiate==0){
			((TextView)findViewById(R.id.txt_name)).setText("访客列表");
		}else{
			((TextView)findViewById(R.id.txt_name)).setText("喜欢人员列表");
		}

		findViewById(R.id.btn_back).setOnClickListener(this);

		listNearby = (ListView) findViewById(R.id.Nearby_listView);
		// listNearby and listView refer to the same ListView, so this listener and the adapter act
		// on one list.
		listNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NearbyPersonModel model = (NearbyPersonModel) listNearby.getItemAtPosition(position);
				int user_id= model.getUser_id();
				int state=0;
				Intent intent = new Intent();
				// Both values are passed as strings, not ints; state is always "0" here.
				intent.putExtra("state",String.valueOf(state));
				intent.putExtra("detail_user_id",String.valueOf(user_id));
				intent.setClass(RecentVisitors.this, PersonalDetailedActivity.class);
				startActivity(intent);
			}
		});

		listView = (ListView) findViewById(R.id.Nearby_listView);

		// The adapter starts empty and is filled in place through getDataList as pages arrive.
		recentVisitorsAdapter = new RecentVisitorsAdapter(this, new ArrayList<NearbyPersonModel>());
		listView.setAdapter(recentVisitorsAdapter);
		//当页面初始化的时候，就需要去请求数据
		if(differentiate==0){
			getRecentVisitors();
		}else{
			GetFavorUsersByDynamicID();
		}
	}




	private void getRecentVisitors() {
		UserService ser= restAdapter.create(UserService.class);
		// The arguments are the token, the current user, the viewed user, the last known latitude
		// and longitude, the offset (currentItemsCount) and a page size of 10.
		ser.getRecentVisitorList(HSGlobal.getInstance().getToken(),HSGlobal.getInstance().getUser_id(),DetailUserId,
				HSGlobal.getInstance().getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon(),
				currentItemsCount,10, new retrofit.Callback<NearbyPersonsModel>() {
					@Override
					public void success(NearbyPersonsModel nearbyPersonsModel, Response response) {
						if (nearbyPersonsModel.isOk())
						{
							// The count is updated before the empty check, so the message appears
							// only when the total, not just this page, is zero. For example, a
							// first page of 0 entries shows the message, while a later page of 0
							// after 10 rows leaves the list as it is.
							currentItemsCount+=nearbyPersonsModel.getNearby_person_list().size();
							if (currentItemsCount==0){
								RecentVisitors.this.findViewById(R.id.txt_msg).setVisibility(View.VISIBLE);
								RecentVisitors.this.findViewById(R.id.Nearby_listView).setVisibility(View.GONE);
							}else{
								// The new page is appended to the existing rows rather than
								// replacing them, so the order follows the pages.
								recentVisitorsAdapter.getDataList().addAll(nearbyPersonsModel.getNearby_person_list());
								recentVisitorsAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							RecentVisitors.this.showSimpleWarnDialog(nearbyPersonsModel.getMessage());
						}
					}
					@Override
					public void failure(RetrofitError error) {
						RecentVisitors.this.showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}
	/**
	 * This mirrors getRecentVisitors but is keyed by the dynamic post ID instead of a user ID.
	 */
	private void GetFavorUsersByDynamicID() {
		UserService ser= restAdapter.create(UserService.class);
		// userDynamicHistoryId is parsed as an int, so this branch needs the intent to carry a
		// numeric "user_dynamic_history_id" extra.
		ser.GetFavorUsersByDynamicID(HSGlobal.getInstance().getToken(),HSGlobal.getInstance().getUser_id(),Integer.parseInt(userDynamicHistoryId),
				HSGlobal.getInstance().getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon(),
				currentItemsCount,10, new retrofit.Callback<NearbyPersonsModel>() {
					@Override
					public void success(NearbyPersonsModel nearbyPersonsModel, Response response) {

						if (nearbyPersonsModel.isOk()) {
							currentItemsCount+=nearbyPersonsModel.getNearby_person_list().size();
							if (currentItemsCount==0){
								RecentVisitors.this.findViewById(R.id.txt_msg).setVisibility(View.VISIBLE);
								RecentVisitors.this.findViewById(R.id.Nearby_listView).setVisibility(View.GONE);
							}else{
								recentVisitorsAdapter.getDataList().addAll(nearbyPersonsModel.getNearby_person_list());
								recentVisitorsAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							RecentVisitors.this.showSimpleWarnDialog(nearbyPersonsModel.getMessage());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						RecentVisitors.this.showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NearbyLabelActivity"); //统计页面
		MobclickAgent.onResume(this);

		recentVisitorsAdapter.onPause();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NearbyLabelActivity");
		MobclickAgent.onPause(this);

		recentVisitorsAdapter.onPause();
	}

	/**
	 * 当打开子页面后，在关闭子页面要回调这个方法,用于刷新本页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On an OK result, a fresh empty adapter replaces the old one and the visitor list is
		// requested again.
		if (resultCode == RESULT_OK) {
			//刷新列表
			this.listView = (ListView) this.findViewById(R.id.Nearby_listView);
			this.recentVisitorsAdapter = new RecentVisitorsAdapter(this, new ArrayList<NearbyPersonModel>());
			this.listView.setAdapter(recentVisitorsAdapter);
			getRecentVisitors();
		}
	}
}
