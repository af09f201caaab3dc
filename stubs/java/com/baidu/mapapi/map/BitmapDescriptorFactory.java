// Stand-in for the Baidu map SDK: makes marker pictures.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    /** A drawable of the app (decoded when the map draws the marker). */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
