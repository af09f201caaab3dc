/*
 * Overrides only measuring, so that the list reports the height of all its rows when the parent
 * measures it.
 */
package com.renrenex.android.chs.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside a scroll view: it takes the height of all its rows instead of scrolling itself.
 */
public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes ListView measure every row and report their total
        // height. Shifting by 2 keeps the value within the 30 bits a MeasureSpec has for the size;
        // Integer.MAX_VALUE itself would overwrite the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
