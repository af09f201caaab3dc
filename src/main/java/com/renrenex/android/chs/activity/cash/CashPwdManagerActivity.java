/*
 * Manages the cash password. It shows the fortune value and cash amount and has two rows: one
 * opens SetCashPwdActivity in "UpdatePwd" mode, the other opens ForgetCashPwdActivity. The info is
 * fetched once in onCreate through UserService with the global token and user id. Unlike the cash
 * center, this screen does not fetch again on resume.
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

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CashPwdManagerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_pwd_manager);


        findViewById(R.id.rl_set2).setOnClickListener(this);
        findViewById(R.id.rl_set3).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_name)).setText("密码管理");
        // Fetched only at creation, so the values shown stay the same until the activity is
        // created again.
        getInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_sex, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rl_set2: {
                Intent intent = new Intent();
                // cash_pwd_type tells SetCashPwdActivity which mode to run in. CashCenterActivity
                // sends "FirstSetPwd" to the same screen.
                intent.putExtra("cash_pwd_type","UpdatePwd");
                intent.setClass(this,SetCashPwdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_set3: {
                Intent intent = new Intent();
                intent.putExtra("cash_pwd_type","ForgetPwd");
                intent.setClass(CashPwdManagerActivity.this, ForgetCashPwdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_back:
                finish();
                break;
        };
    }


    private void getInfo() {
        UserService userService = restAdapter.create(UserService.class);

        userService.getUserCashInfo(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), new retrofit.Callback<UserCashInfoModel>() {
                    @Override
                    public void success(UserCashInfoModel userCashInfoModel, Response response) {
                        // When isOk is false the labels keep their layout text and no message is
                        // shown.
                        if (userCashInfoModel.isOk()) {
                            TextView textView = (TextView) findViewById(R.id.iv_fortune);
                            // The concatenation yields "财富值：" followed by the fortune value;
                            // String.valueOf of that string returns it unchanged.
                            textView.setText(String.valueOf("财富值：" + userCashInfoModel.getUser_fortune()));
                            TextView txt_cash_amount = (TextView) findViewById(R.id.iv_cash_amount);
                            txt_cash_amount.setText(String.valueOf("￥" + userCashInfoModel.getUser_cash_amount()));
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // The labels are left unchanged and a network warning is shown.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });

    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CashPwdManagerActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CashPwdManagerActivity");
        MobclickAgent.onPause(this);
    }
}
