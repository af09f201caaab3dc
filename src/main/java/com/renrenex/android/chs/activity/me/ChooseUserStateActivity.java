/*
 * Shows the server's list of user statuses and returns the tapped one to the caller. The adapter
 * starts empty. getUserStatesList fills the adapter's backing list in place when the request
 * succeeds. The item listener then reads the chosen row back from that same adapter.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.UserStatuModel;
import com.renrenex.android.chs.model.UserStatusModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseUserStateActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;

    /**
     * One service instance serves every request made from this screen.
     */
    private UserService service = restAdapter.create(UserService.class);

    private ChooseUserStateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_user_state);

        listView = (ListView) findViewById(R.id.list);
        // Starts with an empty list, so rows appear only after the status request succeeds.
        adapter = new ChooseUserStateAdapter(this, new ArrayList<UserStatuModel>());

        listView.setAdapter(adapter);
        // Returns the tapped status under "user_status_id" and "user_status_name", with
        // RESULT_OK.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("user_status_id", adapter.getItem(position).getUser_status_id());
                intent.putExtra("user_status_name", adapter.getItem(position).getUser_status_name());

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        getUserStatesList();

        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("选择状态");
    }

    private void getUserStatesList() {
        service.getUserStatusList(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                new Callback<UserStatusModel>() {
                    @Override
                    public void success(UserStatusModel userStatusModel, Response response) {
                        // Clearing before addAll replaces any earlier list rather than appending
                        // to it. notifyDataSetChanged then makes the ListView redraw from the
                        // changed backing list.
                        adapter.getDataList().clear();
                        adapter.getDataList().addAll(userStatusModel.getUser_status_list());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the list keeps whatever it showed before, which is empty on
                        // the first load.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_sex, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener, so any click finishes without setting a result,
        // and the caller gets RESULT_CANCELED.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are recorded under the same name in onResume and onPause so that the
        // analytics can pair them.
        MobclickAgent.onPageStart("ChooseUserStateActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseUserStateActivity");
        MobclickAgent.onPause(this);
    }
}
