/*
 * Lets the user pick an area in two steps and returns it to the calling activity. onCreate fetches
 * the zone list for the "zone_id" extra, or 0 when that extra is absent. Each successful response
 * replaces the list contents and counts doCount up. A tap at the first level remembers the zone
 * name and fetches that zone's children. A tap at the second level joins the parent and child
 * names and finishes with the result.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.ZoneListModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseAreaActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;

    /**
     * Latest server response. Row positions index straight into its zone list because the adapter
     * is filled in the same order.
     */
    private ZoneListModel zoneListModel;

    private ArrayAdapter adapter;

    /**
     * Starts as the caller's zone id, then becomes the id of whichever zone was tapped last. That
     * last value is the one returned to the caller.
     */
    private int zone_id;

    /**
     * Selection depth: 1 while the top-level list is shown, 2 once the child list has arrived.
     * Each list that arrives counts it up; it is never reset or decremented.
     */
    private int doCount = 0;

    /**
     * Name of the chosen top-level zone, later extended with the child's name: "A" becomes "A B"
     * when child "B" is tapped.
     */
    private String zoneName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);

        zone_id = getIntent().getIntExtra("zone_id", 0);
        listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter(this, R.layout.hs_simple_list_view_item, R.id.list_content, new ArrayList<String>());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                zone_id = zoneListModel.getZone_list().get(position).getZone_id();
                if (doCount == 1) {
                    zoneName = zoneListModel.getZone_list().get(position).getZone_name();
                    getZoneList(zone_id);
                } else {
                    // At the second level, row 0 cannot be chosen. It shows the
                    // HSMessages.shanghai warning and keeps the screen open.
                    if (position == 0) {
                        showSimpleWarnDialog(HSMessages.shanghai);
                    } else {
                        // getItemAtPosition returns the adapter's string, which is the same zone
                        // name that is stored in the model.
                        zoneName = zoneName + " " + listView.getItemAtPosition(position);

                        Intent intent = new Intent();
                        intent.putExtra("zone_name", zoneName);
                        intent.putExtra("zone_id", zone_id);
                        // The caller reads "zone_name" and "zone_id".
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        getZoneList(zone_id);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("选择地区");
    }

    private void getZoneList(int zone_id) {
        UserService service = restAdapter.create(UserService.class);
        service.getArea(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                zone_id, new Callback<ZoneListModel>() {
                    @Override
                    public void success(ZoneListModel returnZoneListModel, Response response) {
                        zoneListModel = returnZoneListModel;
                        adapter.clear();
                        for (int i = 0; i < zoneListModel.getZone_list().size(); i++) {
                            adapter.add(zoneListModel.getZone_list().get(i).getZone_name());
                        }
                        adapter.notifyDataSetChanged();
                        // Counted only on success. After a failed child request, the first-level
                        // list and a doCount of 1 remain, so another tap retries the request.
                        doCount++;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click here finishes
        // without setting a result.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChooseAreaActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseAreaActivity");
        MobclickAgent.onPause(this);
    }
}
