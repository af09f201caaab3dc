package com.renrenex.android.chs.activity.circle;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;

/**
 * 圈子成员 of the circle in the "circle_id" extra. For now only the screen with its (empty) list;
 * the circles issue fills it from the server.
 */
public class CircleMemberActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_circle_member);
        ((TextView) findViewById(R.id.txt_name)).setText("圈子成员");
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
