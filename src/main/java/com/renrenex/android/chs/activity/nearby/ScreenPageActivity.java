/*
 * Filter screen for a user list: a three-tab header picks a sex filter and a grid, filled from the
 * server, lists user statuses. The tabs only record the choice in userSex; tapping a grid item
 * ends the screen with RESULT_OK and returns that item's status id and the recorded sex as string
 * extras. The cancel text finishes without setting a result.
 */
package com.renrenex.android.chs.activity.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.UserStatuModel;
import com.renrenex.android.chs.model.UserStatusModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScreenPageActivity extends BaseActivity implements View.OnClickListener{

	private GridView gridview;
	private SelectionPageAdapter selectionPageAdapter;
	public static int colorpos = -1;
	/**
	 * Empty string stands for the all tab; the female and male tabs store their one-character
	 * labels instead.
	 */
	private String userSex = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_page);
		
		findViewById(R.id.all_RelativeLayout).setOnClickListener(this);
		findViewById(R.id.woman_RelativeLayout).setOnClickListener(this);
		findViewById(R.id.man_RelativeLayout).setOnClickListener(this);
		findViewById(R.id.txt_screen).setOnClickListener(this);
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		TextView name = (TextView) findViewById(R.id.txt_name);
		name.setText("筛选");

		TextView back = (TextView) findViewById(R.id.txt_screen);
		back.setText("取消");
		back.setVisibility(View.VISIBLE);

		gridview = (GridView) findViewById(R.id.selection_page_gridView);
		// The adapter starts with an empty list that getUserStatus refills in place when the
		// server replies, so the grid is blank until then.
		selectionPageAdapter = new SelectionPageAdapter(ScreenPageActivity.this, new ArrayList<UserStatuModel>());
		gridview.setAdapter(selectionPageAdapter);
	
		getUserStatus();
		
		// Starts with the all tab highlighted, matching the initial empty userSex.
		findViewById(R.id.line1).setVisibility(View.VISIBLE);
		TextView txtall = (TextView) findViewById(R.id.txt_all);
		txtall.setTextColor(this.getResources().getColor(R.color.peachRed)) ;
		userSex = "";
		gridview = (GridView) findViewById(R.id.selection_page_gridView);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// 点击的父view即为GridView
			final GridView parent1=(GridView)parent;
			final UserStatuModel userStatuModel = (UserStatuModel) parent1.getItemAtPosition(position);
			int usrStatusId = userStatuModel.getUser_status_id();
			Intent intent =new Intent();
			// Both extras are strings: a status id of 3 is sent as "3", and the sex is "" when the
			// all tab is selected.
			intent.putExtra("user_status_id", String.valueOf(usrStatusId));
			intent.putExtra("sex", String.valueOf(userSex));
			setResult(RESULT_OK, intent);
			ScreenPageActivity.this.finish();
			}
         });
	}


	@Override
	public void onClick(View v) {
		// Each tab shows only its own underline, colours its own label peachRed and the others
		// font14, and records its value in userSex; nothing is returned until a grid item is
		// tapped.
		switch(v.getId()){
		case R.id.all_RelativeLayout:
			findViewById(R.id.line1).setVisibility(View.VISIBLE);
			findViewById(R.id.line2).setVisibility(View.INVISIBLE);
			findViewById(R.id.line3).setVisibility(View.INVISIBLE);
			
			TextView txtall = (TextView) findViewById(R.id.txt_all);
			txtall.setTextColor(this.getResources().getColor(R.color.peachRed)) ;
			TextView txtman = (TextView) findViewById(R.id.txtman);
			txtman.setTextColor(this.getResources().getColor(R.color.font14));
			TextView txtwoman = (TextView) findViewById(R.id.txtwoman);
			txtwoman.setTextColor(this.getResources().getColor(R.color.font14));
			userSex = "";
			break;
		case R.id.woman_RelativeLayout:
			findViewById(R.id.line1).setVisibility(View.INVISIBLE);
			findViewById(R.id.line2).setVisibility(View.VISIBLE);
			findViewById(R.id.line3).setVisibility(View.INVISIBLE);
			
			TextView txtall1 = (TextView) findViewById(R.id.txt_all);
			txtall1.setTextColor(this.getResources().getColor(R.color.font14));
			TextView txtman1 = (TextView) findViewById(R.id.txtman);
			txtman1.setTextColor(this.getResources().getColor(R.color.font14));
			TextView txtwoman1 = (TextView) findViewById(R.id.txtwoman);
			txtwoman1.setTextColor(this.getResources().getColor(R.color.peachRed));
			userSex = "女";
			break;
		case R.id.man_RelativeLayout:
			findViewById(R.id.line1).setVisibility(View.INVISIBLE);
			findViewById(R.id.line2).setVisibility(View.INVISIBLE);
			findViewById(R.id.line3).setVisibility(View.VISIBLE);
			
			TextView txtall2 = (TextView) findViewById(R.id.txt_all);
			txtall2.setTextColor(this.getResources().getColor(R.color.font14));
			TextView txtman2 = (TextView) findViewById(R.id.txtman);
			txtman2.setTextColor(this.getResources().getColor(R.color.peachRed));
			TextView txtwoman2 = (TextView) findViewById(R.id.txtwoman);
			txtwoman2.setTextColor(this.getResources().getColor(R.color.font14));
			userSex = "男";
			break;
		case R.id.txt_screen:
			// Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
			// extras.
			finish();
			break;
		}
	}

	/**
	 * Requests the status list for the current token and user; on an ok reply the adapter's list
	 * is cleared and refilled, then the grid is redrawn. A reply without the ok flag changes
	 * nothing, and a failed request shows the network error dialog.
	 */
	private void getUserStatus(){
		UserService userService = restAdapter.create(UserService.class);
		userService.getUserStatusList(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new Callback<UserStatusModel>() {
			
			@Override
			public void success(UserStatusModel userStatusModel, Response response) {
				if (userStatusModel.isOk()) {
					// 先清空旧数据，再填入新列表
					selectionPageAdapter.getDataList().clear();
					// The adapter holds this same list object, so mutating it through getDataList
					// is what updates the grid; assigning a new list here would not.
					selectionPageAdapter.getDataList().addAll(userStatusModel.getUser_status_list());
				    selectionPageAdapter.notifyDataSetChanged();
	
				}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		// Paired with onPause so Umeng analytics times this screen under its name.
		MobclickAgent.onPageStart("ScreenPageActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScreenPageActivity");
		MobclickAgent.onPause(this);
	}
}
