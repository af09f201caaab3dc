/*
 * First step of the forgotten-cash-password flow. It checks the typed phone number and asks the
 * server to send a verification code for the current user and that number. On success it opens
 * ForgetPwd2Activity with the number and a flag marking the cash-password case. When that screen
 * finishes with RESULT_OK, this one returns RESULT_OK to its own caller and closes, so the flow
 * unwinds in one step.
 */
package com.renrenex.android.chs.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.user.ForgetPwd2Activity;
import com.renrenex.android.chs.model.SMSModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetCashPwdActivity extends BaseActivity implements View.OnClickListener {

    private String phoneNumber;
    private String verifyCode;
    /**
     * sendRegVCode sends a request only while this is 0 or less; it starts at 0.
     */
    private int restTime = 0;
    private int timerInterval = 1000;
    private Handler timerHandler = new Handler();
    /**
     * Passed to the next screen as the sms_content extra.
     */
    private String vcode = "";
    private boolean verifyBtnClicked = false;
    int Count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_cash_pwd);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.relNext).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("验证手机号");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.relNext:
                // The number is trimmed, so input made only of spaces counts as empty.
                phoneNumber = ((EditText) findViewById(R.id.edPhone)).getText().toString().trim();
                if (phoneNumber.length() == 0) {
                    showSimpleWarnDialog(HSMessages.EMPTY_PHONE_NUMBER);
                } else {
                    // Accepts an optional prefix of 0, 86 or 17951, then a three-digit prefix from
                    // the listed ranges, then eight more digits. "13812345678" matches as "138"
                    // followed by "12345678", and "8613812345678" matches as well. A number
                    // starting "12" fails because 12 is not a listed prefix.
                    String regExp = "^(0|86|17951)?(13[0-9]|15[012356789]|17[0678]|18[0-9]|14[57])[0-9]{8}$";
                    if (!phoneNumber.matches(regExp)) {
                        // A non-empty number that fails the pattern shows the EMPTY_PHONE_LENGTH
                        // message as an error.
                        showSimpleErrorDialog(HSMessages.EMPTY_PHONE_LENGTH);
                    } else {
                    sendRegVCode();
                  }
                }
                break;
        }
    }

    private void sendRegVCode() {
        if (restTime <= 0) {
            // The progress indicator is shown before the request, and both callbacks hide it
            // whatever the outcome.
            showSimpleProgress();

            UserService userService = restAdapter.create(UserService.class);
            userService.getForgetVCode(HSGlobal.getInstance().getUser_id(), phoneNumber,
                    new retrofit.Callback<SMSModel>() {
                        @Override
                        public void success(SMSModel smsModel, Response response) {
                            hideSimpleProgress();
                            if (smsModel.isOk() ) {
                                Intent intent = new Intent();
                                // forgetcashpassword=1 marks the cash-password case for
                                // ForgetPwd2Activity. Request code 1 is the one onActivityResult
                                // checks.
                                intent.putExtra("forgetcashpassword",1);
                                intent.putExtra("telephone_number",phoneNumber);
                                intent.putExtra("sms_content",vcode);
                                intent.setClass(ForgetCashPwdActivity.this, ForgetPwd2Activity.class);
                                startActivityForResult(intent, 1);
                                }
                            else {
                                // When the server rejects the request, its own message is shown
                                // and the user stays on this screen.
                                showSimpleWarnDialog(smsModel.getMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideSimpleProgress();
                            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                        }
                    });
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ForgetCashPwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ForgetCashPwdActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 returning RESULT_OK closes this screen. Any other result, such as backing
        // out, keeps it open so the user can try again.
        if(resultCode==RESULT_OK&&requestCode==1){
            setResult(RESULT_OK);
            finish();
        }
    }
}
