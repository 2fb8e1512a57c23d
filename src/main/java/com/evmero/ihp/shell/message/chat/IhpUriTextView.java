package com.evmero.ihp.shell.message.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.shell.message.url.DispatchUrlActivity;

public class IhpUriTextView extends TextView implements TextUtil.SpanCreator {

	public IhpUriTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IhpUriTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IhpUriTextView(Context context) {
		super(context);
	}

	public void setTextWithUri(String text, boolean showUri) {
		setText(TextUtil.spanUrl(text, this));
		setMovementMethod(showUri ? LinkMovementMethod.getInstance() : null);
	}

	@Override
	public Object createSpan(String url) {
		return new URLSpan(url) {
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(widget.getContext(), DispatchUrlActivity.class);
				i.setData(Uri.parse(getURL()));
				widget.getContext().startActivity(i);
			}

			@Override
			public void updateDrawState(TextPaint ds) {// 重写此方法将影响链接文本的颜色及样式
				ds.setColor(ds.linkColor);
			}
		};
	}

}
