/*
 * Blocks repeat taps across a group of views by sharing one touch listener and one timestamp
 * between them. A finished tap (ACTION_UP) on any view in the group starts a one-second window.
 * Any ACTION_DOWN inside that window is consumed, so the view never sees the gesture and no click
 * fires. Other touches pass through untouched.
 */
package com.renrenex.android.chs.helper.clickguard;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Guards a group of views against repeated taps: after a tap on any of them, taps on the group
 * are ignored for a short while (the request of the first tap is still running).
 */
public class ClickGuard {
    private static final long WATCH_PERIOD = 1000;

    public static void guard(View view, View... others) {
        // This is a one-element array so the anonymous listener can update it, and every guarded
        // view reads the same slot. Example: an UP at 5000 ms makes a DOWN at 5600 ms blocked (600
        // < 1000), while a DOWN at 6100 ms gets through.
        final long[] lastTap = {0};
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long now = SystemClock.elapsedRealtime();
                // Returning true consumes the DOWN, so the view's own click handling never starts.
                // The later UP of that same gesture still reaches this listener and restarts the
                // window.
                if (event.getAction() == MotionEvent.ACTION_DOWN && now - lastTap[0] < WATCH_PERIOD) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTap[0] = now;
                }
                // Returning false lets the view handle the touch normally, so its click listener
                // still runs.
                return false;
            }
        };
        // setOnTouchListener holds one listener per view, so this replaces any touch listener
        // already set on these views.
        view.setOnTouchListener(listener);
        for (View other : others) {
            other.setOnTouchListener(listener);
        }
    }
}
