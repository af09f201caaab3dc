/*
 * Lets the user pick one friend from a collapsible, header-grouped list and invite that friend
 * into the circle whose id arrives in the launching intent. onCreate wires the views and listeners
 * and starts the friend-list request. The request's callback fills the shared MyFriendAdapter and
 * starts the list collapsed. Row clicks go through the adapter's single-selection toggle and leave
 * the chosen user id, or null, in userId. The confirm button reads userId when it sends the invite
 * request, and a successful invite closes the screen.
 */
package com.renrenex.android.chs.activity.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.UserGroupModel;
import com.renrenex.android.chs.model.UserGroupsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "circle_id" intent extra; it must be a numeric string because the invite
     * request parses it with Integer.parseInt, which throws otherwise.
     */
    private String circleId;
    private ExpandableStickyListHeadersListView messageGroupListView;
    private MyFriendAdapter myFriendAdapter;
    /**
     * Id of the currently selected friend as a string, or null when no row is selected; set by the
     * row click listener and checked before inviting.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usergiftpresented);
        circleId = getIntent().getStringExtra("circle_id");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_sure).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_name)).setText("用户选择");
        ((TextView)findViewById(R.id.txt_sure)).setVisibility(View.VISIBLE);
        messageGroupListView = (ExpandableStickyListHeadersListView)findViewById(R.id.lv_messagegroup_listView);
        myFriendAdapter = new MyFriendAdapter(this);
        messageGroupListView.setAdapter(myFriendAdapter);
        // Expanding header 0 is refused when the friend total is 0, the case in which setData may
        // have inserted a blank placeholder row; in both branches OpenUser flips the header's
        // arrow state before the list expands or collapses the section.
        messageGroupListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (messageGroupListView.isHeaderCollapsed(headerId)) {
                    switch ((int)headerId){
                        case 0: if(myFriendAdapter.getData().getMy_friend_total()==0) return;
                            break;
                    }
                    myFriendAdapter.OpenUser((int) headerId);
                    messageGroupListView.expand(headerId);
                }else {
                    myFriendAdapter.OpenUser((int) headerId);
                    messageGroupListView.collapse(headerId);
                }
            }
        });

        // The request is asynchronous, so the list stays empty until its callback calls setData.
        getMyFocusList();
        messageGroupListView= (ExpandableStickyListHeadersListView)findViewById(R.id.lv_messagegroup_listView);
        messageGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectUser toggles the tapped row and clears every other row, so at most one
                // friend is chosen; tapping the chosen row again deselects it and userId goes back
                // to null.
                boolean isChoose = myFriendAdapter.selectUser(position);
                UserGroupModel userGroupModel = (UserGroupModel) messageGroupListView.getItemAtPosition(position);
                if(isChoose)
                    userId = Integer.toString(userGroupModel.getUser_id());
                else
                    userId = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_sure:
                InviteUserJoinCircle();
                break;
        }
    }


    private void getMyFocusList() {
        UserService service = restAdapter.create(UserService.class);
        service.getUserGroup(
                HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                HSGlobal.getInstance().getLast_loc_lat(),
                HSGlobal.getInstance().getLast_loc_lon(),
                new Callback<UserGroupsModel>() {
                    @Override
                    public void success(UserGroupsModel userGroupsModel, Response response) {
                        // The list is collapsed right after loading, so the friends stay hidden
                        // until the header is tapped.
                        if (userGroupsModel.isOk()) {
                            myFriendAdapter.setData(userGroupsModel);
                            myFriendAdapter.notifyDataSetChanged();
                            messageGroupListView.collapse(0);
                        } else
                            showSimpleWarnDialog(userGroupsModel.getMessage());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    private void InviteUserJoinCircle(){
        // Without a selection no request is sent and the user gets a warning instead.
        if(userId==null)
            showSimpleWarnDialog(HSMessages.EMPTY_FRIEND_INVITE);
        else {

            UserService service = restAdapter.create(UserService.class);
            service.InviteUserJoinCircle(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), Integer.parseInt(circleId), userId, new Callback<APIModel>() {
                @Override
                public void success(APIModel apiModel, Response response) {
                    if (apiModel.isOk()) {
                        // On success the screen closes; on a refusal the server's message is shown
                        // and the user can pick again.
                        Toast.makeText(MyFriendActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        showSimpleWarnDialog(apiModel.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and resume/pause calls are paired here and in onPause so the analytics
        // agent measures time spent on this screen.
        MobclickAgent.onPageStart("MyFriendActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFriendActivity");
        MobclickAgent.onPause(this);
    }
}
