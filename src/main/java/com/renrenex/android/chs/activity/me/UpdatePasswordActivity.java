/*
 * Shows a change-password form, checks the three entries locally in a fixed order, then sends the
 * old and new password through UserService with the token and user id from HSGlobal. onClick
 * stores the trimmed entries in fields that getUpdatePassword reads afterwards, and that method is
 * called only once every check has passed. A server success clears the form and shows a toast; a
 * server-side refusal shows the returned message, and a request failure a fixed network warning. A
 * separate row opens ForgetPwd1Activity, and onResume and onPause report page views to Umeng
 * analytics.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.user.ForgetPwd1Activity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private String oldPassword;
    private String newPassword;
    private String repeatPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword);
        findViewById(R.id.txt_sure).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_UpdatePassword3).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.txt_name);
        textView.setText("密码修改");

        TextView textView1 = (TextView) findViewById(R.id.txt_sure);
        textView1.setText("保存");
        textView1.setVisibility(View.VISIBLE);

        EditText editText = (EditText) findViewById(R.id.edt_OldPassword);
        editText.setFocusable(true);

        // Shows the soft keyboard whenever this window gets input focus, so the user can type
        // without tapping first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:

                  finish();
                break;

            case R.id.rl_UpdatePassword3:
                Intent intent = new Intent();
                int state = 1;
                // The state is sent as the string "1", not as an int, so the receiving screen has
                // to read it as a String extra.
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(this, ForgetPwd1Activity.class);
                startActivity(intent);
                break;
            case R.id.txt_sure:

                Pattern.compile("^[A-Za-z0-9]+$");

                oldPassword = ((TextView) findViewById(R.id.edt_OldPassword)).getText().toString().trim();

                // Each check shows its warning and returns, so only the first failing rule is
                // reported, in this order: empty old, empty new, new under 6 characters, empty
                // repeat, mismatch, pattern.
                if (oldPassword.length() == 0) {
                    showSimpleWarnDialog(HSMessages.EMPTY_OLD_PASSWORD);
                    return;
                }

                newPassword = ((TextView) findViewById(R.id.edt_NewPassword)).getText().toString().trim();

                if (newPassword.length() == 0) {
                    showSimpleWarnDialog(HSMessages.EMPTY_NEW_PASSWORD);
                    return;
                }

                if (newPassword.length() < 6) {
                    showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_LENGTH);
                    return;
                }

                repeatPassword = ((TextView) findViewById(R.id.edt_RepeatPassword)).getText().toString().trim();

                if (repeatPassword.length() == 0) {
                    showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_CONFIRM);
                    return;
                }

                if (!newPassword.equals(repeatPassword)) {
                    showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD_CONFIRM);
                    return;
                }

                // The first lookahead rejects input with no letter and the second input with no
                // digit, and .{6,20} caps the length; "abcdef" fails, "abc123" passes, and 21
                // characters fail, a limit enforced only here.
                if (!newPassword.matches("^(?![^a-zA-Z]+$)(?!\\D+$).{6,20}$")) {

                    showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD);
                    return;
                }

                getUpdatePassword();

                break;

        }
    }

    private void getUpdatePassword() {

        // A new service proxy is built from the inherited restAdapter on every save.
        UserService service = restAdapter.create(UserService.class);
        service.getUpdatePassword(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), oldPassword, newPassword, new Callback<APIModel>() {
            @Override
            public void success(APIModel apiModel, Response response) {

                // A successful HTTP call is not enough; isOk decides between clearing the form and
                // showing the server's message.
                if (apiModel.isOk()) {

                    ((TextView) findViewById(R.id.edt_OldPassword)).setText("");
                    ((TextView) findViewById(R.id.edt_NewPassword)).setText("");
                    ((TextView) findViewById(R.id.edt_RepeatPassword)).setText("");

                    Toast.makeText(UpdatePasswordActivity.this, HSMessages.EMPTY_UPDATE_OK, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    showSimpleWarnDialog(apiModel.getMessage());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Every RetrofitError, whatever its cause, gets the same network warning, and the
                // form keeps its entries.
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for Umeng to pair them.
        MobclickAgent.onPageStart("UpdatePasswordActivity"); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UpdatePasswordActivity");
        MobclickAgent.onPause(this);
    }
}
