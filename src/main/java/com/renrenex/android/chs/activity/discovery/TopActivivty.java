/*
 * Shows a ranking screen with two list pages, charm and fortune, in a ViewPager, switched either
 * by swiping or by two header buttons. Both paths restyle the buttons the same way: the selected
 * button gets peachRed text and its "down" background, and the other gets white text. Each list's
 * adapter starts empty and is filled by its own asynchronous request, whose success callback
 * replaces the adapter's list contents and refreshes the list. A failed request shows the network
 * error dialog, and a response that is not ok leaves the list as it was.
 */
package com.renrenex.android.chs.activity.discovery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.TopFortuneModel;
import com.renrenex.android.chs.model.TopModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopActivivty extends BaseActivity implements View.OnClickListener {

    /**
     * Inflated once in onCreate and kept for the life of the screen as page 0.
     */
    private View charmView;
    private View fortuneView;
    /**
     * Its order sets the page indexes, 0 for charm and 1 for fortune, and onClick and
     * onPageSelected rely on the same indexes.
     */
    private List<View> viewList;

    private ViewPager viewPager;

    private ListView charmListView;
    /**
     * Its backing list is edited in place through getDataList when the charm data arrives.
     */
    private TopCharmAdapter topCharmAdapter;
    private ListView fortuneListView;
    private TopFortuneAdapter topFortuneAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);

        findViewById(R.id.rel_back).setOnClickListener(this);
        findViewById(R.id.btn_charm).setOnClickListener(this);
        findViewById(R.id.btn_fortune).setOnClickListener(this);

        getLayoutInflater();
        final LayoutInflater lf = LayoutInflater.from(TopActivivty.this);

        charmView = lf.inflate(R.layout.top_charm_listview, null);
        fortuneView = lf.inflate(R.layout.top_fortune_listview, null);


        viewList = new ArrayList<View>();
        viewList.add(charmView);
        viewList.add(fortuneView);

        //加载适配器
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Pages are their own keys, because instantiateItem returns the view it added.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 gets "message", and every other position gets "group".
                return position == 0 ? "message" : "group";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same two views are added again each time a page is instantiated; destroyItem
                // detaches them first.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

        };

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Repeats the button styling from onClick, so the header also follows pages
                // changed by swiping.
                if (position == 0) {
                    final Button view = (Button)findViewById(R.id.btn_charm);
                    view.setTextColor(getResources().getColor(R.color.peachRed));
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_lift_down));

                    final Button view2 = (Button)findViewById(R.id.btn_fortune);
                    view2.setTextColor(getResources().getColor(R.color.white));
                    view2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_right));

                }else {
                    final Button view = (Button) findViewById(R.id.btn_charm);
                    view.setTextColor(getResources().getColor(R.color.white));
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_lift));

                    final Button view2 = (Button) findViewById(R.id.btn_fortune);
                    view2.setTextColor(getResources().getColor(R.color.peachRed));
                    view2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_right_down));
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        charmListView = (ListView) charmView.findViewById(R.id.charm_listView);
        // Starts with an empty list so the ListView is valid before the request returns.
        topCharmAdapter = new TopCharmAdapter(TopActivivty.this,new ArrayList<>());
        charmListView.setAdapter(topCharmAdapter);
        // Fired after the adapter is set, because the success callback writes into this adapter's
        // list.
        GetTopCharmList();

        fortuneListView = (ListView) fortuneView.findViewById(R.id.fortune_listView);
        topFortuneAdapter = new TopFortuneAdapter(TopActivivty.this,new ArrayList<>());
        fortuneListView.setAdapter(topFortuneAdapter);
        GetTopFortuneList();

    }

    @Override
    public void  onClick(View v){
        switch (v.getId()){
            case R.id.rel_back:
                finish();
                break;
            case R.id.btn_charm:

                final Button view = (Button)findViewById(R.id.btn_charm);

                view.setTextColor(getResources().getColor(R.color.peachRed));
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_lift_down));

                final Button view2 = (Button)findViewById(R.id.btn_fortune);
                view2.setTextColor(getResources().getColor(R.color.white));
                view2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_right));

                // Scrolls smoothly to the charm page; if the page actually changes, onPageSelected
                // applies the same styling again.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.btn_fortune:
                final Button view3 = (Button)findViewById(R.id.btn_charm);
                view3.setTextColor(getResources().getColor(R.color.white));
                view3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_lift));

                final Button view4 = (Button)findViewById(R.id.btn_fortune);
                view4.setTextColor(getResources().getColor(R.color.peachRed));
                view4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kuan_right_down));

                // Scrolls smoothly to the fortune page, with onPageSelected restyling the buttons
                // if the page changes.
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    private void GetTopCharmList() {
        UserService userService = restAdapter.create(UserService.class);
        userService.GetTopCharmList(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
                new Callback<TopModel>() {
                    @Override
                    public void success(TopModel topModel,
                                        Response response) {
                        if (topModel.isOk()) {

                            // Clearing before addAll replaces the old rows instead of appending to
                            // them, so repeated calls do not duplicate entries;
                            // notifyDataSetChanged then redraws the list.
                            topCharmAdapter.getDataList().clear();
                            topCharmAdapter.getDataList().addAll(topModel.getTop_list());
                            topCharmAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Any transport or conversion failure shows the same network error dialog,
                        // and the list stays as it was.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    private void GetTopFortuneList() {
        UserService userService = restAdapter.create(UserService.class);
        userService.GetTopFortuneList(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
                new Callback<TopFortuneModel>() {
                    @Override
                    public void success(TopFortuneModel topFortuneModel,
                                        Response response) {
                        if (topFortuneModel.isOk()) {

                            // Replaces the fortune rows in the same way as the charm list: clear,
                            // add the new entries, then notify.
                            topFortuneAdapter.getDataList().clear();
                            topFortuneAdapter.getDataList().addAll(topFortuneModel.getTop_list());
                            topFortuneAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }
}
