/*
 * Bottom list dialog offering two fixed tags; tapping one hands its text to the listener and
 * closes the dialog.
 */
package com.evmero.ihp.shell.dynamic.release;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.common.dialog.BottomListDialog;

public class SelectTagDialog extends BottomListDialog implements View.OnClickListener {

    private OnSelecteListener mListener;

    public interface OnSelecteListener {
        void onTagSelected(String tag);
    }

    public SelectTagDialog(Context context, OnSelecteListener listener) {
        super(context);
        this.mListener = listener;
        init();
    }

    private void init() {
        addItem("二手交易", this);
        addItem("炸鸡", this);
    }

    @Override
    public void onClick(View v) {
        // Relies on each item view being a TextView whose text is a String, since that text is the
        // tag itself.
        String tag = (String) ((TextView) v).getText();
        if (mListener != null) {
            mListener.onTagSelected(tag);
        }
        dismiss();
    }
}
