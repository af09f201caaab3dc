/*
 * Lets the user pick one of three do-not-disturb settings, kept as start and end time strings in
 * the HSGlobal singleton, and hands a display label for the choice back to the caller. onCreate
 * reads the stored times to mark the current option's image and set the label. Each row click
 * marks its own image, clears the other two, writes new times and updates the label. The label
 * leaves only through the back button, as an extra on a RESULT_OK result.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.service.HSGlobal;

public class UndisturbedTrimActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Label returned on back; "关闭" if the stored start and end match none of the checks in
     * onCreate.
     */
    private String value = "关闭";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_undisturbed_trim);
        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.rl_set2).setOnClickListener(this);

        findViewById(R.id.rl_set3).setOnClickListener(this);

        findViewById(R.id.rl_set4).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.txt_name);
        textView.setText("勿扰时段");

        // The end checks run after this one, so the last match sets value. A start of "22:00" with
        // an end of "08:00" matches only this check.
        if (HSGlobal.getInstance().getUndisturbed_time_start().equals("22:00")) {
            ImageView img_nightmode = (ImageView) findViewById(R.id.img_nightmode);
            img_nightmode.setImageResource(R.drawable.disturb_time);
            value = "22:00～08:00";
        }

        // An end of "24:00" is what the rl_set2 row writes, so reopening after that choice marks
        // img_open.
        if (HSGlobal.getInstance().getUndisturbed_time_end().equals("24:00")) {
            ImageView img_open = (ImageView) findViewById(R.id.img_open);
            img_open.setImageResource(R.drawable.disturb_time);
            value = "开启";
        }
        // The rl_set4 row writes "00:00" for both times, so the start check above does not fire
        // and only img_close is marked.
        if (HSGlobal.getInstance().getUndisturbed_time_end().equals("00:00")) {
            ImageView img_close = (ImageView) findViewById(R.id.img_close);
            img_close.setImageResource(R.drawable.disturb_time);
            value = "关闭";
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                intent = new Intent();
                // value holds whatever the last onCreate check or row click set; the caller must
                // read it under this exact key.
                intent.putExtra("ndisturbed_Trim", value);
                setResult(RESULT_OK, intent);
                // setResult comes before finish so the result is attached when the activity
                // closes.
                finish();
                break;
            case R.id.rl_set2:
                ImageView img_open = (ImageView) findViewById(R.id.img_open);
                img_open.setImageResource(R.drawable.disturb_time);

                // Setting resource 0 clears an image, so after any row click exactly one of the
                // three options shows the mark.
                ImageView img_nightmode = (ImageView) findViewById(R.id.img_nightmode);
                img_nightmode.setImageResource(0);

                ImageView img_close = (ImageView) findViewById(R.id.img_close);
                img_close.setImageResource(0);

                value = "开启";
                // 00:00 to 24:00 covers the whole day; onCreate recognises this choice by the end
                // value alone.
                HSGlobal.getInstance().setUndisturbed_time_start("00:00");
                HSGlobal.getInstance().setUndisturbed_time_end("24:00");
                break;
            case R.id.rl_set3:
                ImageView img_nightmode2 = (ImageView) findViewById(R.id.img_nightmode);
                img_nightmode2.setImageResource(R.drawable.disturb_time);

                ImageView img_open2 = (ImageView) findViewById(R.id.img_open);
                img_open2.setImageResource(0);

                ImageView img_close2 = (ImageView) findViewById(R.id.img_close);
                img_close2.setImageResource(0);

                value = "22:00～08:00";
                // This window crosses midnight with an end earlier than its start; onCreate
                // recognises it by the start "22:00".
                HSGlobal.getInstance().setUndisturbed_time_start("22:00");
                HSGlobal.getInstance().setUndisturbed_time_end("08:00");
                break;
            case R.id.rl_set4:
                ImageView img_close3 = (ImageView) findViewById(R.id.img_close);
                img_close3.setImageResource(R.drawable.disturb_time);

                ImageView img_nightmode3 = (ImageView) findViewById(R.id.img_nightmode);
                img_nightmode3.setImageResource(0);

                ImageView img_open3 = (ImageView) findViewById(R.id.img_open);
                img_open3.setImageResource(0);
                value = "关闭";
                // Equal start and end give an empty window; onCreate recognises it by the end
                // "00:00".
                HSGlobal.getInstance().setUndisturbed_time_start("00:00");
                HSGlobal.getInstance().setUndisturbed_time_end("00:00");
                break;

        }
    }


}
