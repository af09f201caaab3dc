/*
 * Shared base for the app's screens. Each instance builds its own Retrofit adapter over OkHttp,
 * and subclasses create service interfaces such as UserService from it. The three message dialogs
 * all go through one private builder with a fixed title and confirm text. The progress helpers
 * keep at most one progress dialog and replace any open one. setUserLoginInfo and setUserDate
 * write through LocalDBService and HSGlobal, so later screens read the signed-in user and the date
 * from there.
 */
package com.renrenex.android.chs.activity;

import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renrenex.android.chs.model.UserModel;
import com.renrenex.android.chs.model.db.UserDBModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.LocalDBService;
import com.squareup.okhttp.OkHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.pedant.SweetAlert.SweetAlertDialog;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Base of the app's screens: the REST adapter, the SweetAlert dialogs and progress, keyboard
 * helpers and keeping the signed-in user.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Built once per activity instance; subclasses call restAdapter.create(UserService.class) for
     * each request.
     */
    public RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint("http://app.sample.example:8385//api")
            .setClient(new OkClient(new OkHttpClient()))
            .build();

    /**
     * exitToast, touchTime and waitTime back the press-back-twice-to-exit check in subclasses such
     * as HomePageActivity: a second press within waitTime milliseconds (2000) finishes the screen.
     */
    public Toast exitToast;
    public long touchTime = 0;
    public long waitTime = 2000;

    /**
     * The one open progress dialog, or null; only showSimpleProgress sets it and only
     * hideSimpleProgress clears it.
     */
    private SweetAlertDialog progressDialog;

    public void showSimpleWarnDialog(String message) {
        showDialog(SweetAlertDialog.WARNING_TYPE, message);
    }

    public void showSimpleErrorDialog(String message) {
        showDialog(SweetAlertDialog.ERROR_TYPE, message);
    }

    public void showSimpleSuccessDialog(String message) {
        showDialog(SweetAlertDialog.SUCCESS_TYPE, message);
    }

    private void showDialog(int type, String message) {
        new SweetAlertDialog(this, type)
                .setTitleText("嗨秀")
                .setContentText(message)
                .setConfirmText("确定")
                .show();
    }

    public void showSimpleProgress() {
        showSimpleProgress("请稍候...");
    }

    public void showSimpleProgress(String message) {
        // Dismisses any earlier dialog first, so two progress dialogs never stack and the earlier
        // one is not left open without a reference.
        hideSimpleProgress();
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(message);
        // Not cancelable, so it stays up until the caller's callback calls hideSimpleProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideSimpleProgress() {
        // Does nothing when no dialog is open, so callbacks may call it unconditionally.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public String getAndroidId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns an empty string instead of null when the platform gives no id.
        return id == null ? "" : id;
    }

    /**
     * Stores the signed-in user; LocalDBService.updateUser also sets HSGlobal's token and user id.
     */
    public void setUserLoginInfo(UserModel userModel) {
        UserDBModel user = new UserDBModel();
        user.user_id = userModel.getUser_id();
        user.token = userModel.getToken();
        user.new_message_notify = userModel.getNew_message_notify();
        user.sound_message = userModel.getSound_message();
        user.vibrate_message = userModel.getVibrate_message();
        user.show_message_content = userModel.getShow_message_content();
        user.undisturbed_time_start = userModel.getUndisturbed_time_start();
        user.undisturbed_time_end = userModel.getUndisturbed_time_end();
        // last_date is stored empty at login; setUserDate writes today's date into it later.
        user.last_date = "";
        new LocalDBService().updateUser(user);
    }

    /**
     * Remembers today's date, so that a once-a-day action is not offered again today.
     */
    public void setUserDate() {
        // Formats the current day in the device's default time zone as year-month-day with
        // zero-padded fields. The same string goes to the store and to HSGlobal, so both agree.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        new LocalDBService().updateUserDate(today);
        HSGlobal.getInstance().setDate(today);
    }

    public void hide_keyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void show_keyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
