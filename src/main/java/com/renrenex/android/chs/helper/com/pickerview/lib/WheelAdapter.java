/*
 * Supplies a wheel's item count, its item text by index and the maximum item length.
 */
package com.renrenex.android.chs.helper.com.pickerview.lib;

public interface WheelAdapter {
  int getItemsCount();

  String getItem(int index);

  int getMaximumLength();
}
