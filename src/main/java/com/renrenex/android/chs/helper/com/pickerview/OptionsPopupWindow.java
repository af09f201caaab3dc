/*
 * Wraps a WheelView in a full-width popup with submit and cancel buttons. setPicker turns a list
 * of strings into the wheel's adapter, and setSelectOptions moves the highlight. Either order
 * works, because the wheel keeps its current index across adapter changes. One click handler
 * serves both buttons. Only submit reports the wheel's current index, and both close the popup.
 */
package com.renrenex.android.chs.helper.com.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.com.pickerview.lib.WheelAdapter;
import com.renrenex.android.chs.helper.com.pickerview.lib.WheelView;

import java.util.ArrayList;

/**
 * A popup with one wheel of options and 取消/确定 buttons. 确定 reports the chosen index to the
 * listener and closes the popup.
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {
  private WheelView wheelOptions;
  private View btnSubmit;
  private OnOptionsSelectListener optionsSelectListener;

  public OptionsPopupWindow(Context context) {
    super(context);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // A background drawable, here transparent, is what lets outside touches dismiss the popup on
    // older platform versions.
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setOutsideTouchable(true);
    // Being focusable lets the popup take the back key, which dismisses it.
    setFocusable(true);

    View rootView = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
    btnSubmit = rootView.findViewById(R.id.btnSubmit);
    btnSubmit.setOnClickListener(this);
    rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
    wheelOptions = (WheelView) rootView.findViewById(R.id.options1);
    setContentView(rootView);
  }

  /**
   * The options shown on the wheel.
   */
  public void setPicker(final ArrayList<String> optionsItems) {
    // WheelView copies the item texts into rows when the adapter is set. Changes to the list
    // afterwards show only after setPicker is called again.
    wheelOptions.setAdapter(new WheelAdapter() {
      @Override
      public int getItemsCount() {
        return optionsItems.size();
      }

      @Override
      public String getItem(int index) {
        return optionsItems.get(index);
      }

      @Override
      public int getMaximumLength() {
        // Returns the character count of the longest item. Example: ["北京", "呼和浩特"] gives 4, and an
        // empty list gives 0.
        int length = 0;
        for (String item : optionsItems) {
          length = Math.max(length, item.length());
        }
        return length;
      }
    });
  }

  /**
   * The option the wheel shows as chosen.
   */
  public void setSelectOptions(int option1) {
    // Passes the index straight to the wheel. An index outside the list leaves no row highlighted.
    wheelOptions.setCurrentItem(option1);
  }

  public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
    this.optionsSelectListener = optionsSelectListener;
  }

  @Override
  public void onClick(View v) {
    if (v == btnSubmit) {
      // One wheel only: the second and third options are always 0.
      optionsSelectListener.onOptionsSelect(wheelOptions.getCurrentItem(), 0, 0);
    }
    // Runs for both buttons. Cancel closes the popup without calling the listener.
    dismiss();
  }

  public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3);
  }
}
