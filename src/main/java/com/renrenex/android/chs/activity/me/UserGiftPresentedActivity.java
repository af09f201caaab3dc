/*
 * Lets the user pick one person from users grouped under three collapsible headers and send them a
 * gift, then hands the returned USER_HSMONEY_TOTAL back to the calling screen. onCreate reads the
 * gift id and quantity from the intent, connects the expandable sticky list to
 * UserGiftPresentedAdaper and starts getMyFocusList, whose callback fills the adapter and
 * collapses groups 0 to 2. Tapping a row records the position in the adapter; the confirm button
 * checks that a position was chosen, asks for confirmation and calls getUserPresentItem with that
 * user's id. A successful send sets RESULT_OK and finishes.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.UserGroupsModel;
import com.renrenex.android.chs.model.UserPurchaseItemModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UserGiftPresentedActivity extends BaseActivity implements View.OnClickListener{

    private ExpandableStickyListHeadersListView messageGroupListView;
    private UserGiftPresentedAdaper userGiftPresentedAdaper;
    private int UserGifgwoguanzhuID = 0;
    private String item_quantity;
    private String item_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usergiftpresented);

        // Both extras arrive as strings and are parsed with Integer.parseInt only when a gift is
        // sent, so they must hold decimal integers by then.
        item_quantity = getIntent().getStringExtra("item_quantity");
        item_id = getIntent().getStringExtra("item_id");

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_sure).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_name)).setText("用户选择");
        ((TextView)findViewById(R.id.txt_sure)).setVisibility(View.VISIBLE);

        messageGroupListView = (ExpandableStickyListHeadersListView) findViewById(R.id.lv_messagegroup_listView);
        userGiftPresentedAdaper = new UserGiftPresentedAdaper(this);
        messageGroupListView.setAdapter(userGiftPresentedAdaper);
        // Header ids 0, 1 and 2 are checked against the adapter's three group totals; a collapsed
        // group whose total is zero stays collapsed, and any other id expands without a check.
        messageGroupListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header,
                                      int itemPosition, long headerId, boolean currentlySticky) {
                if(messageGroupListView.isHeaderCollapsed(headerId)) {
                    switch ((int) headerId) {
                        case 0:
                            if(userGiftPresentedAdaper.getData().getMy_focus_total() == 0){
                                return;
                            }
                            break;
                        case 1:
                            if(userGiftPresentedAdaper.getData().getFocus_me_total() == 0){
                                return;
                            }
                            break;
                        case 2:
                            if(userGiftPresentedAdaper.getData().getMy_friend_total() == 0){
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    // OpenUser receives the header id before both expanding and collapsing, so the
                    // adapter is told of every toggle the list view performs.
                    userGiftPresentedAdaper.OpenUser((int) headerId);
                    messageGroupListView.expand(headerId);
                }else{
                    userGiftPresentedAdaper.OpenUser((int) headerId);
                    messageGroupListView.collapse(headerId);
                }
            }
        });

        // The request runs asynchronously, so onCreate returns before any groups are loaded.
        getMyFocusList();

        messageGroupListView = (ExpandableStickyListHeadersListView) findViewById(R.id.lv_messagegroup_listView);
        // Row taps pass the list position to the adapter, which the confirm button later reads
        // back through selectedUserPosition.
        messageGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userGiftPresentedAdaper.selectUser(position);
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
                // A value of -1 means no row has been tapped, so a warning is shown instead of the
                // confirmation dialog.
                if (userGiftPresentedAdaper.selectedUserPosition() == -1) {
                    showSimpleWarnDialog(HSMessages.EMPTY_USER_PRESENT);
                } else {
                    new SweetAlertDialog(this)
                        .setTitleText("是否确定给好友赠送礼物")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Sends the gift to the user at the selected position and
                                // dismisses the dialog at once, without waiting for the request to
                                // finish.
                                getUserPresentItem(userGiftPresentedAdaper.getItem(userGiftPresentedAdaper.selectedUserPosition()).getUser_id());
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
                }

                break;
        }
    }

    private void getMyFocusList() {
        // restAdapter is inherited from BaseActivity; the request carries the session token, the
        // current user id and the last known latitude and longitude held by HSGlobal.
        UserService ur = restAdapter.create(UserService.class);
        ur.getUserGroup(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),HSGlobal.getInstance().getLast_loc_lat(),HSGlobal.getInstance().getLast_loc_lon(), new retrofit.Callback<UserGroupsModel>() {
            @Override
            public void success(UserGroupsModel usergrouplist, Response response) {
                // A reply that reaches success but is not ok shows the server's message; transport
                // errors arrive in failure instead.
                if (usergrouplist.isOk()) {
                    userGiftPresentedAdaper.setData(usergrouplist);
                    userGiftPresentedAdaper.notifyDataSetChanged();
                    // Collapsing all three groups after the data arrives makes every group start
                    // closed, so the header listener's zero-total check applies to the first
                    // expansion.
                    messageGroupListView.collapse(0);
                    messageGroupListView.collapse(1);
                    messageGroupListView.collapse(2);
                } else {
                    showSimpleWarnDialog(usergrouplist.getMessage());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    private void getUserPresentItem(int to_user_id){
        UserService ur = restAdapter.create(UserService.class);
        // Recipient, item and quantity go in one request; success or failure arrives on the
        // callback after this method has returned.
        ur.getUserPresentItem(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),to_user_id,Integer.parseInt(item_id),Integer.parseInt(item_quantity), new retrofit.Callback<UserPurchaseItemModel>() {
            @Override
            public void success(UserPurchaseItemModel r, Response arg1) {
                if (r.isOk()){
                    Toast toast = Toast.makeText(UserGiftPresentedActivity.this, "礼物赠送成功", Toast.LENGTH_SHORT);
                    toast.show();
                    Intent intent = new Intent();
                    // The balance from the response goes back to the starting activity under
                    // USER_HSMONEY_TOTAL with RESULT_OK before finish closes this screen.
                    intent.putExtra("USER_HSMONEY_TOTAL", r.getUser_hsmoney_total());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    showSimpleWarnDialog(r.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and session resume pair with the page end and session pause in onPause under
        // the same page name.
        MobclickAgent.onPageStart("UserGiftPresentedActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserGiftPresentedActivity");
        MobclickAgent.onPause(this);
    }
}
