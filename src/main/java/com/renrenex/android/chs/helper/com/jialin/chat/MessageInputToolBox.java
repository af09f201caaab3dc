/*
 * Inflates the chat input layout into this vertical LinearLayout and wires only the send button. A
 * tap passes the typed text to the registered OnOperationListener and then clears the box. hide()
 * collapses the three panels by id.
 */
package com.renrenex.android.chs.helper.com.jialin.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renrenex.android.chs.R;

/**
 * 聊天输入栏: the text box, the voice/keyboard switch, the face and "+" buttons and the three
 * panels below them (more, gifts, faces). The screen fills the panels and handles their buttons;
 * this view only sends the typed text.
 */
public class MessageInputToolBox extends LinearLayout {
	private OnOperationListener onOperationListener;
	private EditText messageEditText;

	public MessageInputToolBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The layout is inflated with this view as its root, so its children become direct
		// children here and findViewById can reach them.
		LayoutInflater.from(context).inflate(R.layout.message_input_tool_box, this);
		messageEditText = (EditText) findViewById(R.id.messageEditText);
		findViewById(R.id.sendButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = messageEditText.getText().toString();
				// Empty text is ignored, but whitespace-only text is sent. With no listener set,
				// the text is neither sent nor cleared.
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

	/**
	 * 收起更多、礼物和表情面板
	 */
	public void hide() {
		// Only sets these views to GONE. It does not touch the keyboard or the text box.
		findViewById(R.id.messageToolBox1).setVisibility(View.GONE);
		findViewById(R.id.messageToolBox2).setVisibility(View.GONE);
		findViewById(R.id.messageToolBox3).setVisibility(View.GONE);
	}
}
