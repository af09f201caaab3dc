/*
 * Login screen that checks a phone number and password, logs in through the REST UserService and
 * on success opens the main tab screen. The confirm button uses a touch listener that swaps its
 * background and calls doSure only when released inside the button. After a successful login it
 * stores the user info, requests the profile and starts HS_TabActivity only once the profile
 * arrives; it also sends an online-status call and connects the WebSocket. The forgot-password
 * button opens ForgetPwd1Activity with state "0".
 */
package com.renrenex.android.chs.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.MeInfoModel;
import com.renrenex.android.chs.model.UserModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.renrenex.android.chs.service.WebSocketService;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * btn_next is shown and relabelled as the forgot-password link; the title is set to login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        InitRegisterViewClick();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.sureBtn).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_next)).setText("忘记密码");
        ((TextView) findViewById(R.id.txt_name)).setText("登录");
    }


    /**
     * Each time the window gains focus the phone field takes focus, and the keyboard is requested
     * 400 ms later from a Timer thread rather than immediately.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            final EditText editText = (EditText) findViewById(R.id.editPhone);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) editText.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE
                            );
                    inputManager.showSoftInput(editText, 0);
                }
            }, 400);

        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back: finish(); break;
            case R.id.btn_next: {

                // Passed to ForgetPwd1Activity as the string "0" under the "state" extra.
                int state = 0;

                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(this, ForgetPwd1Activity.class);
                startActivity(intent);
            } break;
        }
    }

    /**
     * r receives the button's hit rect in parent coordinates while event coordinates are relative
     * to the button, so adding r.left and r.top converts them. Example: button at left 20, top
     * 300, touch at (10,5) becomes (30,305), inside r. Returning true consumes the whole gesture
     * so down, move and up all arrive here.
     */
    private void InitRegisterViewClick() {
        final RelativeLayout sureBtn = (RelativeLayout) findViewById(R.id.sureBtn);
        final Rect r = new Rect();

        sureBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                v.getHitRect(r);

                final float x = event.getX() + r.left;
                final float y = event.getY() + r.top;

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        sureBtn.setBackgroundResource(R.drawable.btn_06_down);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Leaving the button restores the normal background; moving back in does
                        // not re-press it, but releasing inside still submits.
                        if (r.contains((int) x, (int) y) == false) {
                            sureBtn.setBackgroundResource(R.drawable.btn_06);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (r.contains((int) x, (int) y)) {
                            doSure();
                        }
                        sureBtn.setBackgroundResource(R.drawable.btn_06);
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Checks run in order and the first failure shows a dialog and stops. A 10-digit number fails
     * the length check; an 11-digit number like "12000000000" fails the pattern, which requires a
     * listed mobile prefix followed by eight digits. Passwords shorter than six characters are
     * rejected.
     */
    private void doSure() {
        String telephone_number = ((EditText) findViewById(R.id.editPhone)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.editPwd)).getText().toString().trim();

        if (telephone_number.length() == 0) {
            showSimpleWarnDialog(HSMessages.EMPTY_PHONE_NUMBER);
        }else if (telephone_number.length() != 11) {

            showSimpleWarnDialog(HSMessages.EMPTY_PHONE_LENGTH);
        }else if (!telephone_number.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[0678]|18[0-9]|14[57])[0-9]{8}$")) {

            showSimpleErrorDialog(HSMessages.EMPTY_PHONE_LENGTH);
        } else if (password.length() == 0) {
            showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD);
        } else if (password.length() < 6) {
            showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_LENGTH);
        } else {
            showSimpleProgress();

            // Login sends the phone, password, device id from getAndroidId and the last location
            // kept in HSGlobal.
            UserService service = restAdapter.create(UserService.class);
            service.login(telephone_number,
                    password,
                    getAndroidId(),
                    HSGlobal.getInstance().getLast_loc_lat(),
                    HSGlobal.getInstance().getLast_loc_lon(),
                    new Callback<UserModel>() {
                        @Override
                        public void success(UserModel userModel, Response response) {
                            hideSimpleProgress();
                            // When isOk is false, the server's message is shown and the user stays
                            // here.
                            if (userModel.isOk()) {

                                setUserLoginInfo(userModel);
                                HSGlobal.getInstance().setDate("");

                                final Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, HS_TabActivity.class);
                                // Clears the existing task so the tab screen becomes the only
                                // activity and back does not return to login.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);

                                UserService service = restAdapter.create(UserService.class);
                                // The tab screen starts only after the profile request succeeds;
                                // on failure the user stays here with a network-error dialog.
                                service.getMeInfo(
                                HSGlobal.getInstance().getToken(),
                                HSGlobal.getInstance().getUser_id(), new Callback<MeInfoModel>() {
                                    @Override
                                    public void success(MeInfoModel meInfoModel, Response response) {
                                        HSGlobal.getInstance().setNick_name(meInfoModel.getNick_name());
                                        HSGlobal.getInstance().setUser_avatar(meInfoModel.getUser_avatar());

                                        startActivity(intent);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                                    }
                                });
                               
                                // Online-status result is ignored whether it succeeds or fails.
                                service.getUserOnline(
                                        HSGlobal.getInstance().getToken(),
                                        HSGlobal.getInstance().getUser_id(),
                                        new Callback<APIModel>() {
                                            @Override
                                            public void success(APIModel apiModel, Response response) {

                                            }

                                            @Override
                                            public void failure(RetrofitError error) {

                                            }
                                        }
                                );
                                // Connects right after both requests are sent, without waiting for
                                // either.
                                WebSocketService.getInstance().connectWSServer(LoginActivity.this);
                            } else {

                                showSimpleWarnDialog(userModel.getMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // Progress is hidden on failure too, before the network-error dialog.
                            hideSimpleProgress();
                            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                        }
                    }
            );

        }
    }
}
