/*
 * Shows a paged, pull-to-refresh list of nearby people, which can be filtered by sex and status.
 * onCreate reads the circle id and filter extras from the intent and sets up the list, its header
 * margin, the adapter, the refresh handler and the load-more handler, then fetches the first page.
 * Each fetch sends currentItemsCount as the offset and 10 as the page size. A successful fetch
 * appends rows and advances that offset, so every fresh load must first reset the offset to 0 and
 * empty the list. Filters change through the action sheet or through the result of
 * ScreenPageActivity, and both paths rebuild the adapter and fetch again.
 */
package com.renrenex.android.chs.activity.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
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

public class NearbyLabelActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * An empty string sends no sex filter; the action sheet sets it to "女" or "男", and the intent
     * or a screen result can supply other values.
     */
    private String userSex = "";
    /**
     * Kept as a string but passed through Integer.parseInt on every request, so it must always
     * hold a decimal integer; "-1" is the default.
     */
    private String userStatuId = "-1";
    private ListView listView;
    private NearbyLabelAdapter nearbyLabelAdapter;
    /**
     * Looked up from the same Nearby_listView id as listView, so both fields point at one
     * ListView.
     */
    private ListView listNearby;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Offset of the next page: the number of rows received since the last reset. For example, two
     * pages of 10 give 20.
     */
    private int currentItemsCount = 0;
    /**
     * The value "0" switches the screen into member-list mode and hides the filter button.
     */
    private String circleId = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearbylabel);
        if (getIntent().getStringExtra("circle_id") != null)
            circleId = getIntent().getStringExtra("circle_id");

        // circleId cannot be null here, because the extra replaces it only when the extra is
        // non-null.
        if (circleId.equals("0")) {
            this.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            this.findViewById(R.id.txt_screen).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.txt_name)).setText("成员列表");
        } else {
            ((TextView) this.findViewById(R.id.txt_name)).setText("附近的人");
            this.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            this.findViewById(R.id.txt_screen).setVisibility(View.VISIBLE);
        }

        // The else branches restore the same defaults as the field initializers.
        if (getIntent().getStringExtra("user_status_id") != null)
            userStatuId = getIntent().getStringExtra("user_status_id");
        else
            userStatuId = "-1";
        if (getIntent().getStringExtra("sex") != null)

            userSex = getIntent().getStringExtra("sex");
        else
            userSex = "";

        this.findViewById(R.id.txt_screen).setOnClickListener(this);
        this.findViewById(R.id.btn_back).setOnClickListener(this);

        listNearby = (ListView) findViewById(R.id.Nearby_listView);
        listNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the 20dp header view, so the lookup goes through the list's
                // header-aware adapter and not nearbyLabelAdapter directly. For example, position
                // 1 maps to data index 0.
                NearbyPersonModel nearby = (NearbyPersonModel) listNearby.getItemAtPosition(position);
                // the margin header view has no item behind it
                if (nearby == null)
                    return;
                int userId = nearby.getUser_id();
                int state = 0;
                Intent intent = new Intent();
                // Both extras travel as strings, and the state is always "0" on this path.
                intent.putExtra("state", String.valueOf(state));
                intent.putExtra("detail_user_id", String.valueOf(userId));
                intent.setClass(NearbyLabelActivity.this, PersonalDetailedActivity.class);
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.Nearby_listView);
        mPtrFrame = (PtrClassicFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler(){

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The offset is reset and the rows are cleared before the fetch, so the refreshed
                // first page replaces the old rows instead of being appended after them.
                currentItemsCount = 0;
                nearbyLabelAdapter.getDataList().clear();
                nearbyLabelAdapter.notifyDataSetChanged();
                getNearbyPersons();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });


        // A blank 20dp header gives the list a top margin. Because it is a header, it shifts every
        // item position by one.
        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, LocalDisplay.dp2px(20)));
        listView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // use default header
        loadMoreListViewContainer.useDefaultHeader();
       // The adapter must exist before the first fetch and before either handler can run, because
       // both dereference nearbyLabelAdapter.
       nearbyLabelAdapter = new NearbyLabelAdapter(this, new ArrayList<NearbyPersonModel>());
        listView.setAdapter(nearbyLabelAdapter);

        // Load-more reuses currentItemsCount, so it asks for the page after the rows already
        // shown.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getNearbyPersons();
            }
        });
        getNearbyPersons();
    }

    /**
     * Builds a UserService from the inherited restAdapter and requests 10 people starting at
     * currentItemsCount. The request carries the session token, the user id, the last known
     * location and the current sex and status filters.
     */
    private void getNearbyPersons() {
        UserService service = restAdapter.create(UserService.class);
        service.getNearbyPerson(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                HSGlobal.getInstance().getLast_loc_lat(),
                HSGlobal.getInstance().getLast_loc_lon(),
                userSex,
                Integer.parseInt(userStatuId),
                currentItemsCount,
                10,
                new Callback<NearbyPersonsModel>() {
                    @Override
                    public void success(NearbyPersonsModel nearbyPersonsModel, Response response) {
                        // Called on every success path and in failure, so the pull header always
                        // closes whichever handler started the load.
                        NearbyLabelActivity.this.mPtrFrame.refreshComplete();
                        if (nearbyPersonsModel.isOk()) {
                            // The offset is advanced before the has-more test on the next line,
                            // which compares against the new total.
                            NearbyLabelActivity.this.currentItemsCount += nearbyPersonsModel.getNearby_person_list().size();
                            // The first argument is true when the page came back empty; the second
                            // is true while the server total still exceeds the rows loaded. For
                            // example, with a total of 25, two pages of 10 give 20 and has-more
                            // stays true; a third page of 5 gives 25 and has-more turns false.
                            loadMoreListViewContainer.loadMoreFinish(nearbyPersonsModel.getNearby_person_list().size() == 0, !(nearbyPersonsModel.getTotal() <= NearbyLabelActivity.this.currentItemsCount));
                            nearbyLabelAdapter.getDataList().addAll(nearbyPersonsModel.getNearby_person_list());
                            nearbyLabelAdapter.notifyDataSetChanged();
                        } else {
                            // An error response, like failure, finishes the load as empty while
                            // keeping has-more true, so a later load-more can try again.
                            loadMoreListViewContainer.loadMoreFinish(true, true);
                            showSimpleWarnDialog(nearbyPersonsModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        NearbyLabelActivity.this.mPtrFrame.refreshComplete();
                        loadMoreListViewContainer.loadMoreFinish(true, true);
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // Restores the tab bar that onClick hid when it showed the sheet.
        HS_TabActivity.showTabbar();

    }

    /**
     * The index follows the order of setOtherButtonTitles: 0 shows all, 1 shows only women, 2
     * shows only men and 3 opens the custom screen. Options 0 to 2 clear the status filter, reset
     * the offset and swap in an empty adapter before fetching, which drops the old rows.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            userSex = "";
            userStatuId = "-1";
            currentItemsCount=0;
            nearbyLabelAdapter = new NearbyLabelAdapter(NearbyLabelActivity.this,new ArrayList<NearbyPersonModel>());
            listView.setAdapter(nearbyLabelAdapter);
            getNearbyPersons();
        } else if (index == 1) {
            userSex = "女";
            userStatuId = "-1";
            currentItemsCount=0;
            nearbyLabelAdapter = new NearbyLabelAdapter(NearbyLabelActivity.this,new ArrayList<NearbyPersonModel>());
            listView.setAdapter(nearbyLabelAdapter);
            getNearbyPersons();

        } else if (index == 2) {
            userSex = "男";
            userStatuId = "-1";
            currentItemsCount=0;
            nearbyLabelAdapter = new NearbyLabelAdapter(NearbyLabelActivity.this,new ArrayList<NearbyPersonModel>());
            listView.setAdapter(nearbyLabelAdapter);

            getNearbyPersons();
        } else if (index == 3) {

            // The result comes back to onActivityResult, which does not check the request code.
            Intent intent = new Intent(this, ScreenPageActivity.class);
            startActivityForResult(intent, 0);
        }

        // Runs for every button, including the custom screen option.
        HS_TabActivity.showTabbar();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.txt_screen:
               // The theme is set before the builder is created, so the sheet picks up the iOS7
               // style.
               setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("全部", "只看女♀", "只看男♂", "自定义")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
                HS_TabActivity.hideTabbar();
                break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NearbyLabelActivity");
        MobclickAgent.onResume(this);
        nearbyLabelAdapter.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NearbyLabelActivity");
        MobclickAgent.onPause(this);
        // Stops and releases any voice clip the adapter is playing.
        nearbyLabelAdapter.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK applies new filters. Each extra replaces the current value only when it
        // is present, so a result without "sex" keeps the previous sex filter.
        if (resultCode == RESULT_OK) {

            if (data.getStringExtra("user_status_id") != null)
                userStatuId = data.getStringExtra("user_status_id");
            if (data.getStringExtra("sex") != null)
                userSex = data.getStringExtra("sex");

            listView = (ListView) findViewById(R.id.Nearby_listView);
            nearbyLabelAdapter = new NearbyLabelAdapter(this, new ArrayList<NearbyPersonModel>());
            listView.setAdapter(nearbyLabelAdapter);
            // The offset is reset so the fetch starts again at the first page.
            currentItemsCount=0;
            nearbyLabelAdapter.getDataList().clear();
            getNearbyPersons();
        }
    }


}
