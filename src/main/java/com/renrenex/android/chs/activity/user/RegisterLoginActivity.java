/*
 * Shows the entry screen where the user picks registration or login, with links to the terms of
 * use and the privacy policy. An error message passed in the launching Intent under the key "error
 * message" is first shown in a dialog. The register and login areas use touch listeners instead of
 * click listeners, so they can show a pressed background on touch down and navigate only when the
 * finger is lifted inside the area.
 */
package com.renrenex.android.chs.activity.user;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.UserClauseActivity;

public class RegisterLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The dialog appears only for a present, non-empty extra; both link texts are set as
     * underlined HTML before their click listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login);

        // 如果带有错误信息参数，就弹窗显示
        String error_message = this.getIntent().getStringExtra("error message");
        if (error_message != null && error_message.length() > 0){
            new SweetAlertDialog(RegisterLoginActivity.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("嗨秀")
                .setContentText(error_message)
                .setConfirmText("确定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
        }

        TextView txtUseTems = (TextView)this.findViewById(R.id.txt_use_terms);
        txtUseTems.setText(Html.fromHtml("<u>使用条款</u>"));

        TextView txtPrivacyPolicy = (TextView)this.findViewById(R.id.txt_privacy_policy);
        txtPrivacyPolicy.setText(Html.fromHtml("<u>隐私政策</u>"));

        this.findViewById(R.id.txt_use_terms).setOnClickListener(this);
        this.findViewById(R.id.txt_privacy_policy).setOnClickListener(this);


        this.InitRegisterViewClick();
        this.InitLoginViewClick();

    }

    /**
     * Only the two link texts route here; the register and login areas handle their own touches.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.txt_use_terms:
                intent = new Intent();
                intent.setClass(this, UserClauseActivity.class);
                this.startActivity(intent);
                return;
            case R.id.txt_privacy_policy:
                intent = new Intent();
                intent.setClass(this, PrivacyActivity.class);
                this.startActivity(intent);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * getHitRect gives the area's bounds in its parent, so adding r.left and r.top turns event
     * coordinates, which are relative to the view, into parent coordinates for r.contains. For
     * example, with the view's left edge at 100, a touch at x 20 becomes 120, inside bounds
     * running from 100 to 300.
     */
    private void InitRegisterViewClick(){
        final RelativeLayout ivRegister = (RelativeLayout)this.findViewById(R.id.ivRegister);
        final Rect r = new Rect();
        ivRegister.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                v.getHitRect(r);
                float x = event.getX() + r.left;
                float y  = event.getY() + r.top;
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        ivRegister.setBackgroundResource(R.drawable.btn_06_down);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging off the area restores the normal background; lifting outside it
                        // then navigates nowhere.
                        if(!r.contains((int)x, (int)y)){
                            ivRegister.setBackgroundResource(R.drawable.btn_06);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(r.contains((int)x, (int)y)){
                            // 点击注册按钮
                            Intent intent = new Intent();
                            intent.setClass(RegisterLoginActivity.this, RegisterActivity.class);
                            RegisterLoginActivity.this.startActivity(intent);
                        }
                        ivRegister.setBackgroundResource(R.drawable.btn_06);
                        break;
                }
                // Returning true consumes each event, so MOVE and UP keep arriving after DOWN.
                return true;
            }
        });
    }

    /**
     * Same pressed and released handling as InitRegisterViewClick, using the btn_07 backgrounds
     * and opening LoginActivity.
     */
    private void InitLoginViewClick(){
        final RelativeLayout ivLogin = (RelativeLayout)this.findViewById(R.id.ivLogin);
        final Rect r = new Rect();
        ivLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                v.getHitRect(r);
                float x = event.getX() + r.left;
                float y  = event.getY() + r.top;
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        ivLogin.setBackgroundResource(R.drawable.btn_07_down);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!r.contains((int)x, (int)y)){
                            ivLogin.setBackgroundResource(R.drawable.btn_07);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(r.contains((int)x, (int)y)){
                            // 点击登录按钮
                            Intent intent = new Intent();
                            intent.setClass(RegisterLoginActivity.this, LoginActivity.class);
                            RegisterLoginActivity.this.startActivity(intent);
                        }
                        ivLogin.setBackgroundResource(R.drawable.btn_07);
                        break;
                }
                return true;
            }
        });
    }
}
