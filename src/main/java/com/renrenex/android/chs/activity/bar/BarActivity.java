/*
 * Shows a paged, pull-to-refresh list of bars in one of three modes, plus a two-pane filter panel
 * for picking the mode. The mode lives in needHotBar and currentNearyCond. Hot bars take priority
 * over a chosen condition, and the default bar list is fetched when neither is set. Each fetch
 * sends barItemsCount as the offset with a page size of 10, appends the page and advances the
 * offset, so a mode switch must first clear the list and zero the count. Refresh, load-more and
 * the filter clicks all route through the same three fetch methods, and tapping a bar opens its
 * detail screen.
 */
package com.renrenex.android.chs.activity.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.search.SearchActivity;
import com.renrenex.android.chs.model.BarModel;
import com.renrenex.android.chs.model.BarsModel;
import com.renrenex.android.chs.model.NearbyCondListModel;
import com.renrenex.android.chs.model.NearbyCondListModel.NearbyCondModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BarActivity extends BaseActivity implements View.OnClickListener {

    private PtrClassicFrameLayout mPtrFrame;
    private BarAdapter barAdapter;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private NearbyCondListModel nearbyCondListModel;
    private NearbyCondHeaderAdapter nearbyCondHeaderAdapter;
    private NearbyCondDetailAdapter nearbyCondDetailAdapter;
    private ListView nearbyCondHeaderView;
    private ListView nearbyCondDetailView;
    private View barNearbyCondLayout;
    /**
     * Offset for the next page request, equal to the number of bars already appended in the
     * current mode.
     */
    private int barItemsCount = 0;
    /**
     * Chosen filter condition; it stays set during hot-bar mode, where needHotBar is checked first
     * and wins.
     */
    private NearbyCondModel currentNearyCond = null;
    /**
     * Becomes true when the hot-bar header is tapped and stays true until a detail condition is
     * chosen.
     */
    private boolean needHotBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText("酒吧");
        View relNearby = findViewById(R.id.rel_nearby);
        // The filter toggle in the title bar is shown on this screen and the back button is
        // hidden.
        relNearby.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.img_Search).setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.bar_listView);
        barAdapter = new BarAdapter(this, new ArrayList<BarModel>());
        listView.setAdapter(barAdapter);
        // Loads the first page from offset 0; its callback reads the barAdapter field when the
        // response arrives, not when the request is sent.
        getBarList();

        listView = (ListView) findViewById(R.id.bar_listView);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A refresh resets the offset and empties the list before fetching page one of the
                // active mode again, so rows are not appended twice.
                barItemsCount = 0;
                barAdapter.getDataList().clear();
                barAdapter.notifyDataSetChanged();
                if (needHotBar) {
                    getHotBarList();
                } else {
                    if (currentNearyCond != null) {
                        getBarListByNearbyCond(currentNearyCond.getCondition_type(), currentNearyCond.getCondition_value());
                    } else {
                        getBarList();
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list itself can be pulled down, that
                // is, when it is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        barAdapter = new BarAdapter(this, new ArrayList<BarModel>());
        listView.setAdapter(barAdapter);
        // Drops the background bitmap of each row moved to the scrap heap; every row view in this
        // list must contain img_bar_background for the lookup to succeed.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ((ImageView) view.findViewById(R.id.img_bar_background)).setImageBitmap(null);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Fetches the next page of whichever mode is active, starting from the offset left
                // by the previous page.
                if (needHotBar) {
                    getHotBarList();
                } else {
                    if (currentNearyCond != null) {
                        getBarListByNearbyCond(currentNearyCond.getCondition_type(), currentNearyCond.getCondition_value());
                    } else {
                        getBarList();
                    }
                }
            }
        });

        listView = (ListView) findViewById(R.id.bar_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // getItemAtPosition reads through the list's own adapter, so the clicked position
                // needs no adjustment here.
                BarModel bar = (BarModel) listView.getItemAtPosition(position);
                int barId = bar.getBar_id();
                final String barName = bar.getBar_name();
                Intent intent = new Intent();
                // Both extras are passed as strings, with the id converted from its int value.
                intent.putExtra("bar_id", String.valueOf(barId));
                intent.putExtra("bar_name", String.valueOf(barName));
                intent.setClass(BarActivity.this, BarDetailsActivity.class);
                startActivity(intent);
            }
        });

        barNearbyCondLayout = findViewById(R.id.layout_bar_nearby_cond);
        findViewById(R.id.rel_nearby).setOnClickListener(this);
        findViewById(R.id.img_Search).setOnClickListener(this);
        // A tap on the panel's own background closes it; see onClick.
        barNearbyCondLayout.setOnClickListener(this);

        nearbyCondHeaderView = (ListView) findViewById(R.id.lv_nearby_header);
        nearbyCondHeaderAdapter = new NearbyCondHeaderAdapter(this, new ArrayList<String>());
        nearbyCondHeaderView.setAdapter(nearbyCondHeaderAdapter);

        nearbyCondDetailView = (ListView) findViewById(R.id.lv_nearby_detail);
        nearbyCondDetailAdapter = new NearbyCondDetailAdapter(this, new ArrayList<NearbyCondModel>());
        nearbyCondDetailView.setAdapter(nearbyCondDetailAdapter);

        nearbyCondHeaderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String header = nearbyCondHeaderAdapter.getItem(position);
                List<NearbyCondModel> detailList = new ArrayList<>();
                // The hot-bar header switches mode at once instead of showing details. It closes
                // the panel, resets paging and fetches hot bars, and leaves detailList empty so
                // the detail pane is cleared below.
                if (header.contains("最热酒吧")) {
                    needHotBar = true;
                    barNearbyCondLayout.setVisibility(View.INVISIBLE);
                    barItemsCount = 0;
                    barAdapter.getDataList().clear();
                    barAdapter.notifyDataSetChanged();
                    getHotBarList();
                } else {
                    // Other headers gather details from every map whose key equals the header, so
                    // a key repeated in several maps merges their lists. This needs
                    // nearbyCondListModel, which is set by the same successful response that fills
                    // the headers.
                    for (HashMap<String, List<NearbyCondModel>> stringListHashMap : nearbyCondListModel.getNearby_cond_list()) {
                        for (String s : stringListHashMap.keySet()) {
                            if (s.equals(header)) {
                                detailList.addAll(stringListHashMap.get(s));
                            }
                        }
                    }
                }
                nearbyCondDetailAdapter.getDataList().clear();
                nearbyCondDetailAdapter.getDataList().addAll(detailList);
                nearbyCondDetailAdapter.notifyDataSetChanged();

                // Marks the tapped header so the header adapter can highlight it on redraw.
                nearbyCondHeaderAdapter.setSelectedItem(position);
                nearbyCondHeaderAdapter.notifyDataSetChanged();
            }
        });

        nearbyCondDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                barNearbyCondLayout.setVisibility(View.INVISIBLE);
                // Kept so that refresh and load-more reuse this condition's type and value.
                currentNearyCond = nearbyCondDetailAdapter.getItem(position);
                // Switching conditions restarts paging from offset 0 on an empty list, and leaves
                // the hot-bar mode.
                needHotBar = false;
                barAdapter.getDataList().clear();
                barAdapter.notifyDataSetChanged();
                barItemsCount = 0;
                getBarListByNearbyCond(currentNearyCond.getCondition_type(), currentNearyCond.getCondition_value());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_Search:
                Intent intent = new Intent();
                intent.putExtra("state", "0");
                intent.setClass(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_bar_nearby_cond:
                barNearbyCondLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rel_nearby:
                // Each tap on the title-bar entry toggles the panel between VISIBLE and INVISIBLE.
                if (barNearbyCondLayout.getVisibility() == View.INVISIBLE) {
                    barNearbyCondLayout.setVisibility(View.VISIBLE);
                } else {
                    barNearbyCondLayout.setVisibility(View.INVISIBLE);
                }
                // Conditions are fetched lazily, and again on later taps until one response
                // succeeds, because the model is stored only on success.
                if (nearbyCondListModel == null) {
                    getNearbyCondList();
                }
                break;
        }
    }

    private void getBarList() {
        UserService service = restAdapter.create(UserService.class);
        // Requests 10 bars from offset barItemsCount near the last known location.
        service.getBarList(
                HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                HSGlobal.getInstance().getLast_loc_lat(),
                HSGlobal.getInstance().getLast_loc_lon(),
                barItemsCount, 10,
                new Callback<BarsModel>() {
                    @Override
                    public void success(BarsModel barsModel, Response response) {
                        // Ends any pull-to-refresh spinner whatever the outcome; the failure
                        // callback does the same.
                        mPtrFrame.refreshComplete();
                        if (barsModel.isOk()) {
                            // The offset grows by the size of the page received. With a total of
                            // 25, pages of 10, 10 and 5 give counts 10, 20 and 25, and after the
                            // third, 25 > 25 is false, so there are no more pages.
                            barItemsCount += barsModel.getBar_list().size();
                            // The first flag marks an empty page; the second says whether the
                            // server total exceeds what has been loaded so far.
                            loadMoreListViewContainer.loadMoreFinish(barsModel.getBar_list().size() == 0, barsModel.getTotal() > barItemsCount);
                            barAdapter.getDataList().addAll(barsModel.getBar_list());
                            barAdapter.notifyDataSetChanged();
                        } else {
                            // An error response is reported as an empty result with more
                            // remaining, which leaves load-more available for another attempt.
                            loadMoreListViewContainer.loadMoreFinish(true, true);
                            showSimpleWarnDialog(barsModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mPtrFrame.refreshComplete();
                        // A network failure is reported to the load-more container the same way as
                        // an error response.
                        loadMoreListViewContainer.loadMoreFinish(true, true);
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });

    }

    /**
     * Fetches the filter conditions, a list of maps from header label to that header's condition
     * models.
     */
    private void getNearbyCondList() {
        UserService service = restAdapter.create(UserService.class);
        service.getNearbyCondList(
                HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                new Callback<NearbyCondListModel>() {
                    @Override
                    public void success(NearbyCondListModel nearbyCondListModel, Response response) {
                        if (nearbyCondListModel.isOk()) {
                            // Stored only on success; this is what stops onClick from fetching the
                            // conditions again.
                            BarActivity.this.nearbyCondListModel = nearbyCondListModel;
                            List<String> headerList = new ArrayList<String>();
                            List<NearbyCondModel> detailList = new ArrayList<NearbyCondModel>();
                            for (int i = 0; i < nearbyCondListModel.getNearby_cond_list().size(); i++) {
                                HashMap<String, List<NearbyCondModel>> nearbyCond = nearbyCondListModel.getNearby_cond_list().get(i);
                                // Headers follow list order across maps, but within one map they
                                // follow HashMap key order, which is unspecified.
                                for (String s : nearbyCond.keySet()) {
                                    headerList.add(s);
                                    // The detail pane starts with the conditions under the nearby
                                    // label, while header position 0 is highlighted below whatever
                                    // its label is.
                                    if (s.equals("附近")) {
                                        detailList.addAll(nearbyCond.get(s));
                                    }
                                }
                            }
                            nearbyCondHeaderAdapter.getDataList().clear();
                            nearbyCondHeaderAdapter.getDataList().addAll(headerList);
                            nearbyCondDetailAdapter.getDataList().clear();
                            nearbyCondDetailAdapter.getDataList().addAll(detailList);

                            nearbyCondHeaderAdapter.setSelectedItem(0);
                            nearbyCondHeaderAdapter.notifyDataSetChanged();
                            nearbyCondDetailAdapter.notifyDataSetChanged();
                        } else {
                            showSimpleWarnDialog(nearbyCondListModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Same paging and result handling as getBarList, sent to the top-bar endpoint.
     */
    private void getHotBarList() {
        UserService service = restAdapter.create(UserService.class);
        service.getTopBarList(
                HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                HSGlobal.getInstance().getLast_loc_lat(),
                HSGlobal.getInstance().getLast_loc_lon(),
                barItemsCount, 10,
                new Callback<BarsModel>() {
                    @Override
                    public void success(BarsModel barsModel, Response response) {
                        mPtrFrame.refreshComplete();
                        if (barsModel.isOk()) {
                            barItemsCount += barsModel.getBar_list().size();
                            loadMoreListViewContainer.loadMoreFinish(barsModel.getBar_list().size() == 0, barsModel.getTotal() > barItemsCount);
                            barAdapter.getDataList().addAll(barsModel.getBar_list());
                            barAdapter.notifyDataSetChanged();
                        } else {
                            loadMoreListViewContainer.loadMoreFinish(true, true);
                            showSimpleWarnDialog(barsModel.getMessage());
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
     * Same as getBarList but filtered by the condition's type and value, which are sent after the
     * paging arguments.
     */
    private void getBarListByNearbyCond(int cond_type, int cond_value) {
        UserService service = restAdapter.create(UserService.class);
        service.getBarListByNearyCond(
                HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                HSGlobal.getInstance().getLast_loc_lat(),
                HSGlobal.getInstance().getLast_loc_lon(),
                barItemsCount, 10,
                cond_type, cond_value,
                new Callback<BarsModel>() {
                    @Override
                    public void success(BarsModel barsModel, Response response) {
                        mPtrFrame.refreshComplete();
                        if (barsModel.isOk()) {
                            barItemsCount += barsModel.getBar_list().size();
                            loadMoreListViewContainer.loadMoreFinish(barsModel.getBar_list().size() == 0, barsModel.getTotal() > barItemsCount);
                            barAdapter.getDataList().addAll(barsModel.getBar_list());
                            barAdapter.notifyDataSetChanged();
                        } else {
                            loadMoreListViewContainer.loadMoreFinish(true, true);
                            showSimpleWarnDialog(barsModel.getMessage());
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

    @Override
    public void onBackPressed() {
        // Back needs two presses. The first shows a toast and records its time, and a second
        // within waitTime milliseconds cancels that toast and finishes. Presses 1 s apart finish
        // only if waitTime exceeds 1000; otherwise the second press starts the count over.
        long currentTime = System.currentTimeMillis();
        if (currentTime - touchTime >= waitTime) {
            exitToast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
            exitToast.show();
            touchTime = currentTime;
        } else {
            exitToast.cancel();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and session tracking; onPause ends the same page name, so the two must stay
        // paired.
        MobclickAgent.onPageStart("BarActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BarActivity");
        MobclickAgent.onPause(this);
    }
}
