// Stand-in for the Baidu map SDK: a plain view that draws its BaiduMap
// (a grid around the centre, the "my location" dot and the markers) and turns taps into POI taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The stand-in has no rendering thread or tiles to start, stop or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Web-Mercator scale: 256 dp tiles, 2^zoom of them around the world. */
    private double lonPerPixel() {
        return 360.0 / (256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom));
    }

    private double latPerPixel() {
        return lonPerPixel() * Math.cos(Math.toRadians(map.target.latitude));
    }

    private float x(LatLng p) {
        return (float) (getWidth() / 2.0 + (p.longitude - map.target.longitude) / lonPerPixel());
    }

    private float y(LatLng p) {
        return (float) (getHeight() / 2.0 - (p.latitude - map.target.latitude) / latPerPixel());
    }

    private LatLng at(float x, float y) {
        return new LatLng(map.target.latitude - (y - getHeight() / 2.0) * latPerPixel(),
                map.target.longitude + (x - getWidth() / 2.0) * lonPerPixel());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        paint.setColor(Color.rgb(0xD8, 0xD4, 0xCC));
        float step = 64 * getResources().getDisplayMetrics().density;
        for (float gx = getWidth() / 2f % step; gx < getWidth(); gx += step) canvas.drawLine(gx, 0, gx, getHeight(), paint);
        for (float gy = getHeight() / 2f % step; gy < getHeight(); gy += step) canvas.drawLine(0, gy, getWidth(), gy, paint);
        if (map.myLocationEnabled && map.locationData != null) {
            LatLng me = new LatLng(map.locationData.latitude, map.locationData.longitude);
            paint.setColor(Color.rgb(0x2B, 0x7B, 0xF0));
            canvas.drawCircle(x(me), y(me), 8 * getResources().getDisplayMetrics().density, paint);
        }
        for (Overlay overlay : map.overlays) {
            Marker marker = (Marker) overlay;
            Bitmap icon = icons.get(marker.icon.resourceId);
            if (icon == null) {
                icon = BitmapFactory.decodeResource(getResources(), marker.icon.resourceId);
                icons.put(marker.icon.resourceId, icon);
            }
            // Anchored at the bottom centre, like the SDK's pins.
            canvas.drawBitmap(icon, x(marker.getPosition()) - icon.getWidth() / 2f, y(marker.getPosition()) - icon.getHeight(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that ends counts as a tap, even after a drag; this view never pans or
        // pinch-zooms the map as the real MapView does.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(at(event.getX(), event.getY()));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
