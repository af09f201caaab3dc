/*
 * Lets the user pick a circle address by tapping a point of interest on a map, and returns it to
 * the caller. The map opens at zoom 18 on the last location stored in HSGlobal, which is also set
 * as the my-location point. Each POI tap records the POI's name and coordinates and moves a single
 * pin to it. The confirm row returns them as choose_address_lat, choose_address_lon and
 * choose_address with RESULT_OK, which CreateCircleActivity reads under CHOOSE_ADDRESS. The
 * MapView is resumed, paused and destroyed along with the activity.
 */
package com.renrenex.android.chs.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.service.HSGlobal;
import com.umeng.analytics.MobclickAgent;

public class CreateCircleMapActivity extends BaseActivity implements View.OnClickListener {

	private MapView mMapView = null;

	private BaiduMap mBaiduMap = null;

	/**
	 * The single pin on the map; the old one is removed before each new one is added, so at most
	 * one is shown.
	 */
	private Marker marker = null;

	/**
	 * Stay 0.0 until a POI is tapped; the confirm check treats latitude 0 as no choice.
	 */
	private double address_lat = 0.0d;

	private double address_lon = 0.0d;

	private String address = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView inflates the MapView from the layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.ativity_createcircle_map);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.txt_name)).setText("选取地址");

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(0)
				.direction(100)
				.latitude(HSGlobal.getInstance().getLast_loc_lat())
				.longitude(HSGlobal.getInstance().getLast_loc_lon()).build();
		mBaiduMap.setMyLocationData(locData);
		// 设置默认缩放级别
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
				HSGlobal.getInstance().getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon()),
				18);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				TextView tv = (TextView) findViewById(R.id.txt_circle_address);

				address = mapPoi.getName();
				// Backslashes are stripped for the label, but the later assignment from getName
				// puts the raw name back in address; the confirm handler strips them again before
				// returning it.
				address = address.replaceAll("\\\\", "");
				tv.setText(address);

				address_lat = mapPoi.getPosition().latitude;

				address_lon =mapPoi.getPosition().longitude;

				address = mapPoi.getName();
				
				if(marker!=null)
					marker.remove();

				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.pin);

				OverlayOptions option = new MarkerOptions()

				.position(mapPoi.getPosition()).icon(bitmap);

				marker = (Marker) mBaiduMap.addOverlay(option);
				return false;

			}

			@Override
			public void onMapClick(LatLng latLng) {

			}
		});
		findViewById(R.id.rl_CreateCircle8).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A point with latitude exactly 0 is also treated as no selection.
						if(address_lat==0){
							showSimpleWarnDialog("请选取地址");
						}else{
							Intent intent = new Intent();
							address = address.replaceAll("\\\\", "");
							intent.putExtra("choose_address_lat", address_lat);
							intent.putExtra("choose_address_lon", address_lon);
							intent.putExtra("choose_address", address);
							CreateCircleMapActivity.this.setResult(RESULT_OK,
									intent);
							finish();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onPageStart("CreateCircleMapActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPageEnd("CreateCircleMapActivity");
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
