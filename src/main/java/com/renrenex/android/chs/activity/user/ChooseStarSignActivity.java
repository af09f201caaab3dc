/*
 * Shows twelve star sign names in a list and sends the tapped one back to the caller under
 * "star_sign" with RESULT_OK, then closes. The back button closes without setting a result, so the
 * caller gets the platform's cancelled result.
 */
package com.renrenex.android.chs.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;

/**
 * 选择星座，选中后以 "star_sign" 返回（RESULT_OK）
 */
public class ChooseStarSignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The click handler indexes this array by list position, so the adapter must show the names in
     * this order.
     */
    private static final String[] STAR_SIGNS = {
            "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_star_sign);

        ListView listView = (ListView) findViewById(R.id.list);
        // simple_list_item_1 shows each string as one text row in array order, which keeps the
        // adapter position equal to the array index.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, STAR_SIGNS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("star_sign", STAR_SIGNS[position]);
                // The result has to be set before finish() so that it reaches the calling
                // activity.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The back button and the title view come from the shared layout; onClick reacts only to
        // btn_back.
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("选择星座");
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
