/*
 * Callback contract that reports a WheelView's value moving from oldValue to newValue.
 */
package com.renrenex.android.chs.helper.com.pickerview.lib;

public interface OnWheelChangedListener {
  void onChanged(WheelView wheel, int oldValue, int newValue);
}
