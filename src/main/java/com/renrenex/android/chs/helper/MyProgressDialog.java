/*
 * A dialog with no title whose only content is a spinning ProgressBar; show builds it, sets
 * whether it can be cancelled, shows it and returns it in one call.
 */
package com.renrenex.android.chs.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 只有一个转圈的等待框
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }

    /**
     * 显示并返回等待框；不显示 title、message (调用处都传 null)
     */
    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        // The returned dialog is what the caller dismisses later; cancelable decides whether the
        // back key can close it.
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
