/*
 * Lets the user view or set their invite code. onCreate hides the submit row rl_UserInviteCode6
 * and calls getInfo. The profile response then does one of two things: if a code already exists,
 * it fills the editPhone3 field and makes it unfocusable while the row stays hidden; if not, it
 * reveals the row so a code can be entered. Tapping the row stores the trimmed input in InviteCode
 * and sends it through getUpdateUserInviteCode, which closes the screen when the server accepts
 * it.
 */
package com.renrenex.android.chs.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.MeInfoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout layout;
	/**
	 * onClick sets this just before getUpdateUserInviteCode reads it, so the request carries the
	 * text from the latest tap.
	 */
	private String InviteCode="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinvitecode);
		layout=(RelativeLayout)findViewById(R.id.rl_UserInviteCode6);
		// The row stays hidden until getInfo's response decides whether a code may still be
		// submitted, so it cannot be tapped early.
		layout.setVisibility(View.INVISIBLE);
		getInfo();
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_UserInviteCode6).setOnClickListener(this);
		((TextView)findViewById(R.id.txt_name)).setText("邀请码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.rl_UserInviteCode6:
				InviteCode=((EditText)findViewById(R.id.editPhone3)).getText().toString().trim();
				// Input made only of whitespace trims to empty and is rejected here without
				// sending a request.
				if (InviteCode.length()==0){
					showSimpleWarnDialog(HSMessages.EMPTY_HS_NO);
					return;
				}
				getUpdateUserInviteCode();
				break;
			default:
				break;
		}
	}
	private void getInfo(){
		UserService mUserService;
		mUserService = restAdapter.create(UserService.class);
		mUserService.getMeInfo(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),new Callback<MeInfoModel>(){

			@Override
			public void success(MeInfoModel model, Response response) {
				if (model.isOk()) {
					// Only a non-empty avatar replaces the one cached in HSGlobal.
					if (model.getUser_avatar().length()>0){
						HSGlobal.getInstance().setUser_avatar(model.getUser_avatar());
					}
					if (model.getUser_invite_code().length()!=0){
						layout=(RelativeLayout)findViewById(R.id.rl_UserInviteCode6);
						layout.setVisibility(View.INVISIBLE);
						EditText InviteCode=(EditText)findViewById(R.id.editPhone3);
						InviteCode.setText(model.getUser_invite_code());
						// The field is made unfocusable so an existing code cannot be edited, and
						// the submit row stays hidden.
						InviteCode.setFocusable(false);
					}else{
						layout=(RelativeLayout)findViewById(R.id.rl_UserInviteCode6);
						layout.setVisibility(View.VISIBLE);
					}
				} else {
					showSimpleWarnDialog(model.getMessage());
				}

			}

			@Override
			public void failure(RetrofitError retrofitError) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}

		});

	}
	private void getUpdateUserInviteCode() {
		UserService mUserService;
		mUserService = restAdapter.create(UserService.class);
		mUserService.getUpdateUserInviteCode(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), InviteCode, new Callback<APIModel>(){

			@Override
			public void success(APIModel model, Response response) {
				if (model.isOk()) {
					// When the server accepts the code the screen closes; when it rejects it the
					// screen stays open and shows the server's message.
					finish();

				} else {
					showSimpleWarnDialog(model.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}

		});

	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start here and the page end in onPause form a pair, so analytics can time the
		// screen.
		MobclickAgent.onPageStart("InviteCodeActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InviteCodeActivity");
		MobclickAgent.onPause(this);
	}
}
