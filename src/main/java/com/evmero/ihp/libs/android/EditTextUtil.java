package com.evmero.ihp.libs.android;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * EditText 工具类
 */
public final class EditTextUtil {
	private EditTextUtil() {
	}
	/**
	 * 限制EditText最大输入长度
	 * @param maxInputLength 设置输入该长度
	 * @return InputFilter[] 过滤器
	 */
	public static InputFilter[] generateEditTextFilter(final Context context,final int maxInputLength){
		InputFilter[]  commentTextFilter = new InputFilter[1];
		commentTextFilter[0] = new InputFilter(){
			int maxLength = maxInputLength;
			@Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Counts the existing text that is kept plus the new input, e.g. 98 + 5 = 103 against a
                // limit of 100.
                int commentLength = source.length() + dest.length() - (dend - dstart);
                // end > 0 lets deletions through, since their source is empty.
                if(end>0&&commentLength > maxLength){
                	int exceedLength = commentLength - maxLength;
                	String hintText =  "输入内容不能超过" + maxLength +"个字符!";
					Toast.makeText(context,hintText,Toast.LENGTH_SHORT).show();
                    // Cuts the excess from the end of the new input, e.g. 5 chars become 2.
                    source = source.subSequence(0, source.length() - exceedLength);
                }
                return source;
            }
        };
        return commentTextFilter;
	}
}
