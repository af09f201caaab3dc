/*
 * Callback contract notified when a WheelView's scrolling starts and again when it finishes.
 */
package com.renrenex.android.chs.helper.com.pickerview.lib;

public interface OnWheelScrollListener {
  void onScrollingStarted(WheelView wheel);

  void onScrollingFinished(WheelView wheel);
}
