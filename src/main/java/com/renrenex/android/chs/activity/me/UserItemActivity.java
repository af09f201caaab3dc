/*
 * Shows a user's gift logs on two swipeable pages, one for received gifts and one for given gifts,
 * with two tab buttons kept in step with the current page. onCreate inflates both pages, wires
 * them into a ViewPager and gives each page's list an adapter with an empty list. It then sends
 * one request per page. Each request calls the same item-log endpoint with the global token and
 * user id, and each fills its own adapter from the matching in or out list of the response. The
 * activity also opens the recharge screen and reports page start and end to the analytics agent.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.UserItemLogModel;
import com.renrenex.android.chs.model.UserItemLogsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserItemActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The two pre-inflated pages; the pager adds and removes these same view objects rather than
     * creating new ones.
     */
    private View inView, outView;
    private List<View> viewList;
    private ViewPager viewPager;
    private UserItemAdapter userItemAdapter;
    private UserItemOutAdapter userItemOutAdapter;
    private ListView inListView;
    private ListView outlistView;
    private RelativeLayout rl_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_useritem);

        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.btn_Gift1).setOnClickListener(this);
        findViewById(R.id.btn_Gift2).setOnClickListener(this);
        findViewById(R.id.rel_Recharge).setOnClickListener(this);

        getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(this);
        // Inflated with no parent because the pager attaches them later in instantiateItem.
        inView = lf.inflate(R.layout.useritem_inuseritem, null);
        outView = lf.inflate(R.layout.useritem_outuseritem, null);

        viewList = new ArrayList<View>();
        viewList.add(inView);
        viewList.add(outView);

        // Serves a fixed list of two views: page 0 is received gifts and page 1 is given gifts.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page's key object is the view itself, so a plain identity check matches
                // them.
                return view == o;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the view but keeps it in viewList, so instantiateItem can add it back
                // later.
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Fixed titles for the two pages.
                return position == 0 ? "inView" : "outView";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the stored view to the pager and returns it as the page's key object.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab button colours in step when the user swipes rather than taps.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 highlights the first button; any other page highlights the second.
                if (i == 0) {
                    Button view = (Button) findViewById(R.id.btn_Gift1);
                    view.setTextColor(getResources().getColor(R.color.peachRed));
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_lift_down));
                    Button view2 = (Button) findViewById(R.id.btn_Gift2);
                    view2.setTextColor(getResources().getColor(R.color.white));
                    view2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_right));

                } else {
                    Button view = (Button) findViewById(R.id.btn_Gift1);
                    view.setTextColor(getResources().getColor(R.color.white));
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_lift));
                    Button view2 = (Button) findViewById(R.id.btn_Gift2);
                    view2.setTextColor(getResources().getColor(R.color.peachRed));
                    view2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_right_down));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        //收入
        inListView = (ListView) inView.findViewById(R.id.lv_Receipt);

        // Starts empty so the list can show at once; the request below fills this list.
        userItemAdapter = new UserItemAdapter(this, new ArrayList<UserItemLogModel>());
        inListView.setAdapter(userItemAdapter);
        // The received-gift request is sent before the given-gift request is set up, and the two
        // complete independently.
        getUserItemLog();

        //支出
        outlistView = (ListView) outView.findViewById(R.id.lv_outReceipt);

        userItemOutAdapter = new UserItemOutAdapter(this, new ArrayList<UserItemLogModel>());
        outlistView.setAdapter(userItemOutAdapter);
        getUserItemLogOut();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Applies the same button styling as onPageSelected for page 0, then moves the pager
            // there with a smooth scroll.
            case R.id.btn_Gift1:
                Button view = (Button) findViewById(R.id.btn_Gift1);
                view.setTextColor(getResources().getColor(R.color.peachRed));
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_lift_down));
                Button view2 = (Button) findViewById(R.id.btn_Gift2);
                view2.setTextColor(getResources().getColor(R.color.white));
                view2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_right));
                viewPager.setCurrentItem(0, true);
                break;
            // Mirror of the case above for page 1.
            case R.id.btn_Gift2:
                Button views = (Button) findViewById(R.id.btn_Gift1);
                views.setTextColor(getResources().getColor(R.color.white));
                views.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_lift));
                Button view2s = (Button) findViewById(R.id.btn_Gift2);
                view2s.setTextColor(getResources().getColor(R.color.peachRed));
                view2s.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_right_down));
                viewPager.setCurrentItem(1, true);
                break;

            case R.id.rel_Recharge:
                // 充值
                Intent intent = new Intent();
                // The recharge screen receives a state extra with the value 1.
                intent.putExtra("state", "1");
                intent.setClass(this, HsMoneyActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * Fetches the logs and keeps only the received-gift list. The adapter's list is replaced only
     * when the response reports ok; a response that is not ok leaves the old rows in place.
     */
    private void getUserItemLog() {
        UserService service = restAdapter.create(UserService.class);
        service.getUserItemLog(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), new Callback<UserItemLogsModel>() {
                    @Override
                    public void success(UserItemLogsModel uerItemLogsModel, Response response) {
                        if (uerItemLogsModel.isOk()) {
                            // Clears and refills the adapter's own list object, because the
                            // adapter reads that same reference in getCount and getView.
                            userItemAdapter.getDataList().clear();
                            userItemAdapter.getDataList().addAll(uerItemLogsModel.getUser_item_in_log_list());
                            userItemAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Any network or conversion error shows the generic network warning.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Calls the same endpoint as getUserItemLog but copies the given-gift list into the second
     * adapter.
     */
    private void getUserItemLogOut() {
        UserService service = restAdapter.create(UserService.class);
        service.getUserItemLog(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), new Callback<UserItemLogsModel>() {
                    @Override
                    public void success(UserItemLogsModel uerItemLogsModel, Response response) {
                        if (uerItemLogsModel.isOk()) {
                            userItemOutAdapter.getDataList().clear();
                            userItemOutAdapter.getDataList().addAll(uerItemLogsModel.getUser_item_out_log_list());
                            userItemOutAdapter.notifyDataSetChanged();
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
        // Page start and resume are paired with page end and pause below, under the same page
        // name.
        MobclickAgent.onPageStart("UserItemActivity");
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserItemActivity");
        MobclickAgent.onPause(this);
    }

}
