/*
 * Caps an editable text at a fixed number of chars by trimming each insertion to the room left,
 * and shows a toast when an insertion is rejected entirely. Only one toast is kept at a time, so
 * repeated rejections replace each other instead of stacking up.
 */
package com.evmero.ihp.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class LengthToastInputFilter implements InputFilter{
    private Context mContext;
    private Toast mToast;
    private String mToastMessage;
    private final int mMax;

     
    public LengthToastInputFilter(Context context, int max, String toastMessage) {
        mContext = context;
    	mMax = max;
        mToastMessage = toastMessage;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left is the max minus the text that survives the replacement; e.g. max 10, dest
        // length 8, replacing 2 chars gives keep = 10 - (8 - 2) = 4.
        int keep = mMax - (dest.length() - (dend - dstart));
        CharSequence res = null;
        if (keep <= 0) {
            // no more chars can be input.
            showToast();
            res = "";
        } else if (keep >= end - start) {
        	// we can input all the source.
            res = null; 
        } else {
            // keep turns from a count into an absolute index into source so it can end the
            // subsequence.
            keep += start;
            // Cutting right after a high surrogate would split a surrogate pair, so the cut steps
            // back one char; if that leaves nothing, the input is rejected as if the field were
            // full. A partial insert shows no toast.
            if (Character.isHighSurrogate(source.charAt(keep - 1)) && --keep == start) {
                showToast();
                res =  "";
            } else {
                // we cant fill the dest exactly. we should drop some source char.
                res = source.subSequence(start, keep);
            }
        }
        return res;
    }
    
    private void showToast() {
    	// Cancelling the previous toast makes the new one replace it rather than queue behind it.
    	if(mToast != null) {
    		mToast.cancel();
    	}
    	mToast = Toast.makeText(mContext, mToastMessage, Toast.LENGTH_SHORT);
    	mToast.show();
    }
}
