// Stand-in for the Baidu map SDK: the map shown by a MapView (centre, zoom,
// "my location", markers and taps), kept in memory and drawn by MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 12;
    boolean myLocationEnabled;
    MyLocationData locationData;
    private OnMapClickListener clickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.invalidate();
    }

    /** Moves the map at once (the stand-in does not animate). */
    public void animateMapStatus(MapStatusUpdate update) {
        target = update.target;
        zoom = Math.max(3, Math.min(21, update.zoom));
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Adds a marker (MarkerOptions gives a Marker). */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    /**
     * A tap on the map. The stand-in has no place names, so every tap is a POI tap on the point
     * itself, named by its coordinates.
     */
    void tap(LatLng point) {
        if (clickListener != null) {
            String name = String.format(Locale.US, "地图选点(%.5f, %.5f)", point.latitude, point.longitude);
            clickListener.onMapPoiClick(new MapPoi(name, point));
        }
    }
}
