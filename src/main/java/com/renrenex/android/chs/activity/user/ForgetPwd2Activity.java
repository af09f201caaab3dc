/*
 * Verifies a phone number by SMS code before letting the user set a new login or cash-withdrawal
 * password. On creation it reads the phone number and mode from the intent, asks SMSSDK to send a
 * code and starts a once-per-second countdown. The code can be typed into one field and submitted
 * with a button, or entered in four pin boxes that move focus forward and submit once all four are
 * filled. SMSSDK callbacks pass through a Handler to the main thread, where a successful submit
 * opens SetPwdActivity or SetCashPwdActivity depending on the mode. A RESULT_OK coming back from
 * that screen finishes this one too.
 */
package com.renrenex.android.chs.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.cash.SetCashPwdActivity;
import com.renrenex.android.chs.helper.PinCodeText;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwd2Activity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Seconds left in the countdown; task lowers it before showing it, so the first value
	 * displayed is 59.
	 */
	private int recLrn = 60;

	private TextView txtView;

	/**
	 * Shared by task and onDestroy; a cancelled java.util.Timer cannot be scheduled again, so the
	 * countdown runs once per activity instance.
	 */
	Timer timer = new Timer();

	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

	private String telephone_number = "";
	public int isFromForgetPassword;// -1: 从登录页进入, 1: 忘记提现密码
	private String hs_no = "";
	private String user_id = "";
	private String sms_content = "";
	private String token = "";

	private String pinCode = "";

	/**
	 * Four one-digit boxes; each box's tag holds its index, which the listeners use to find the
	 * boxes next to it.
	 */
	private PinCodeText[] et_pincodes = new PinCodeText[4];

	private RelativeLayout[] rl_pincode_bgs = new RelativeLayout[4];

	/**
	 * Runs on the timer thread, so the decrement and text change are posted to the UI thread. When
	 * recLrn drops below zero the timer stops, and the countdown text is replaced by the resend
	 * prompt in the same run.
	 */
	TimerTask task = new TimerTask() {
		public void run() {

			runOnUiThread(new Runnable() {
				public void run() {
					recLrn--;
					txtView.setText("接收大概需要约" + recLrn + "秒");

					if (recLrn < 0) {
						timer.cancel();
						txtView.setText("重新获得验证码");
					}

				}
			});

		}
	};

	/**
	 * Number that codes are submitted against; set only when the phone number is non-empty.
	 */
	public String phString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd2);

		// Tags must be set before the loop below, because both the text watcher and the delete
		// handler read them.
		et_pincodes[0] = (PinCodeText) findViewById(R.id.text_pincode_1);
		et_pincodes[0].setTag(0);
		rl_pincode_bgs[0] = (RelativeLayout) findViewById(R.id.rl_pin_bg1);
		et_pincodes[1] = (PinCodeText) findViewById(R.id.text_pincode_2);
		et_pincodes[1].setTag(1);
		rl_pincode_bgs[1] = (RelativeLayout) findViewById(R.id.rl_pin_bg2);
		et_pincodes[2] = (PinCodeText) findViewById(R.id.text_pincode_3);
		et_pincodes[2].setTag(2);
		rl_pincode_bgs[2] = (RelativeLayout) findViewById(R.id.rl_pin_bg3);
		et_pincodes[3] = (PinCodeText) findViewById(R.id.text_pincode_4);
		et_pincodes[3].setTag(3);
		rl_pincode_bgs[3] = (RelativeLayout) findViewById(R.id.rl_pin_bg4);

		for (final PinCodeText et_pincode : et_pincodes) {
			registerPincodeTextChangeEvent(et_pincode);
			final int position = (Integer) et_pincode.getTag();

			et_pincode
					.setPinCodeTextEvent(new PinCodeText.PinCodeTextEvent() {
						// Delete in a middle box moves focus back one box and hides that box's
						// filled background; box 0 does nothing. The last box first hides its own
						// background, and only a second delete moves back. Returning true marks
						// the key as handled.
						@Override
						public boolean pressDelKey() {
							if (position > 0
									&& position < (et_pincodes.length - 1)) {
								et_pincodes[position - 1].requestFocus();
								rl_pincode_bgs[position - 1]
										.setVisibility(View.GONE);
							} else if (position == (et_pincodes.length - 1)) {
								if (rl_pincode_bgs[position].getVisibility() == View.GONE) {
									et_pincodes[position - 1].requestFocus();
									rl_pincode_bgs[position - 1]
											.setVisibility(View.GONE);
								} else {
									rl_pincode_bgs[position]
											.setVisibility(View.GONE);
								}
							}

							return true;
						}
					});

		}

		// The default of -1 selects the login-password flow, which also needs the account extras
		// read below.
		isFromForgetPassword = getIntent().getIntExtra("forgetcashpassword",
				-1);
		telephone_number = getIntent().getStringExtra("telephone_number");
		sms_content = getIntent().getStringExtra("sms_content");

		if (isFromForgetPassword == -1) {
			hs_no = getIntent().getStringExtra("hs_no");
			user_id = getIntent().getStringExtra("user_id");
			token = getIntent().getStringExtra("token");
		}

		TextView phone_umber = (TextView) findViewById(R.id.txtPhoneNumber);
		phone_umber.setText("+86  " + telephone_number.toString().trim());

		SMSSDK.initSDK(this, APPKEY, APPSECRET, false);
		// Packs event into arg1, result into arg2 and the payload into obj for handler, which was
		// created on the main thread, so toasts and activity starts run there.
		eh = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		// Unregistered in onDestroy.
		SMSSDK.registerEventHandler(eh);

		if (!TextUtils.isEmpty(telephone_number)) {
			SMSSDK.getVerificationCode("86", telephone_number);
			phString = telephone_number;
		} else {
			Toast.makeText(this, "电话不能为空", Toast.LENGTH_LONG).show();
		}

		txtView = (TextView) findViewById(R.id.txtPhoneNumber2);
		// recLrn 自减
		timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次

		findViewById(R.id.relSendMsgtj).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.txt_name);
		if (isFromForgetPassword == -1) {
			textView.setText("忘记密码");
		} else if (isFromForgetPassword == 1) {
			textView.setText("忘记提现密码");
		}
		
		// Keeps the keyboard up for entering the pin digits.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relSendMsgtj:
			// Manual path: the code typed in the single field is submitted unchanged.
			String smsContent = ((EditText) findViewById(R.id.editYanzhengma))
					.getText().toString().trim();

			if (!TextUtils.isEmpty(smsContent)) {
				SMSSDK.submitVerificationCode("86", phString, smsContent);

			} else {

				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void registerPincodeTextChangeEvent(EditText et) {
		final int position = (Integer) et.getTag();
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change shows this box's filled background and moves focus to the next box.
				// On the last box a submit happens only if every background is visible, meaning
				// every box was filled since the last reset.
				rl_pincode_bgs[position].setVisibility(View.VISIBLE);

				if (position < et_pincodes.length - 1) {
					et_pincodes[position + 1].requestFocus();
				} else {
					// break all skips the rest of this block as soon as any box is still unfilled.
					all: {
						for (RelativeLayout rl_pincode_bg : rl_pincode_bgs) {
							if (rl_pincode_bg.getVisibility() == View.GONE) {
								break all;
							}
						}
						pinCode = "";
						for (PinCodeText et_pincode : et_pincodes) {

							// Only the last character of each box is used, so a box holding "37"
							// gives "7"; boxes "1","2","3","4" give "1234".
							pinCode += et_pincode
									.getText()
									.toString()
									.substring(
											et_pincode.getText().toString()
													.length() - 1,
											et_pincode.getText().toString()
													.length());
						}
						// Backgrounds are reset and focus returns to the first box so a new code
						// can be entered after a rejected one; old text stays, but only newly
						// typed last characters count.
						for (RelativeLayout rl_pincode_bg : rl_pincode_bgs) {
							rl_pincode_bg.setVisibility(View.GONE);
						}
						et_pincodes[0].requestFocus();

						if (!TextUtils.isEmpty(pinCode)) {
							SMSSDK.submitVerificationCode("86",
							phString, pinCode);

						} else {

							Toast.makeText(ForgetPwd2Activity.this,
									"验证码不能为空", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// RESULT_COMPLETE with any other event does nothing. Any other result is treated as a
			// failure, and data is cast to Throwable.
			if (result == SMSSDK.RESULT_COMPLETE) {// 回调完成

				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功

					Toast.makeText(getApplicationContext(), "提交验证码成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// Login-password flow passes the account extras and finishes at once; the cash
					// flow stays open so onActivityResult can finish it after RESULT_OK.
					if (isFromForgetPassword == -1) {

						intent.setClass(ForgetPwd2Activity.this,
								SetPwdActivity.class);
						intent.putExtra("user_id", user_id);
						intent.putExtra("hs_no", hs_no);
						intent.putExtra("token", token);
						startActivityForResult(intent,RESULT_FIRST_USER);
						finish();

					}
					// 忘记提现密码
					else if (isFromForgetPassword == 1) {

						intent.setClass(ForgetPwd2Activity.this,
								SetCashPwdActivity.class);
						intent.putExtra("cash_pwd_type", "ForgetPwd");
						startActivityForResult(intent,RESULT_FIRST_USER);

					}
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();

				}

			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(ForgetPwd2Activity.this, "验证码错误",
						Toast.LENGTH_SHORT).show();

			}

		}
	};
	
	private EventHandler eh;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops SMS callbacks reaching a destroyed activity and ends the timer thread.
		SMSSDK.unregisterEventHandler(eh);
		timer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_FIRST_USER is the request code used when starting either password screen.
		if (resultCode == RESULT_OK && requestCode == RESULT_FIRST_USER) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
