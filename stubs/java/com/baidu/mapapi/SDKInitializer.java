// Stand-in for the Baidu map SDK: SDK start-up.
package com.baidu.mapapi;

import android.content.Context;

/** The real SDK checks its key and loads native code here; the stand-in needs neither. */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
