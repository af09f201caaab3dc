/*
 * Shows one bar on a Baidu map. The caller passes the bar's coordinates as double extras; the map
 * animates to them and drops a pin marker there. The user's last known position from HSGlobal is
 * drawn as the my-location dot. The MapView's own lifecycle is forwarded from this activity's
 * onResume, onPause and onDestroy, alongside the Umeng page tracking.
 */
package com.renrenex.android.chs.activity.bar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.service.HSGlobal;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows where a bar is: the map is centred on BAR_ADDRESS_LAT/BAR_ADDRESS_LON with a pin there,
 * and the user's own position as the location dot.
 */
public class BarMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate; the lifecycle overrides forward to it and expect it to be set.
     */
    private MapView mMapView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK has to be initialized before the layout holding the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_bar_map);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("酒吧位置");

        // Missing extras default to 0, so the map would centre on latitude 0, longitude 0.
        LatLng bar = new LatLng(getIntent().getDoubleExtra("BAR_ADDRESS_LAT", 0),
                getIntent().getDoubleExtra("BAR_ADDRESS_LON", 0));
        mMapView = (MapView) findViewById(R.id.bmapView);
        BaiduMap mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // The location dot comes from the last position HSGlobal holds rather than a live fix, so
        // it may be out of date.
        mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                .accuracy(0)
                .direction(100)
                .latitude(HSGlobal.getInstance().getLast_loc_lat())
                .longitude(HSGlobal.getInstance().getLast_loc_lon()).build());
        // Animates to the bar at zoom level 17 instead of jumping there.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(bar, 17));
        mBaiduMap.addOverlay(new MarkerOptions().position(bar)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
    }

    @Override
    protected void onDestroy() {
        // The MapView is told the activity is destroyed, so it can release its own resources.
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onPageStart("BarMapActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPageEnd("BarMapActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
