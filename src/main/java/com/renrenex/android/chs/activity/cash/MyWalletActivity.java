/*
 * Shows the user's wallet figures and lets them start a withdrawal. getInfo fetches the cash info
 * for the global token and user id. It writes the fortune value and a currency-prefixed cash
 * amount into two text views. onClick later reads that cash text back to check the amount and pass
 * it on. The fetch runs at creation and again on every resume, alongside the analytics page start
 * and end calls.
 */
package com.renrenex.android.chs.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.UserCashInfoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.relCommit).setOnClickListener(this);
		((TextView)findViewById(R.id.txt_name)).setText("我的钱包");
		// The first fetch starts before onResume, and onResume starts another one.
		getInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_choose_sex, menu);
		return true;
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.btn_back:
    		this.finish();
				break;
			case R.id.relCommit:
				// The amount comes from the text written by getInfo, so its format must match what
				// getInfo writes.
				TextView txt_cash_amount = (TextView)findViewById(R.id.iv_cash_amount);
				// Drop the leading currency sign
				String cash = txt_cash_amount.getText().toString().trim().substring(1);
				// For example, "￥85" gives "85", which is below 100, so the warning shows; "￥120"
				// passes and "120" is sent on.
				if (Integer.parseInt(cash) < 100){
					showSimpleWarnDialog(HSMessages.EMPTY_WITHDRAWALS_NOT_ENOUGH);
					break;
				}
				Intent intent=new Intent();
				// The amount travels as a string under a key that contains a space; the receiving
				// screen must read the same key.
				intent.putExtra("cash withdrawal", cash);
				intent.setClass(this, WalletWithdrawalsActivity.class);
				startActivity(intent);

		}
	}

	private void getInfo(){
		UserService service = restAdapter.create(UserService.class);
		service.getUserCashInfo(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new Callback<UserCashInfoModel>() {
			@Override
			public void success(UserCashInfoModel userCashInfoModel, Response response) {
				// If the reply is not ok, the views keep whatever text they already had, with no
				// dialog shown.
				if (!userCashInfoModel.isOk()){
					return;
				}
				TextView textView = (TextView)findViewById(R.id.iv_fortune);
				textView.setText(String.valueOf("财富值："+userCashInfoModel.getUser_fortune()));
				TextView txt_cash_amount = (TextView)findViewById(R.id.iv_cash_amount);
				// The currency sign is added here and stripped again in onClick by substring(1).
				txt_cash_amount.setText(String.valueOf("￥" + userCashInfoModel.getUser_cash_amount()));
			}

			@Override
			public void failure(RetrofitError error) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
    // This runs on every return to the screen, so the figures reload after the withdrawal screen
    // closes.
    getInfo();
    MobclickAgent.onPageStart("MyWalletActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyWalletActivity");
		MobclickAgent.onPause(this);
	}

}
