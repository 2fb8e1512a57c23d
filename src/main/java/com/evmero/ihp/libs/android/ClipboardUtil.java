/*
 * Reads the current clipboard text through the system clipboard service, returning an empty string
 * rather than null when the clipboard holds no text.
 */
package com.evmero.ihp.libs.android;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 剪切板工具类
 */
@SuppressWarnings("deprecation")
public class ClipboardUtil {
	/**
	 * 获取剪切板字符串
	 */
	public static String getClipBoardString(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboard.getText();
        return text == null ? "" : text.toString();
        
	}
}
