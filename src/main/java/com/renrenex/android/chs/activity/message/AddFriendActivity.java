/*
 * Screen for finding users to follow. The search button hides the keyboard and passes the trimmed
 * text of edi_search to searchUsers, whose success callback refills the users list and the
 * adapter's names in the same order. Tapping a row opens PersonalDetailedActivity for that user's
 * id, with the "state" extra set to "0". A reply with an empty list clears the rows and shows a
 * not-found dialog. A server error or a network failure leaves the previous results in place.
 */
package com.renrenex.android.chs.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.model.CombineSearchModel;
import com.renrenex.android.chs.model.CombineSearchMoreModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 添加好友, from the message tab. Finds users by nick name or 嗨秀号 (the users kind of the combined
 * search, search_type 0) and opens the tapped one's profile, where following is done.
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds only the display names; the matching models live in users.
     */
    private ArrayAdapter<String> adapter;
    /** The users found, in the order of the names shown. */
    private List<CombineSearchModel> users = new ArrayList<CombineSearchModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        ((TextView) findViewById(R.id.txt_name)).setText("添加好友");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, R.layout.hs_simple_list_view_item, R.id.list_content, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("state", "0");
                // The id goes through String.valueOf, so the profile screen must read it as a
                // string extra.
                intent.putExtra("detail_user_id", String.valueOf(users.get(position).getId()));
                intent.setClass(AddFriendActivity.this, PersonalDetailedActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                hide_keyboard();
                // The text is read at click time and trimmed of surrounding whitespace before it
                // is sent.
                searchUsers(((EditText) findViewById(R.id.edi_search)).getText().toString().trim());
                break;
        }
    }

    private void searchUsers(String keyword) {
        UserService service = restAdapter.create(UserService.class);
        service.getCombineSearchMore(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                "", keyword, 0, new Callback<CombineSearchMoreModel>() {
                    @Override
                    public void success(CombineSearchMoreModel model, Response response) {
                        if (model.isOk()) {
                            // users is cleared and refilled before the adapter, so both have the
                            // same length and order by the time a row can be tapped.
                            users.clear();
                            users.addAll(model.getList());
                            adapter.clear();
                            for (CombineSearchModel user : users) {
                                adapter.add(user.getName());
                            }
                            adapter.notifyDataSetChanged();
                            // Checked after the refresh, so an empty result clears the old rows
                            // before the dialog appears.
                            if (users.size() == 0) {
                                showSimpleWarnDialog("没有找到该用户");
                            }
                        } else {
                            // A reply that is not ok leaves the previous results and their rows
                            // untouched.
                            showSimpleWarnDialog(model.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure likewise keeps the earlier results on screen.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddFriendActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart, so the agent can pair the two.
        MobclickAgent.onPageEnd("AddFriendActivity");
        MobclickAgent.onPause(this);
    }
}
