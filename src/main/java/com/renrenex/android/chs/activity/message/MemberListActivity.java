/*
 * Shows a paged, pull-to-refresh list of people fetched from the user service around the stored
 * last location, filtered by a sex string and a status id, and opens a person's detail screen when
 * a row is tapped. onCreate reads the circle id and the starting filters from the intent, wires
 * the list, refresh frame and load-more container, then makes the first request. getNearbyPersons
 * is the only fetch path: it asks for 10 rows starting at currentItemsCount and appends whatever
 * comes back. Because of that, every refetch first resets currentItemsCount to 0 and empties or
 * replaces the adapter. The action sheet and the filter screen's result both change the filters
 * and restart from offset 0.
 */
package com.renrenex.android.chs.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.nearby.NearbyLabelAdapter;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.activity.nearby.ScreenPageActivity;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.NearbyPersonModel;
import com.renrenex.android.chs.model.NearbyPersonsModel;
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

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MemberListActivity extends BaseActivity implements View.OnClickListener ,  ActionSheet.ActionSheetListener{




    /**
     * Refers to the same view as listNearby, since both are looked up from the same id.
     */
    private ListView listView;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private NearbyLabelAdapter nearbyLabelAdapter;
    /**
     * Sent to the service as is; an empty string is what the "all" option sets to drop the sex
     * filter.
     */
    private String userSex = "";
    /**
     * Kept as text but passed through Integer.parseInt on every fetch, so it must always hold an
     * int string; -1 is the value the "all" and sex options reset to.
     */
    private String userStatuId = "-1";
    /**
     * Offset of the next page: the rows received since the last reset. It is sent as the start
     * index and compared with the server total to decide whether more pages remain.
     */
    private int currentItemsCount = 0;
    /**
     * Stays -1 when the intent has no circle_id; only the value "0" changes the header.
     */
    private String circleId = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_memberlist);
        if (this.getIntent().getStringExtra("circle_id") != null) {
            circleId = this.getIntent().getStringExtra("circle_id");
        }

        // A circle id of "0" shows the back button, hides the filter button and sets a fixed
        // title; any other value leaves the layout as inflated.
        if(circleId.equals("0")){
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_screen).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txt_name)).setText("成员列表");
        }

        //显示默认筛选条件
        if (this.getIntent().getStringExtra("user_status_id") != null) {
            userStatuId = this.getIntent().getStringExtra("user_status_id");

        } else {
            userStatuId = "-1";

        }
        if (this.getIntent().getStringExtra("sex") != null) {
            userSex = this.getIntent().getStringExtra("sex");

        } else {
            userSex = "";

        }

        findViewById(R.id.txt_screen).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        //点击listviex里某个人进入个人
        listNearby = (ListView) findViewById(R.id.Nearby_listView);

        // The row is read through getItemAtPosition, which goes through the list's header-aware
        // adapter, so positions that count the margin header still map to the right person.
        listNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                NearbyPersonModel nearby = (NearbyPersonModel) listNearby.getItemAtPosition(position);
                int userId = nearby.getUser_id();
                Intent intent = new Intent();
                int state = 0;
                // Both extras are sent as strings, and state is always 0 from this screen.
                intent.putExtra("state", String.valueOf(state));
                intent.putExtra("detail_user_id", String.valueOf(userId));
                intent.setClass(MemberListActivity.this, PersonalDetailedActivity.class);
                startActivity(intent);


            }
        });

        listView = (ListView) findViewById(R.id.Nearby_listView);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull resets the offset and empties the current adapter before fetching, so the
        // refreshed first page replaces the list instead of extending it.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentItemsCount = 0;
                nearbyLabelAdapter.getDataList().clear();
                nearbyLabelAdapter.notifyDataSetChanged();

                getNearbyPersons();


            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });


        // add a header Margin
        View headerMarginView = new View(this.getBaseContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20));
        headerMarginView.setLayoutParams(layoutParams);
        // The header is added before setAdapter, which older Android versions require for header
        // views. It is not selectable, so a tap on the margin opens no one.
        listView.addHeaderView(headerMarginView, null, false);


        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();

        // The adapter starts empty; each page is appended to its backing list by getNearbyPersons.
        nearbyLabelAdapter = new NearbyLabelAdapter(this, new ArrayList<NearbyPersonModel>());
        listView.setAdapter(nearbyLabelAdapter);


        // Reaching the end of the list requests the next page from the current offset.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getNearbyPersons();

            }
        });
        //第一次加载
        getNearbyPersons();
    }


    /**
     * Sends the token, user id and last known latitude and longitude from the HSGlobal singleton,
     * together with the filters, the offset and a page size of 10. The result arrives later in the
     * callback, which updates the offset and the list.
     */
    private void getNearbyPersons() {


        UserService service = restAdapter.create(UserService.class);
        service.getNearbyPerson(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), HSGlobal.getInstance().getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon(), userSex, Integer.parseInt(userStatuId), currentItemsCount, 10, new Callback<NearbyPersonsModel>() {
            @Override
            public void success(NearbyPersonsModel nearbyPersonsModel, Response response) {
                // refresh complete
                mPtrFrame.refreshComplete();
                if (nearbyPersonsModel.isOk()) {
                    currentItemsCount += nearbyPersonsModel.getNearby_person_list().size();
                    boolean isEmpty = nearbyPersonsModel.getNearby_person_list().size() == 0;

                    // Example: with a server total of 25, pages of 10, 10 and 5 move the offset to
                    // 10, 20 and 25. After the third page, 25 > 25 is false, so the container is
                    // told no more data remains.
                    loadMoreListViewContainer.loadMoreFinish(isEmpty, nearbyPersonsModel.getTotal() > currentItemsCount);
                    //标签列表添加元素
                    nearbyLabelAdapter.getDataList().addAll(nearbyPersonsModel.getNearby_person_list());
                    nearbyLabelAdapter.notifyDataSetChanged();
                } else {
                    // A server-side error is reported with emptyResult true and hasMore true, and
                    // the server's message is shown.
                    loadMoreListViewContainer.loadMoreFinish(true, true);
                    showSimpleWarnDialog(nearbyPersonsModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mPtrFrame.refreshComplete();
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // touchTime, waitTime and exitToast are inherited. A first press, or one made waitTime or
        // more after the last, shows a toast and records the time; a second press within waitTime
        // cancels that toast and finishes.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= waitTime) {
            exitToast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
            exitToast.show();
            touchTime = currentTime;
        } else {
            exitToast.cancel();
            finish();
        }
    }

    /**
     * Dismissing the sheet keeps the current filters and list.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    /**
     * Index 0 matches no branch and does nothing. Indexes 1 to 3 set the sex, reset the status to
     * -1 and the offset to 0, and install a fresh empty adapter before refetching. Index 4 opens
     * the custom filter screen.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        //全部
        if (index == 1) {
            userSex = "";
            userStatuId = "-1";
            currentItemsCount = 0;
            // Replacing the adapter, rather than appending to it, drops the rows fetched under the
            // previous filter.
            nearbyLabelAdapter = new NearbyLabelAdapter(this, new ArrayList<NearbyPersonModel>());
            listView.setAdapter(nearbyLabelAdapter);
            getNearbyPersons();
        }

        //女
        else if (index == 2) {
            userSex = "女";
            userStatuId = "-1";
            currentItemsCount = 0;
            nearbyLabelAdapter = new NearbyLabelAdapter(this, new ArrayList<NearbyPersonModel>());
            listView.setAdapter(nearbyLabelAdapter);
            getNearbyPersons();
        }

        //男
        else if (index == 3) {
            userSex = "男";
            userStatuId = "-1";
            currentItemsCount = 0;
            nearbyLabelAdapter = new NearbyLabelAdapter(this, new ArrayList<NearbyPersonModel>());
            listView.setAdapter(nearbyLabelAdapter);
            getNearbyPersons();
        }
        //自定义
        else if (index == 4) {
            // The chosen filters come back in onActivityResult, which does not check the request
            // code.
            Intent intent = new Intent(this, ScreenPageActivity.class);
            startActivityForResult(intent, 0);

        }


    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.txt_screen:
                /** 筛选 */
                setTheme(R.style.ActionSheetStyleIOS7);
                // setListener(this) routes button taps to onOtherButtonClick and dismissal to
                // onDismiss.
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("筛选", "全部", "只看女♀", "只看男♂", "自定义")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();

                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses a fixed page name that is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("NearbyLabelActivity"); //统计页面
        MobclickAgent.onResume(this);
        nearbyLabelAdapter.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NearbyLabelActivity"); //统计页面
        MobclickAgent.onPause(this);
        nearbyLabelAdapter.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK applies. Each filter is replaced only when the result carries it, so a
        // missing extra keeps the current value.
        if (Activity.RESULT_OK == resultCode) {
            if (data.getStringExtra("user_status_id") != null) {
                userStatuId = data.getStringExtra("user_status_id");
            }
            if (data.getStringExtra("sex") != null) {
                userSex = data.getStringExtra("sex");
            }
            listView = (ListView) findViewById(R.id.Nearby_listView);

            nearbyLabelAdapter = new NearbyLabelAdapter(this, new ArrayList<NearbyPersonModel>());

            listView.setAdapter(nearbyLabelAdapter);
            currentItemsCount = 0;
            nearbyLabelAdapter.getDataList().clear();

            getNearbyPersons();


        }

    }


    /**
     * Declared at the end of the class but set in onCreate to the same list view as listView; the
     * item click handler reads rows through it.
     */
    private ListView listNearby;
}
