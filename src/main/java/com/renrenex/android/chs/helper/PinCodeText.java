/*
 * An EditText that gives a listener the first chance at each backspace, whether it comes as a DEL
 * key event or as a deleteSurroundingText call from a soft keyboard. When the listener returns
 * true, the delete is consumed and the text is left unchanged. Without a listener both paths
 * behave like a plain EditText.
 */
package com.renrenex.android.chs.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 验证码/密码的单个输入框。按删除键时先交给 PinCodeTextEvent，
 * 它返回 true 表示已处理，输入框里的字不删。
 */
public class PinCodeText extends EditText {

    public interface PinCodeTextEvent {
        /**
         * Return true to consume the delete, false to let the field delete as usual.
         */
        boolean pressDelKey();
    }

    private PinCodeTextEvent pinCodeTextEvent;

    public PinCodeText(Context context) {
        super(context);
    }

    public PinCodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinCodeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinCodeTextEvent(PinCodeTextEvent pinCodeTextEvent) {
        this.pinCodeTextEvent = pinCodeTextEvent;
    }

    private boolean onDelKey() {
        // With no listener set, nothing is consumed.
        return pinCodeTextEvent != null && pinCodeTextEvent.pressDelKey();
    }

    // 硬键盘，以及软键盘发来的删除键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_DEL goes to the listener; every other key passes straight to EditText.
        if (keyCode == KeyEvent.KEYCODE_DEL && onDelKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 有的软键盘不发按键事件，而是直接删除前一个字
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // When EditText offers no input connection there is nothing to wrap.
        if (ic == null) {
            return null;
        }
        // The wrapper forwards every call to the real connection except the single-character
        // backspace below.
        return new InputConnectionWrapper(ic, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a delete of one char before the cursor and none after, the usual backspace,
                // goes to the listener; larger deletions pass through unchanged.
                if (beforeLength == 1 && afterLength == 0 && onDelKey()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
