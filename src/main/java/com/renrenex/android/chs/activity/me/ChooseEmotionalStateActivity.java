/*
 * Shows a fixed list of emotional states and returns the tapped one under
 * IntentKeyDefine.EMOTIONAL_STATE. The same array feeds both the adapter and the click handler, so
 * a row position maps straight to the chosen string. Back finishes with no result, and onResume
 * and onPause report the page to the Umeng analytics agent.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.service.IntentKeyDefine;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择情感状态，选中后以 "emotional_state" 返回（RESULT_OK）
 */
public class ChooseEmotionalStateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The value returned is the display text itself, so changing a label also changes what callers
     * receive. The order of the array is the row order.
     */
    private static final String[] EMOTIONAL_STATES = {"单身", "恋爱中", "已婚", "保密"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_emotional_state);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.hs_simple_list_view_item, R.id.list_content, EMOTIONAL_STATES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes EMOTIONAL_STATES directly because the adapter was built
                // from this array. For example, the second row returns "恋爱中".
                intent.putExtra(IntentKeyDefine.EMOTIONAL_STATE, EMOTIONAL_STATES[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("情感状态");
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChooseEmotionalStateActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // These calls mirror the ones in onResume and use the same page name, so the agent can
        // pair page start with page end.
        MobclickAgent.onPageEnd("ChooseEmotionalStateActivity");
        MobclickAgent.onPause(this);
    }
}
