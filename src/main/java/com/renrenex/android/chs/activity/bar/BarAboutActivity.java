/*
 * Shows the people checked in at one bar as a paged, pull-to-refresh list and lets the user pick
 * some of them to send date requests to. onCreate reads the bar from the intent, chooses between
 * browse mode (search icon shown) and selection mode (confirm text shown), wires the list and
 * starts the first page load plus a query for today's remaining date count. The visibility of
 * those two views is the mode state; the click handlers, item clicks and page callbacks all read
 * or switch it. currentItemsCount and userSex are shared by every list request, so filter changes
 * reset the offset and clear the adapter before loading again.
 */
package com.renrenex.android.chs.activity.bar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.chat.ChatRoomActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.model.BarAboutModel;
import com.renrenex.android.chs.model.BarAboutsModel;
import com.renrenex.android.chs.model.DateModel;
import com.renrenex.android.chs.model.UserRestDateCountModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BarAboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bar id from the intent; each request and the chat intent parse it with Integer.parseInt.
     */
    private String barID;
    private String barName;
    /**
     * Intent flag; "0" makes a repeat visit on the same day open straight into selection mode, any
     * other value into browse mode.
     */
    private String state;
    private BarAboutAdapter barAboutAdapter;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Users the adapter reports as chosen, filled when the confirm text is tapped.
     */
    ArrayList<BarAboutModel> selectedUsers = new ArrayList<>();
    /**
     * Paging offset sent to the server; it grows by the size of each page received and goes back
     * to 0 on refresh or filter change.
     */
    private int currentItemsCount = 0;
    private int isUserChecked;
    /**
     * List filter: "" loads everyone, the female or male string loads one sex through the
     * sex-filtered request.
     */
    private String userSex = "";
    /**
     * Comma-joined ids sent by getUserDateRequest, rebuilt on each confirm tap.
     */
    private String dateUserIds = "";
    /**
     * Dates still allowed today; stays 0 until getUserRestDateCount or a date request answers.
     */
    private int restDateCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_about);
        if (getIntent().getStringExtra("bar_id") != null) {
            barID = getIntent().getStringExtra("bar_id");
        }
        if (getIntent().getStringExtra("state") != null) {
            state = getIntent().getStringExtra("state");
        }
        if (getIntent().getStringExtra("bar_name") != null) {
            barName = getIntent().getStringExtra("bar_name");
        }
        isUserChecked = getIntent().getIntExtra("bar_check", 0);
        TextView tv = (TextView) findViewById(R.id.txt_name);
        tv.setText(barName);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_all).setOnClickListener(this);
        findViewById(R.id.ivwoman_RelativeLayout).setOnClickListener(this);
        findViewById(R.id.ivman_RelativeLayout).setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);
        findViewById(R.id.txt_sure).setOnClickListener(this);
        findViewById(R.id.rel2).setOnClickListener(this);
        // Both branches show the same daily prompt; they differ only in the mode used when the
        // prompt has already been shown today.
        if (state.equals("0"))
        {
            Date dt = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(dt);
            // HSGlobal keeps the day the prompt was last shown, so the dialog appears once per
            // calendar day, compared as a yyyy-MM-dd string.
            if (!HSGlobal.getInstance().getDate().equals(date)) {
                new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("嗨秀")
                        .setContentText("您今天还有3次可以约会的机会，请选择您想约的3位朋友，选择完成后请点击确定进行要约")
                        .setCancelText("稍后再约")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Cancel puts the screen into browse mode. This runs after
                                // onCreate has returned, so barAboutAdapter is already built.
                                sweetAlertDialog.dismissWithAnimation();
                                ImageView img_search = (ImageView) findViewById(R.id.img_search);
                                img_search.setVisibility(View.VISIBLE);
                                img_search.requestFocus();
                                TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                                txt_sure.setVisibility(View.GONE);
                                txt_sure.findFocus();
                                barAboutAdapter.selectedUserGONE(1);
                            }
                        })
                        .setConfirmText("现在就约")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Confirm switches to selection mode: the search icon hides, the
                                // confirm text shows and the adapter is told 0, the value used
                                // whenever selection starts.
                                sweetAlertDialog.dismissWithAnimation();
                                ImageView img_search = (ImageView) findViewById(R.id.img_search);
                                img_search.setVisibility(View.GONE);
                                img_search.findFocus();
                                TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                                txt_sure.setVisibility(View.VISIBLE);
                                txt_sure.requestFocus();
                                barAboutAdapter.selectedUserGONE(0);
                                setUserDate();
                            }
                        })
                        .show();
                // Stored right after show(), so the prompt counts as seen even if the user answers
                // neither button.
                HSGlobal.getInstance().setDate(date);
            } else {
                // Prompt already seen today with state "0": open directly in selection mode.
                ImageView img_search = (ImageView) findViewById(R.id.img_search);
                img_search.setVisibility(View.GONE);
                img_search.requestFocus();
                TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                txt_sure.setVisibility(View.VISIBLE);
                txt_sure.findFocus();
            }
        }
        else

        {
            Date dt = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(dt);
            if (!HSGlobal.getInstance().getDate().equals(date)) {
                new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("嗨秀")
                        .setContentText("您今天还有3次可以约会的机会，请选择您想约的3位朋友，选择完成后请点击确定进行要约")
                        .setCancelText("稍后再约")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                ImageView img_search = (ImageView) findViewById(R.id.img_search);
                                img_search.setVisibility(View.VISIBLE);
                                img_search.requestFocus();
                                TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                                txt_sure.setVisibility(View.GONE);
                                txt_sure.findFocus();
                                barAboutAdapter.selectedUserGONE(1);
                            }
                        })
                        .setConfirmText("现在就约")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                ImageView img_search = (ImageView) findViewById(R.id.img_search);
                                img_search.setVisibility(View.GONE);
                                img_search.findFocus();
                                TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                                txt_sure.setVisibility(View.VISIBLE);
                                txt_sure.requestFocus();
                                barAboutAdapter.selectedUserGONE(0);
                                setUserDate();
                            }
                        })
                        .show();
                HSGlobal.getInstance().setDate(date);
            } else {
                // Prompt already seen today with any other state: open in browse mode.
                ImageView img_search = (ImageView) findViewById(R.id.img_search);
                img_search.setVisibility(View.VISIBLE);
                img_search.findFocus();
                TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                txt_sure.setVisibility(View.GONE);
                txt_sure.requestFocus();
            }
        }
        ((RelativeLayout) findViewById(R.id.rel_all))
                .setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_all)).setTextColor(0xFFF7514B);
        ((RelativeLayout) findViewById(R.id.rel_woman)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtwoman)).setTextColor(Color.BLACK);
        ((RelativeLayout) findViewById(R.id.rel_man)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtman)).setTextColor(Color.BLACK);


        listView = (ListView) findViewById(R.id.bar_listView);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh starts from offset 0 with an empty list, then reloads through the
                // request that matches the current filter.
                currentItemsCount = 0;
                barAboutAdapter.getDataList().clear();
                barAboutAdapter.notifyDataSetChanged();
                if (userSex.equals("女")) {
                    getCheckInUserListSex();
                } else if (userSex.equals("男")) {
                    getCheckInUserListSex();
                } else {
                    getCheckInUserListAll();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // A blank 20dp header adds top spacing; as a header it shifts adapter positions by one in
        // the item click listener.
        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        listView.addHeaderView(headerMarginView);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // Starts with an empty list; every page result is appended to this same data list.
        barAboutAdapter = new BarAboutAdapter(this, new ArrayList<BarAboutModel>());
        listView.setAdapter(barAboutAdapter);
        // Loads the next page at the current offset with the same filter as the list already
        // shown.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (userSex.equals("女")) {
                    getCheckInUserListSex();
                } else if (userSex.equals("男")) {
                    getCheckInUserListSex();
                } else {
                    getCheckInUserListAll();
                }
            }
        });
        // userSex is still "" here, so the first load always goes through getCheckInUserListAll.
        if (userSex.equals("女")) {
            getCheckInUserListSex();
        } else if (userSex.equals("男")) {
            getCheckInUserListSex();
        } else {
            getCheckInUserListAll();
        }
        listView = (ListView) findViewById(R.id.bar_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageView img_search = (ImageView) findViewById(R.id.img_search);
                // Search icon visible means browse mode: a tap opens the person's profile.
                // Otherwise the tap toggles selection in the adapter.
                if (img_search.getVisibility() == View.VISIBLE) {
                    // getItemAtPosition accounts for the header view, so position maps to the
                    // right model here.
                    BarAboutModel barAbout = (BarAboutModel) listView.getItemAtPosition(position);
                    int userId = barAbout.getUser_id();
                    int state = 0;
                    Intent intent = new Intent();
                    intent.putExtra("state", String.valueOf(state));
                    intent.putExtra("detail_user_id", String.valueOf(userId));
                    intent.setClass(BarAboutActivity.this, PersonalDetailedActivity.class);
                    startActivity(intent);
                } else {
                    barAboutAdapter.selectUser(position);
                }
            }
        });
        // Sent in parallel with the first page load; until it answers, restDateCount is 0.
        getUserRestDateCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Tab taps reset the filter, the offset and the adapter list together so the new list
            // does not mix with old rows.
            case R.id.txt_all:
                ((RelativeLayout) findViewById(R.id.rel_all))
                        .setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_all)).setTextColor(0xFFF7514B);
                ((RelativeLayout) findViewById(R.id.rel_woman)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtwoman)).setTextColor(Color.BLACK);
                ((RelativeLayout) findViewById(R.id.rel_man)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtman)).setTextColor(Color.BLACK);
                userSex = "";
                listView = (ListView) findViewById(R.id.bar_listView);
                currentItemsCount = 0;
                barAboutAdapter.getDataList().clear();
                barAboutAdapter.notifyDataSetChanged();
                getCheckInUserListAll();
                break;
            case R.id.ivwoman_RelativeLayout:
                ((RelativeLayout) findViewById(R.id.rel_all))
                        .setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txt_all)).setTextColor(Color.BLACK);
                ((RelativeLayout) findViewById(R.id.rel_woman)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtwoman)).setTextColor(0xFFF7514B);
                ((RelativeLayout) findViewById(R.id.rel_man)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtman)).setTextColor(Color.BLACK);
                userSex = "女";
                listView = (ListView) findViewById(R.id.bar_listView);
                currentItemsCount = 0;
                barAboutAdapter.getDataList().clear();
                barAboutAdapter.notifyDataSetChanged();
                getCheckInUserListSex();
                break;
            case R.id.ivman_RelativeLayout:
                ((RelativeLayout) findViewById(R.id.rel_all))
                        .setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txt_all)).setTextColor(Color.BLACK);
                ((RelativeLayout) findViewById(R.id.rel_woman)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtwoman)).setTextColor(Color.BLACK);
                ((RelativeLayout) findViewById(R.id.rel_man)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtman)).setTextColor(0xFFF7514B);
                userSex = "男";
                listView = (ListView) findViewById(R.id.bar_listView);
                currentItemsCount = 0;
                barAboutAdapter.getDataList().clear();
                barAboutAdapter.notifyDataSetChanged();
                getCheckInUserListSex();
                break;
            // Opens the bar's chat room, passing the bar name as the nickname and the bar id as
            // the user id.
            case R.id.rel2:
                Intent intent = new Intent();
                intent.setClass(this, ChatRoomActivity.class);
                intent.putExtra("NICK_NAME", barName);
                intent.putExtra("USER_AVATAR", "");
                intent.putExtra("MESSAGE_TYPE", 16);
                intent.putExtra("user_id", Integer.parseInt(barID));
                startActivity(intent);
                break;
            // Search icon enters selection mode, the same switch the daily prompt's confirm button
            // makes.
            case R.id.img_search:
                ImageView img_search = (ImageView) findViewById(R.id.img_search);
                img_search.setVisibility(View.GONE);
                img_search.findFocus();
                TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                txt_sure.setVisibility(View.VISIBLE);
                txt_sure.requestFocus();
                barAboutAdapter.selectedUserGONE(0);
                break;
            // Confirm first drops back to browse mode, then checks the selection and sends the
            // request.
            case R.id.txt_sure:
                ImageView img_search1 = (ImageView) findViewById(R.id.img_search);
                img_search1.setVisibility(View.VISIBLE);
                img_search1.requestFocus();
                TextView txt_sure1 = (TextView) findViewById(R.id.txt_sure);
                txt_sure1.setVisibility(View.GONE);
                txt_sure1.findFocus();
                selectedUsers = (ArrayList<BarAboutModel>) barAboutAdapter.getSelectedUsers();
                // More picks than dates left: warn and return to selection mode. Example:
                // restDateCount 2 with 3 users chosen gives the message with 2 and no request is
                // sent.
                if (selectedUsers.size() > restDateCount) {
                    String message = "您今天还剩" + restDateCount + "次可以约会的机会。";
                    showSimpleWarnDialog(message);
                    barAboutAdapter.selectedUserGONE(0);
                    img_search1.setVisibility(View.GONE);
                    img_search1.requestFocus();
                    txt_sure1.setVisibility(View.VISIBLE);
                    txt_sure1.requestFocus();
                    break;
                }
                // Nothing chosen: the adapter is told 1, as on leaving selection, and since the
                // loop below adds nothing no request is sent.
                if (selectedUsers.size() == 0) {
                    barAboutAdapter.selectedUserGONE(1);
                }
                // Joins the selected ids with commas. For example, ids 12, 34 and 56 give
                // "12,34,56".
                dateUserIds = "";
                for (int i = 0; i < selectedUsers.size(); i++) {
                    if (dateUserIds == "") {
                        dateUserIds = String.valueOf(selectedUsers.get(i).getUser_id());
                    } else {
                        dateUserIds = dateUserIds + "," + String.valueOf(selectedUsers.get(i).getUser_id());
                    }
                }
                // A request goes out only when at least one id was joined.
                if (dateUserIds != "") {
                    getUserDateRequest();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Loads one page of 10 checked-in users with no sex filter, sending the current offset and
     * last known location.
     */
    private void getCheckInUserListAll() {
        UserService service = restAdapter.create(UserService.class);
        service.getCheckInUserListAll(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), Integer.parseInt(barID), HSGlobal.getInstance().getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon(), currentItemsCount, 10, new Callback<BarAboutsModel>() {

            @Override
            public void success(BarAboutsModel barAboutsModel, Response response) {
                // Stops the pull-to-refresh spinner whether this load came from a refresh, a tab
                // change or load-more.
                mPtrFrame.refreshComplete();
                if (barAboutsModel.isOk()) {
                    // Offset moves past the rows received. Example: total 25 gives offsets 0, 10
                    // and 20; the last page of 5 makes currentItemsCount 25.
                    currentItemsCount = currentItemsCount + barAboutsModel.getNearby_person_list().size();
                    // First argument marks an empty page; second says more remain. With total 25,
                    // after 10 rows 25 > 10 so more remain; after 25 rows it is false and
                    // load-more stops.
                    loadMoreListViewContainer.loadMoreFinish(barAboutsModel.getNearby_person_list().size() == 0,
                            barAboutsModel.getTotal() > currentItemsCount);
                    barAboutAdapter.getDataList().addAll(barAboutsModel.getNearby_person_list());
                    barAboutAdapter.notifyDataSetChanged();
                    TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                    // New rows are told the current mode: 0 while the confirm text shows, 1
                    // otherwise.
                    if (txt_sure.getVisibility() == View.VISIBLE) {
                        barAboutAdapter.selectedUserGONE(0);
                    } else {
                        barAboutAdapter.selectedUserGONE(1);
                    }
                } else {
                    // A server error or network failure ends loading as an empty page while still
                    // reporting more data, then shows a warning.
                    loadMoreListViewContainer.loadMoreFinish(true, true);
                    showSimpleWarnDialog(barAboutsModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mPtrFrame.refreshComplete();
                loadMoreListViewContainer.loadMoreFinish(true, true);
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    /**
     * Same paging and mode handling as getCheckInUserListAll, with userSex added to the request.
     */
    private void getCheckInUserListSex() {
        UserService service = restAdapter.create(UserService.class);
        service.getCheckInUserListSex(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), Integer.parseInt(barID), userSex, HSGlobal.getInstance().getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon(), currentItemsCount, 10, new Callback<BarAboutsModel>() {
            @Override
            public void success(BarAboutsModel barAboutsModel, Response response) {
                mPtrFrame.refreshComplete();
                if (barAboutsModel.isOk()) {
                    currentItemsCount = currentItemsCount + barAboutsModel.getNearby_person_list().size();
                    loadMoreListViewContainer.loadMoreFinish(barAboutsModel.getNearby_person_list().size() == 0,
                            barAboutsModel.getTotal() > currentItemsCount);
                    barAboutAdapter.getDataList().addAll(barAboutsModel.getNearby_person_list());
                    barAboutAdapter.notifyDataSetChanged();
                    TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                    if (txt_sure.getVisibility() == View.VISIBLE) {
                        barAboutAdapter.selectedUserGONE(0);
                    } else {
                        barAboutAdapter.selectedUserGONE(1);
                    }
                } else {
                    loadMoreListViewContainer.loadMoreFinish(true, true);
                    showSimpleWarnDialog(barAboutsModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mPtrFrame.refreshComplete();
                loadMoreListViewContainer.loadMoreFinish(true, true);
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    /**
     * Sends the date request for the ids in dateUserIds at this bar.
     */
    private void getUserDateRequest() {
        UserService service = restAdapter.create(UserService.class);
        service.getUserDateRequest(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), dateUserIds, Integer.parseInt(barID), new Callback<DateModel>() {
            @Override
            public void success(DateModel dateModel, Response response) {
                if (dateModel.isOk()) {
                    // Takes the new remaining count from the reply, so the next confirm tap checks
                    // against it.
                    restDateCount = dateModel.getRest_date_count();
                    showSimpleWarnDialog(HSMessages.DATE_OK);
                    barAboutAdapter.selectedUserGONE(1);
                } else {
                    showSimpleWarnDialog(dateModel.getMessage());
                    barAboutAdapter.selectedUserGONE(1);
                    ImageView img_search = (ImageView) findViewById(R.id.img_search);
                    img_search.setVisibility(View.VISIBLE);
                    img_search.requestFocus();
                    TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
                    txt_sure.setVisibility(View.GONE);
                    txt_sure.requestFocus();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure only warns; the mode switch made by the confirm tap stays in
                // place.
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    /**
     * Reads today's remaining date count for this bar; on an error reply the value is left
     * unchanged.
     */
    private void getUserRestDateCount() {
        UserService service = restAdapter.create(UserService.class);
        service.getUserRestDateCount(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), Integer.parseInt(barID), new Callback<UserRestDateCountModel>() {
            @Override
            public void success(UserRestDateCountModel userRestDateCountModel, Response response) {
                if (userRestDateCountModel.isOk()) {
                    restDateCount = userRestDateCountModel.getRest_date_count();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BarAboutActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BarAboutActivity");
        MobclickAgent.onPause(this);
    }
}
