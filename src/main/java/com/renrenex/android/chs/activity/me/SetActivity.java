/*
 * Settings screen: three rows open the password change screen, the message reminder screen or a
 * logout confirmation, and the back button closes the screen. Logging out removes the stored user
 * through LocalDBService, disconnects the shared WebSocketService and starts RegisterLoginActivity
 * in a cleared task. onResume and onPause report this page to MobclickAgent as matching start and
 * end pairs.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.user.RegisterLoginActivity;
import com.renrenex.android.chs.service.LocalDBService;
import com.renrenex.android.chs.service.WebSocketService;
import com.umeng.analytics.MobclickAgent;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set);
        findViewById(R.id.rl_set2).setOnClickListener(this);
        findViewById(R.id.rl_set3).setOnClickListener(this);
        findViewById(R.id.rl_set4).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("设置");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_set2:
            	Intent intent =new Intent();
	    		intent.setClass(this, UpdatePasswordActivity.class);
				startActivity(intent);
                break;
            case R.id.rl_set3:
            	Intent intent1 =new Intent();
	    		intent1.setClass(this, MessageReminderActivity.class);
				startActivity(intent1);
                break;
            case R.id.rl_set4:
                // Nothing is removed until the user confirms; the cancel button only closes the
                // dialog.
                new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("嗨秀")
                        .setContentText("退出后不会删除任何历史数据，下次登录依然可以使用本帐号")
                        .setCancelText("取消")
                        .setConfirmText("退出帐号")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // The local user record is deleted before the socket disconnects
                                // and the login screen starts.
                                LocalDBService localDBService = new LocalDBService();
                                localDBService.deleteUser();
                                WebSocketService.getInstance().disconnectWSServer();
                                Intent intent = new Intent();
                                intent.setClass(SetActivity.this, RegisterLoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, so Back from the login screen cannot return into the
                                // signed-in screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // This page name must match the one in onPageEnd so the analytics calls pair up.
        MobclickAgent.onPageStart("SetActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetActivity");
        MobclickAgent.onPause(this);
    }
}
