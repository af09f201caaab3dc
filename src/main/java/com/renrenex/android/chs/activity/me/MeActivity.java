/*
 * Shows the signed-in user's profile summary and serves as a menu to related screens. getInfo
 * fetches the profile using the token and user id from HSGlobal, then fills in the avatar, sex
 * icon, nickname, number, charm, fortune and hsmoney total. It runs from onCreate and again from
 * every onResume, so the first display issues two requests and the data is refreshed whenever the
 * screen returns. onResume also reads the unread message count from LocalDBService to set the
 * header icon and the badge on the fifth tab of HS_TabActivity. onClick maps each row and header
 * control to one target activity, and onBackPressed requires a second press to leave.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.cash.CashCenterActivity;
import com.renrenex.android.chs.model.MeInfoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.LocalDBService;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeActivity extends BaseActivity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		getInfo();
		findViewById(R.id.rel2_1).setOnClickListener(this);
		findViewById(R.id.rel3_1).setOnClickListener(this);
		findViewById(R.id.rel3_3).setOnClickListener(this);
		findViewById(R.id.rel3_4).setOnClickListener(this);
		findViewById(R.id.rel3_5).setOnClickListener(this);
		findViewById(R.id.rel3_6).setOnClickListener(this);
		findViewById(R.id.rel3_7).setOnClickListener(this);
		findViewById(R.id.rel3_8).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.txt_sure).setOnClickListener(this);
		((TextView)findViewById(R.id.txt_name)).setText("我");
		((ImageView)findViewById(R.id.img_back)).setImageResource(R.drawable.ic_mymessagecenter_01);
		// Both header controls are shown and relabelled here. In onClick, the left one opens
		// NoticeCentreActicity and the right-hand text opens UserBillActivity.
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.btn_back);
		rel.setVisibility(View.VISIBLE);
		TextView text = (TextView) findViewById(R.id.txt_sure);
		text.setText("账单");
		text.setVisibility(View.VISIBLE);

	}
	private void getInfo(){
		UserService mUserService;
		mUserService = restAdapter.create(UserService.class);
		mUserService.getMeInfo(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),new Callback<MeInfoModel>(){

			@Override
			public void success(MeInfoModel model, Response response) {
				// Any exception thrown while filling the views is caught and ignored. A null sex
				// or hs_no value is one example. Views set before the failure keep their new
				// values, and the rest keep their old ones.
				try{
					if (model.isOk()) {
						ImageView myPhoto=(ImageView) MeActivity.this.findViewById(R.id.ivPhoto);
						HSGlobal.getInstance().getImageLoader().displayImage(model.getUser_avatar(), myPhoto);
						// The avatar URL is cached in HSGlobal even when it is empty.
						HSGlobal.getInstance().setUser_avatar(model.getUser_avatar());

						ImageView meSex=(ImageView) MeActivity.this.findViewById(R.id.ivSex);
						// Only the exact string "女" selects the female icon; any other value,
						// including an empty string, shows the male icon.
						if(model.getUser_sex().equals("女")){
							meSex.setImageResource(R.drawable.ic_nv);
						}else{
							meSex.setImageResource(R.drawable.ic_nan);
						}

						TextView meName=(TextView) MeActivity.this.findViewById(R.id.txtName);
						meName.setText(model.getNick_name());

						TextView meId=(TextView) MeActivity.this.findViewById(R.id.txtId);
						// hs_no is converted to text with toString, so a null value throws here
						// and the catch below swallows it.
						meId.setText(model.getHs_no().toString()+"");

						TextView meCharm=(TextView) MeActivity.this.findViewById(R.id.txtCharm);
						meCharm.setText(Integer.toString(model.getUser_charm())+"");

						TextView meFortune=(TextView) MeActivity.this.findViewById(R.id.txtFortune);
						meFortune.setText(Integer.toString(model.getUser_fortune())+"");

						TextView hixiuMoney=(TextView) MeActivity.this.findViewById(R.id.txt_hixiu_money);
						hixiuMoney.setText(Integer.toString(model.getUser_hsmoney_total())+"");
					} else {
						showSimpleWarnDialog(model.getMessage());
					}
				}catch (Exception e){

				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The header's left button opens the notice centre instead of going back.
			case R.id.btn_back: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, NoticeCentreActicity.class);
				startActivity(intent);
				break;
			}
			case R.id.rel2_1: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, MyDataActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rel3_1: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, MyPhotoActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rel3_3: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, GiftActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rel3_4: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, HsMoneyActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rel3_5: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, CashCenterActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rel3_6: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, UserItemActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rel3_7: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, InviteCodeActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rel3_8: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, SetActivity.class);
				startActivity(intent);
				break;
			}
			// The header text relabelled "账单" opens the bill screen.
			case R.id.txt_sure: {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, UserBillActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
		}

	}
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Leaving takes two presses. A press that comes at least waitTime ms after the recorded
		// touchTime shows a hint and records its own time. A press sooner than that cancels the
		// hint and finishes the activity. touchTime, waitTime and exitToast are inherited, not
		// declared here.
		if ((currentTime - touchTime) >= waitTime) {
			exitToast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
			exitToast.show();
			touchTime = currentTime;
		} else {
			exitToast.cancel();
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeActivity");
		MobclickAgent.onResume(this);
		// Fetching again here refreshes the profile after the user returns from any screen that
		// onClick opened.
		getInfo();
		ImageView imgMessger=(ImageView)findViewById(R.id.img_back);
		// Child index 4 of the tab widget is the fifth tab. Its new_notifications view is the
		// badge updated below, and this lookup needs HS_TabActivity.tabHost to be already set.
		TextView new_notifications=(TextView) HS_TabActivity.tabHost.getTabWidget().getChildAt(4).findViewById(R.id.new_notifications);
		LocalDBService service = new LocalDBService();
		int unreadMessageCount=service.getUnreadMessageCount(HSGlobal.getInstance().getUser_id());
		// Unread messages switch the header icon and show their count on the tab badge.
		if (unreadMessageCount>0){
			imgMessger.setImageResource(R.drawable.ic_mymessagecenter_02);
			new_notifications.setText(String.valueOf(unreadMessageCount));
			new_notifications.setVisibility(View.VISIBLE);
		}else {
			imgMessger.setImageResource(R.drawable.ic_mymessagecenter_01);
			new_notifications.setVisibility(View.GONE);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page begun in onResume; the two calls must stay paired for the
		// screen's time to be counted correctly.
		MobclickAgent.onPageEnd("MeActivity");
		MobclickAgent.onPause(this);
	}
}
