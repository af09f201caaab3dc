/*
 * Offers a male row and a female row; a tap sends back "男" or "女" under the "sex" extra, while
 * Back finishes with no result. All three views share one click handler that switches on the view
 * id.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;

/**
 * 选择性别，选中后以 "sex"（男/女）返回（RESULT_OK）
 */
public class ChooseSexActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sex);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rel_male).setOnClickListener(this);
        findViewById(R.id.rel_female).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("选择性别");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_choose_sex into the options menu; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_choose_sex, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.rel_male:
                returnSex("男");
                break;
            case R.id.rel_female:
                returnSex("女");
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Shared by both sex rows. It builds the result Intent, sets RESULT_OK and finishes, so the
     * caller's onActivityResult receives the string.
     */
    private void returnSex(String sex) {
        Intent intent = new Intent();
        intent.putExtra("sex", sex);
        setResult(RESULT_OK, intent);
        finish();
    }
}
