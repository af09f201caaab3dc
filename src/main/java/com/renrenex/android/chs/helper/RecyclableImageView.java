/*
 * An ImageView that clears its image when it is detached from the window, so the detached view no
 * longer holds the bitmap. It also carries a public image URL and context for callers to set and
 * read.
 */
package com.renrenex.android.chs.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclableImageView extends ImageView {

    public String imageUrl = "";
    private Object tag = new Object();
    public Context context;

    public RecyclableImageView(Context context) {
        super(context);
        this.context = context;
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this != null && getDrawable() != null) {
            // The cast assumes the drawable is a BitmapDrawable; any other drawable type throws
            // ClassCastException here.
            Bitmap oldBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            // The bitmap reference is taken first because clearing the image drops the view's own
            // reference to it.
            setImageBitmap(null);
            if (oldBitmap != null && oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
    }
}
