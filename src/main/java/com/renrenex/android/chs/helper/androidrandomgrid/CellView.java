/*
 * Wraps one item view in a FrameLayout and links it both ways with its Cell: the Cell is kept in a
 * public field and setCellView is given this view.
 */
package com.renrenex.android.chs.helper.androidrandomgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One placed cell of the random grid: holds the adapter's view for one item, at the place of its
 * Cell on the board.
 */
public class CellView extends FrameLayout {
    public Cell cell;

    public CellView(Context context, Cell cell, View item) {
        super(context);
        this.cell = cell;
        // The adapter gives its view a width and height (list layout params); keep that size.
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        // Without params the item fills the cell; otherwise only the width and height are copied,
        // including MATCH_PARENT or WRAP_CONTENT.
        addView(item, lp == null ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(lp.width, lp.height));
        // Called last, so the Cell receives a view that already holds its item.
        cell.setCellView(this);
    }
}
