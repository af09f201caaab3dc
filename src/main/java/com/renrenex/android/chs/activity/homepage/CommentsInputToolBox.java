/*
 * A comment bar view that inflates its own layout and hands non-empty text to the
 * OnOperationListener's send, then clears the box. It also watches its own height: a shrink
 * reports KEYBOARD_STATE_SHOW and a later growth reports KEYBOARD_STATE_HIDE to the registered
 * onKybdsChangeListener. hasKeyboard makes sure a hide is only reported after a show.
 */
package com.renrenex.android.chs.activity.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.com.jialin.chat.OnOperationListener;

/**
 * 评论输入栏: a text box and a send button. It also tells when the soft keyboard goes away (the box
 * grows back), so the screen can put its bottom bar back.
 */
public class CommentsInputToolBox extends LinearLayout {
    /** 键盘收起 */
    public static final int KEYBOARD_STATE_HIDE = -2;
    /** 键盘弹出 */
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private OnOperationListener onOperationListener;
    private onKybdsChangeListener onKybdsChangeListener;
    /**
     * True between a reported show and the next reported hide; setHasKeyboard lets the owner set
     * it directly.
     */
    private boolean hasKeyboard;
    private EditText messageEditText;

    public CommentsInputToolBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.comments_input_tool_box, this);
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        findViewById(R.id.sendButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = messageEditText.getText().toString();
                // When the box is empty or no listener is set, nothing is sent and the text is
                // kept; text made only of spaces still counts as content.
                if (content.length() > 0 && onOperationListener != null) {
                    onOperationListener.send(content);
                    messageEditText.setText("");
                }
            }
        });
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.onKybdsChangeListener = listener;
    }

    public void setHasKeyboard(boolean hasKeyboard) {
        this.hasKeyboard = hasKeyboard;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, which is not a keyboard change, so it is skipped; with no
        // listener set, nothing is tracked.
        if (oldh == 0 || onKybdsChangeListener == null) {
            return;
        }
        // The window shrinks while the keyboard is up (adjustResize) and grows back when it goes.
        if (h < oldh) {
            hasKeyboard = true;
            onKybdsChangeListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
        } else if (h > oldh && hasKeyboard) {
            hasKeyboard = false;
            onKybdsChangeListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }
    }
}
