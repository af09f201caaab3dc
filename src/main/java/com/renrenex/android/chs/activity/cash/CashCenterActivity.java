/*
 * Shows the user's cash balance and leads to the wallet and cash-password screens. onCreate wires
 * the back button and two rows to onClick. onResume calls getInfo, which fetches cash info through
 * UserService with the global token and user id every time the screen comes to the front. When the
 * reply says no cash password is set, a dialog offers to go and set one or to leave the screen.
 * The analytics page start and end calls are paired in onResume and onPause.
 */
package com.renrenex.android.chs.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.UserCashInfoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CashCenterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_center);

        findViewById(R.id.btn_back).setOnClickListener(this);


        findViewById(R.id.rel2).setOnClickListener(this);
        findViewById(R.id.rel3).setOnClickListener(this);


        ((TextView) findViewById(R.id.txt_name)).setText("提现中心");


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any id not listed here do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rel2: {
                Intent intent = new Intent();
                intent.setClass(this, MyWalletActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rel3: {
                Intent intent = new Intent();
                intent.setClass(this, CashPwdManagerActivity.class);
                startActivity(intent);
                break;
            }
        } ;
    }

    /**
     * restAdapter is inherited from the base activity. The result arrives in the callbacks. A
     * reply whose isOk is false leaves the amount as it was and shows no message.
     */
    private void getInfo() {
        UserService userService = restAdapter.create(UserService.class);

        userService.getUserCashInfo(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), new retrofit.Callback<UserCashInfoModel>() {
                    @Override
                    public void success(UserCashInfoModel userCashInfoModel, Response response) {
                        if (userCashInfoModel.isOk()) {
                            TextView txt_cash_amount = (TextView) findViewById(R.id.txt_cash_amount);
                            // The amount is turned into text with String.valueOf and prefixed with
                            // "￥".
                            txt_cash_amount.setText("￥" + String.valueOf(userCashInfoModel.getUser_cash_amount()));
                            // getInfo runs on every onResume, so this dialog comes back each time
                            // the user returns without having set a password.
                            if (userCashInfoModel.isHas_cash_password() == false) {
                                showOkCanelWarnDialog();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On a network failure the screen keeps its previous amount and shows a
                        // warning.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });

    }

    protected void showOkCanelWarnDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("")
                .setContentText("您还没有设置提现密码，为了保护您账号安全，请点击立刻前往进行提现密码设置。")
                .setCancelText("稍后再说")
                .setConfirmText("立即前往")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Reuses the intent that started this activity, with its extras,
                        // retargeted to SetCashPwdActivity. cash_pwd_type "FirstSetPwd" marks the
                        // first setup; CashPwdManagerActivity sends "UpdatePwd" to the same
                        // screen.
                        Intent intent=getIntent().setClass(CashCenterActivity.this, SetCashPwdActivity.class);
                        intent.putExtra("cash_pwd_type","FirstSetPwd");
                        startActivity(intent);
                        sweetAlertDialog.dismissWithAnimation();
                    }

                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sDialog) {
                        // Both calls finish this activity, so declining closes the cash center
                        // itself.
                        finish();
                        CashCenterActivity.this.finish();
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CashCenterActivity");
        MobclickAgent.onResume(this);
        // Fetching here rather than in onCreate refreshes the amount and the password check after
        // the user comes back from SetCashPwdActivity.
        getInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CashCenterActivity");
        MobclickAgent.onPause(this);
    }
}
