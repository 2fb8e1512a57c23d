package com.evmero.ihp.shell.message.chat.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evmero.ihp.R;
import com.evmero.ihp.shell.message.chat.IhpUriTextView;

public class ChatMessageContentView extends FrameLayout {
	private IhpUriTextView mContentText;

	public ChatMessageContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChatMessageContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatMessageContentView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.chat_message_content, this);
		mContentText = (IhpUriTextView) findViewById(R.id.chat_message_content_text);
	}

	public void setText(String text, boolean showUri) {
		mContentText.setTextWithUri(text, showUri);
	}

}
