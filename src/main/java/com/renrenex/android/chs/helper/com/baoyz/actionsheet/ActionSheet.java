/*
 * Draws an action sheet as a fragment laid over android.R.id.content. A translucent full-screen
 * view sits behind a bottom panel of option buttons and a cancel button. Builder packs the titles
 * and the outside-touch flag into the fragment's arguments. It then adds the fragment under a
 * back-stack entry and runs the transaction at once. onCreateView rebuilds the views from those
 * arguments. dismiss() and onDestroyView() share the mDismissed flag, so the listener hears
 * onDismiss exactly once, whether the sheet is closed by a button, the background or the back key.
 */
package com.renrenex.android.chs.helper.com.baoyz.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项列表：半透明背景上一列按钮，最下面是取消按钮。
 * 放在 android.R.id.content 上面，并加入回退栈，按返回键等同取消。
 */
public class ActionSheet extends Fragment {

    /**
     * onOtherButtonClick gets the zero-based position of the title in the array given to
     * setOtherButtonTitles. onDismiss follows it with isCancel false.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * Serves both as the fragment tag and as the back-stack entry name. dismiss() pops by this
     * name, so the two must stay the same string.
     */
    private static final String TAG = "actionSheet";
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    private ActionSheetListener mListener;
    /**
     * Set by whichever closing path runs first. It keeps onDismiss from firing a second time when
     * popping the back stack later destroys the view.
     */
    private boolean mDismissed = false;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void setListener(ActionSheetListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // With no arguments, the defaults below apply: no option buttons, a null cancel title, and
        // closing on outside touch.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 半透明背景
        View bg = new View(context);
        bg.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
        // Read once when the view is built, so changing it needs a new sheet.
        final boolean cancelableOnTouchOutside = args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss(true);
                }
            }
        });
        root.addView(bg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // A clickable panel consumes taps on its padding and gaps. Without this, those taps would
        // fall through to the background view and cancel the sheet.
        panel.setClickable(true);
        int pad = dp(context, 10);
        panel.setPadding(pad, pad, pad, pad);

        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                final int index = i;
                TextView button = createButton(context, titles[i], Color.rgb(0x00, 0x7A, 0xFF));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onOtherButtonClick(ActionSheet.this, index);
                        }
                        dismiss(false);
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 45));
                // Buttons after the first get a 1-pixel gap. The panel has no background, so the
                // dark backdrop shows through as a divider line.
                lp.topMargin = i == 0 ? 0 : 1;
                panel.addView(button, lp);
            }
        }

        // A null title here, as when the arguments are missing, shows an empty button.
        TextView cancel = createButton(context, args.getString(ARG_CANCEL_TITLE), Color.rgb(0xFF, 0x3B, 0x30));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 45));
        // The cancel button is set off from the options by the same 10dp as the panel padding.
        cancelLp.topMargin = pad;
        panel.addView(cancel, cancelLp);

        root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private static TextView createButton(Context context, String title, int textColor) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.WHITE);
        return button;
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels and rounds to nearest. Example: 45dp at density 1.5 is 67.5, plus
        // 0.5 gives 68.0, which truncates to 68. At density 2.0 it gives 90.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 关闭，isCancel 为 true 表示取消（取消按钮、点背景或返回键）
     */
    public void dismiss(boolean isCancel) {
        if (mDismissed) {
            return;
        }
        // The flag is set before popping. Popping removes the fragment and calls onDestroyView,
        // which would otherwise report a second, cancelling dismiss.
        mDismissed = true;
        // The manager is null once the fragment is detached. In that case only the listener is
        // told.
        if (getFragmentManager() != null) {
            // Inclusive popping by name removes the entry that show() added, along with anything
            // pushed above it.
            getFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 按返回键时由回退栈移除
        if (!mDismissed) {
            // Reached only when the view goes away without dismiss() running first, such as by a
            // back-key pop. Such a removal is reported as a cancel.
            mDismissed = true;
            if (mListener != null) {
                mListener.onDismiss(this, true);
            }
        }
    }

    /**
     * Defaults are a cancel title of 取消, no option buttons, closing on outside touch, and no
     * listener.
     */
    public static class Builder {

        private Context mContext;
        private FragmentManager mFragmentManager;
        private String mCancelButtonTitle = "取消";
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside = true;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The listener is set directly on the instance and is not stored in the arguments.
         */
        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);

            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(args);
            actionSheet.setListener(mListener);

            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // The sheet is added over the activity's content view, so it covers the whole screen
            // without replacing anything.
            ft.add(android.R.id.content, actionSheet, TAG);
            // This back-stack entry is what lets the back key remove the sheet. It is also what
            // dismiss() pops by name.
            ft.addToBackStack(TAG);
            ft.commit();
            // commit() only queues the transaction. Running it now means the sheet is attached by
            // the time the caller gets it back.
            mFragmentManager.executePendingTransactions();
            return actionSheet;
        }
    }
}
