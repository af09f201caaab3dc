// Stand-in for the Umeng social share SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given as a drawable resource. */
public class UMImage {
    private final int resId;

    /**
     * The context is ignored in this stub, unlike Umeng, which loads the resource through it.
     */
    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "image " + resId;
    }
}
