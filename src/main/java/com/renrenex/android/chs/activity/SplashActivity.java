/*
 * Chooses the first real screen from the stored user. A user_id other than -1 means someone is
 * signed in and opens the tab screen; otherwise register-or-login opens. It finishes at once, so
 * Back from the next screen does not return here.
 */
package com.renrenex.android.chs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrenex.android.chs.activity.user.RegisterLoginActivity;
import com.renrenex.android.chs.service.LocalDBService;

/**
 * Launcher: restores the stored user and goes to the tab screen, or to register-or-login.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        if (new LocalDBService().getUser().user_id != -1) {
            intent.setClass(this, HS_TabActivity.class);
        } else {
            intent.setClass(this, RegisterLoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
