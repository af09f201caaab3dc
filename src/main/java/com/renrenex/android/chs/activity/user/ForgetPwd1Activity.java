/*
 * Runs the first step of password recovery. It checks the phone number typed in, asks the server
 * for a verification code, and moves to the second step with the result. When the server accepts,
 * the returned token and user id are stored in HSGlobal and also passed as extras to
 * ForgetPwd2Activity. Every request path hides the progress indicator before showing a message or
 * leaving the screen.
 */
package com.renrenex.android.chs.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.SMSModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetPwd1Activity extends BaseActivity implements View.OnClickListener {
	
	private String telephone_number = "";
	private String hs_no = "";
	private String user_id = "";
	private String sms_content = "";
	private String token = "";
	/**
	 * Stays null unless the intent supplies "state"; only the value "1" sends the logged-in user's
	 * id with the request.
	 */
	private String states;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forget_pwd1);
		if(getIntent().getStringExtra("state") != null){
			states = getIntent().getStringExtra("state");
		}

		findViewById(R.id.relSendMsg).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		TextView txt_name = (TextView)findViewById(R.id.txt_name);
		txt_name.setText("忘记密码");
	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.relSendMsg:
			EditText editPhone = (EditText) findViewById(R.id.editPhone);
			telephone_number = editPhone.getText().toString().trim();
			
			// The empty check comes before the format check, so a blank field gets its own
			// message.
			if( telephone_number.length() == 0 ) {
				showSimpleWarnDialog(HSMessages.EMPTY_PHONE_NUMBER);
				return;
			}
			// Accepts an optional prefix of 0, 86 or 17951, then one of the listed three-digit
			// mobile prefixes and exactly eight more digits. For example, "13812345678" and
			// "8613812345678" match, while "12345678901" does not.
			if( !telephone_number.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[0678]|18[0-9]|14[57])[0-9]{8}$")) {
                showSimpleErrorDialog(HSMessages.EMPTY_PHONE_LENGTH);
	            return;
			}
			showSimpleProgress();
			int userId;
			// Writing "1".equals(states) with the literal first keeps a null states from throwing
			// and sends 0 as the user id instead.
			if("1".equals(states)){
				userId = HSGlobal.getInstance().getUser_id();
			} else {
				userId = 0;
			}
			UserService service = restAdapter.create(UserService.class);
			service.getForgetVCode(userId, telephone_number, new Callback<SMSModel>(){

				@Override
				public void success(SMSModel smsModel, Response response) {
					// The returned values are copied into fields and then into the intent for the
					// next step.
					if(smsModel.isOk()) {
						hs_no = smsModel.geths_no();
						user_id = smsModel.getuser_id();
						sms_content = smsModel.getSms_content();
						token = smsModel.gettoken();
						
						Intent intent = new Intent();
						intent.putExtra("telephone_number", telephone_number);
						intent.putExtra("hs_no", hs_no);
						intent.putExtra("user_id", user_id);
						intent.putExtra("sms_content", sms_content);
						intent.putExtra("token", token);
						// The token and user id are stored globally before the next screen starts,
						// so later requests read the new values. user_id must be a decimal string,
						// or parseInt throws.
						HSGlobal.getInstance().setToken(token);
						HSGlobal.getInstance().setUser_id(Integer.parseInt(user_id));
						hideSimpleProgress();
						intent.setClass(ForgetPwd1Activity.this, ForgetPwd2Activity.class);
						ForgetPwd1Activity.this.startActivity(intent);
						
					} else {
						hideSimpleProgress();
						showSimpleWarnDialog(smsModel.getMessage());
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					// Any Retrofit failure hides the progress indicator and shows the generic
					// network message, and the user stays on this screen.
					hideSimpleProgress();
					showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					
				}
			});
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
