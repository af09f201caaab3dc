/*
 * Sets a new password for an existing account, shown by the number from the hs_no extra. It checks
 * that the two entries match and meet the format rule, then sends resetPassword with the user id
 * from the user_id extra. On success it stores the returned token in the local user record and
 * HSGlobal, loads the profile, opens the tab screen, marks the user online and connects the
 * WebSocket. Cancel returns to RegisterLoginActivity in a fresh task.
 */
package com.renrenex.android.chs.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.MeInfoModel;
import com.renrenex.android.chs.model.SMSModel;
import com.renrenex.android.chs.model.db.UserDBModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.LocalDBService;
import com.renrenex.android.chs.service.UserService;
import com.renrenex.android.chs.service.WebSocketService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener{	
	
	private String hs_no = "";
	private String token = "";
	private int userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		
		hs_no = getIntent().getStringExtra("hs_no");
		token = getIntent().getStringExtra("token");
		// The user_id extra must be a decimal string; a missing or non-numeric value makes
		// parseInt throw and stops onCreate.
		userId = Integer.parseInt(getIntent().getStringExtra("user_id"));
		
		EditText userID = (EditText)findViewById(R.id.editPhone3);
		// The hs_no extra must be present, since calling trim on a null extra throws.
		userID.setText(hs_no.toString().trim());
		
		findViewById(R.id.relSendMsg1).setOnClickListener(SetPwdActivity.this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The back arrow is hidden and the text button shown in its place, so the header reads as
		// a cancel action.
		findViewById(R.id.img_back).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt_back)).setText("取消");
		findViewById(R.id.txt_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt_name)).setText("设置嗨秀密码");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Cancel clears the whole task and starts RegisterLoginActivity, rather than just
			// finishing this screen.
			Intent intent = new Intent();
			intent.setClass(SetPwdActivity.this, RegisterLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);			
			break;
		case R.id.relSendMsg1:
			// Both fields are trimmed before checking, so leading and trailing spaces never count
			// toward the length.
			String pwd = ((EditText)findViewById(R.id.editPwd1)).getText().toString().trim();
			if(pwd.length() == 0){
				this.showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD);
				return;
			}else if(pwd.length() < 6){
				this.showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_LENGTH);
				return;
			}
			
			String pwdConfirm = ((EditText)findViewById(R.id.editPwd2)).getText().toString().trim();
			if(pwdConfirm.length() == 0){
				this.showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_CONFIRM);
				return;
			}else if(!pwd.equals(pwdConfirm)){
				this.showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD_CONFIRM);
				return;
			}else if(!pwd.matches("^(?![^a-zA-Z]+$)(?!\\D+$).{6,20}$")){
				this.showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD);
				return;
			}
			
			showSimpleProgress();
			UserService service = restAdapter.create(UserService.class);
    	   // Authenticates with the token currently held by HSGlobal, and sends the user id parsed
    	   // in onCreate with the new password.
    	   service.resetPassword(HSGlobal.getInstance().getToken(), userId, pwd, new Callback<SMSModel>() {

    		   @Override
    		   public void success(SMSModel smsModel, Response response) {			
    			   hideSimpleProgress();
    			   if(smsModel.isOk()){
    				 //新密码保存
    				   Toast.makeText(getApplicationContext(), "密码重置成功", Toast.LENGTH_SHORT).show();
    				   //Local Save
    				   UserDBModel userDB = new LocalDBService().getUser();
    				   userDB.user_id = userId;
    				   userDB.token = smsModel.gettoken();
    				   userDB.save();
    				   // The global token is set before getMeInfo so that call uses the new
    				   // token.
    				   HSGlobal.getInstance().setToken(userDB.token);
    				   HSGlobal.getInstance().setUser_id(userId);
    				   
    				   final Intent intent = new Intent();
    	               	intent.setClass(SetPwdActivity.this, HS_TabActivity.class);
    	               	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	        		UserService service = restAdapter.create(UserService.class);
    	        		// The tab screen opens only once the profile has loaded; on failure a
    	        		// warning is shown and the user stays here.
    	        		service.getMeInfo(HSGlobal.getInstance().getToken(), userId, new Callback<MeInfoModel>() {
    	        			@Override
    	        			public void success(MeInfoModel meInfoModel, Response response) {
    	        				HSGlobal.getInstance().setNick_name(meInfoModel.getNick_name());
    	        				HSGlobal.getInstance().setUser_avatar(meInfoModel.getUser_avatar());
    	        				startActivity(intent);
    	        			}

    	        			@Override
    	        			public void failure(RetrofitError error) {
    	        				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
    	        			}
    	        		});
    	               	
    	               	// Fire-and-forget: the outcome is ignored either way.
    	               	service.getUserOnline(HSGlobal.getInstance().getToken(), userId, new Callback<APIModel>() {
        							@Override
        							public void success(APIModel apiModel, Response response) {
        							}
        							
        							@Override
        							public void failure(RetrofitError error) {
        							}
        						});

    	                // Connects at once, without waiting for either request above.
    	                WebSocketService.getInstance().connectWSServer(SetPwdActivity.this);
    			   }else{
    				   // The server refused the reset; its message is shown, and the new token is
    				   // not saved.
    				   showSimpleWarnDialog(smsModel.getMessage());
    			   }
    		   }

    		   @Override
    		   public void failure(RetrofitError error) {
    			   hideSimpleProgress();
    			   // Transport errors only stop the progress indicator and show a network warning;
    			   // nothing is saved.
    			   showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
    		   }
    	   });
			
			break;
		default:
			break;
		}
	}
}
