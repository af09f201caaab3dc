/*
 * Draws a list of choices as a ScrollView whose single child is a vertical column of TextViews,
 * one per adapter item. Tapping a row calls setCurrentItem. That stores the index, repaints every
 * row with the highlight or the normal colours, and scrolls the chosen row to the top. The stored
 * index outlives adapter changes and is reapplied after each refill.
 */
package com.renrenex.android.chs.helper.com.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrenex.android.chs.R;

/**
 * A vertical wheel of choices: the adapter's items in a scrolling column; tapping one makes it the
 * current item, which is shown highlighted.
 */
public class WheelView extends ScrollView {
  private LinearLayout itemsLayout;
  private int currentItem;

  public WheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    itemsLayout = new LinearLayout(context);
    itemsLayout.setOrientation(LinearLayout.VERTICAL);
    // A ScrollView holds one direct child, so all rows go into this layout rather than into the
    // wheel itself.
    addView(itemsLayout);
  }

  /**
   * Fills the wheel with the adapter's items; the current item stays where it was.
   */
  public void setAdapter(WheelAdapter adapter) {
    itemsLayout.removeAllViews();
    // 10dp is converted to pixels and truncated. For example, at density 1.5 it becomes 15 pixels.
    int padding = (int) (10 * getResources().getDisplayMetrics().density);
    for (int i = 0; i < adapter.getItemsCount(); i++) {
      // Each row captures its own position, so a tap selects that row's index.
      final int index = i;
      TextView item = new TextView(getContext());
      item.setText(adapter.getItem(i));
      item.setGravity(Gravity.CENTER);
      item.setTextSize(18);
      item.setPadding(0, padding, 0, padding);
      item.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          setCurrentItem(index);
        }
      });
      itemsLayout.addView(item);
    }
    // Reapplies the stored index to the new rows. A selection made before the adapter was set
    // still shows, and one beyond the new item count leaves no row highlighted.
    setCurrentItem(currentItem);
  }

  public int getCurrentItem() {
    return currentItem;
  }

  /**
   * Makes the item at index current, highlights it and scrolls it into view.
   */
  public void setCurrentItem(int index) {
    // Stored even when out of range, and getCurrentItem returns it as is.
    currentItem = index;
    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
      TextView item = (TextView) itemsLayout.getChildAt(i);
      item.setTextColor(getResources().getColor(i == index ? R.color.title_bg : R.color.text_dark));
      // A resource id of 0 clears the background of every row except the chosen one.
      item.setBackgroundResource(i == index ? R.color.wheel_current : 0);
    }
    // This guard skips the scroll when the index has no row, such as before any adapter is set.
    if (index < itemsLayout.getChildCount()) {
      scrollTo(0, itemsLayout.getChildAt(index).getTop());
    }
  }
}
