/*
 * ListView that works with KExpandListAdapter to manage swipe-to-reveal rows. Each touch event
 * goes to the adapter first; if that collapses an open row, the gesture is turned into a cancel.
 * While a row is open the list does not scroll or click by itself, and the back key closes the
 * row.
 */
package com.evmero.ihp.common.customview.expandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class KExpandListView extends ListView {
    private KExpandListAdapter mAdapter = null;

    public KExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turning off splitting means a multi-finger gesture is not divided among several rows at
        // once.
        setMotionEventSplittingEnabled(false);
    }

    public KExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMotionEventSplittingEnabled(false);
    }

    public KExpandListView(Context context) {
        this(context, null);
    }

    public void setExpandAdapter(KExpandListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(mAdapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof KExpandListAdapter) {
            setExpandAdapter((KExpandListAdapter) adapter);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAdapter != null && mAdapter.onTouch(this, ev)) {
            // The event is rewritten to ACTION_CANCEL so the list and its rows drop the gesture
            // that closed the row. The recursion ends because hide has already cleared the tracked
            // row, so onTouch returns false on the second pass.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            return dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while a row is open stops the list from scrolling or firing item clicks
        // under the open row.
        if (mAdapter != null && mAdapter.getCurExpandItem() != null) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (android.view.KeyEvent.KEYCODE_BACK == keyCode && mAdapter != null
                && mAdapter.getCurExpandItem() != null) {
            // hide notifies the row's expand listener; when that listener is the adapter, the
            // tracked row is cleared as well.
            mAdapter.getCurExpandItem().hide();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
