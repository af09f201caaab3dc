/*
 * The frame shown depends on the time since construction, so the GIF loops over the Movie's
 * duration. Redraws are driven from outside: each draw posts at most one delayed callback to the
 * main thread, and the callback asks the listener to redraw. If the decode fails, nothing is drawn
 * and the size is 0.
 */
package com.renrenex.android.chs.helper.animatedgif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.InputStream;

/**
 * A GIF that plays in a text span (the voice "playing" icon). The GIF is decoded with Movie. Each
 * draw asks the listener for the next redraw one frame interval later, so the updates stop once
 * the view is no longer drawn.
 */
public class AnimatedGifDrawable extends Drawable {
    /**
     * Delay in milliseconds between redraw requests, about ten per second whatever the GIF's own
     * frame timing.
     */
    private static final int FRAME_INTERVAL = 100;

    public interface UpdateListener {
        void update();
    }

    private final Movie movie;
    /**
     * Playback time is measured from construction, not from the first draw.
     */
    private final long start = SystemClock.uptimeMillis();
    /**
     * The main looper makes listener.update() run on the UI thread, whichever thread built the
     * drawable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update;
    /**
     * Stops several draws within one interval from queueing several callbacks; it is cleared
     * before the listener runs so that the next draw can post again.
     */
    private boolean updatePending;

    public AnimatedGifDrawable(InputStream source, final UpdateListener listener) {
        movie = Movie.decodeStream(source);
        if (movie != null) {
            // The bounds start at the GIF's own size; if the decode fails they stay empty.
            setBounds(0, 0, movie.width(), movie.height());
        }
        update = new Runnable() {
            @Override
            public void run() {
                updatePending = false;
                listener.update();
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        if (!updatePending) {
            updatePending = true;
            // The callback is posted even when movie is null.
            handler.postDelayed(update, FRAME_INTERVAL);
        }
        if (movie == null) {
            return;
        }
        int duration = movie.duration();
        // The elapsed time wraps around the duration. Example: duration 1200 ms and 2500 ms
        // elapsed show time 100. A duration of 0 shows time 0 and avoids a modulo by zero.
        movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
        // The movie is drawn at its own size at the bounds' top-left corner; the bounds do not
        // scale it.
        movie.draw(canvas, getBounds().left, getBounds().top);
    }

    @Override
    public int getIntrinsicWidth() {
        return movie == null ? 0 : movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie == null ? 0 : movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because GIF frames can contain transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
