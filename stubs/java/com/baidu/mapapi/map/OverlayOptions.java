// Stand-in for the Baidu map SDK: what to add to the map (see MarkerOptions).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    /** The overlay this describes, on the given map. */
    abstract Overlay create(BaiduMap map);
}
