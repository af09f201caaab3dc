/*
 * Lays out every adapter item in one row from left to right and scrolls the row by dragging. A
 * data change from the adapter sets dataChanged and requests a layout. The next onLayout then asks
 * the adapter again for each position, passing the current child as convertView, measures and
 * places the children side by side and clamps the scroll. Child index always equals adapter
 * position, which tap handling relies on to report the item that was hit.
 */
package com.renrenex.android.chs.helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：各项按自身宽度从左往右排，手指左右拖动，点一项调 OnItemClickListener。
 * 项不多 (如视频封面帧)，全部建好，不回收。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Set by the observer and cleared by the next onLayout, so views are rebuilt once per change
     * rather than on every layout.
     */
    private boolean dataChanged;
    private final GestureDetector gestureDetector;
    /**
     * Invalidation is handled the same way as a change: rebuild on the next layout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes the detector keep the gesture, so it can report
                // the scroll or the tap that follows.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which moves the content left.
                // The result is kept within 0..maxScrollX(). Example: scrollX 100, distance 30 and
                // max 120 give 120.
                scrollTo(Math.max(0, Math.min(getScrollX() + (int) distanceX, maxScrollX())), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding the scroll offset turns the touch point into content coordinates, which
                // are the ones the children were laid out in.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Left is inclusive and right exclusive, so a pixel on the edge between two
                    // items belongs to just one of them.
                    if (x >= child.getLeft() && x < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering the old adapter stops its changes from still marking this view as
            // changed.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The new adapter must not be null, because it is registered directly.
        adapter.registerDataSetObserver(observer);
        removeAllViewsInLayout();
        scrollTo(0, 0);
        // Marks the data as changed and requests a layout, so the children for the new adapter are
        // built in the next onLayout.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: there is no selected view, and setSelection ignores its
        // argument.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            // 每项都让 adapter 重新给出 (原来的 View 作为 convertView)
            for (int i = 0; i < adapter.getCount(); i++) {
                View old = i < getChildCount() ? getChildAt(i) : null;
                View child = adapter.getView(i, old, this);
                // When the adapter hands back the same view, it stays at its index; otherwise the
                // old view is replaced at position i.
                if (child != old) {
                    if (old != null) {
                        removeViewInLayout(old);
                    }
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        // Views without params get a natural width and the full height of the
                        // list.
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    // The last argument stops this call from requesting another layout while this
                    // one is running.
                    addViewInLayout(child, i, params, true);
                }
            }
            // Drops leftover trailing views when the adapter now has fewer items.
            while (getChildCount() > adapter.getCount()) {
                removeViewInLayout(getChildAt(getChildCount() - 1));
            }
        }
        int x = 0;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each item take its natural width; the height is limited to
            // the list's own height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            // Each item starts where the previous one ends, so items are placed without gaps.
            x += child.getMeasuredWidth();
        }
        // The content may have become shorter, so the scroll is pulled back. Example: content 500
        // px wide in a 300 px view allows at most 200, so a scrollX of 250 becomes 200.
        scrollTo(Math.min(getScrollX(), maxScrollX()), 0);
        invalidate();
    }

    private int maxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        // The last child's right edge is the content width; when everything fits, the maximum is 0
        // and the row cannot scroll.
        return Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event goes to the detector, and its answer decides whether this view keeps
        // the event.
        return gestureDetector.onTouchEvent(event);
    }
}
