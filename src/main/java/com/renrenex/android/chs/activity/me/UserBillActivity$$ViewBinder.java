/*
 * Binds UserBillActivity's title TextView and sticky-header list into its fields and wires the
 * back button to closeActivity, failing through findRequiredView if any of these views is missing.
 * unbind nulls the two fields but leaves the click listener on the button.
 */
package com.renrenex.android.chs.activity.me;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrenex.android.chs.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UserBillActivity$$ViewBinder<T extends  UserBillActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is used in the error raised when the view is absent from the
        // layout.
        view = finder.findRequiredView(source, R.id.txt_name, "field 'textView'");
        target.textView = finder.<TextView>castView(view, R.id.txt_name, "field 'textView'");
        view = finder.findRequiredView(source, R.id.lv_bill_listView, "field 'listView'");
        target.listView = finder.<StickyListHeadersListView>castView(view, R.id.lv_bill_listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.btn_back, "method 'closeActivity'");
        // DebouncingOnClickListener drops clicks that come before the main thread has handled the
        // previous one, so a double tap calls closeActivity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeActivity();
            }
        });
    }

    @Override public void unbind(T target) {
        target.textView = null;
        target.listView = null;
    }
}
