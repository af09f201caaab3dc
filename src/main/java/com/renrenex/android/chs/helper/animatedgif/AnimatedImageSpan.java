/*
 * Shows a fixed Drawable inside text as a span. The span base class asks getDrawable for what to
 * measure and draw, and this always returns the instance given to the constructor.
 */
package com.renrenex.android.chs.helper.animatedgif;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * A span showing an AnimatedGifDrawable; each redraw of the text draws the GIF's current frame.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
    private final Drawable drawable;

    public AnimatedImageSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
