/*
 * Keeps track of at most one expanded row for a list of KExpandView rows, and collapses that row
 * when a touch lands outside it. Each row gets this adapter as its expand listener, so onExpand
 * and onHide keep mCurExpandView current. The list calls onTouch before dispatching each event;
 * subclasses only supply the row views through getExpandView.
 */
package com.evmero.ihp.common.customview.expandlistview;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class KExpandListAdapter extends BaseAdapter implements
        View.OnTouchListener, KExpandView.OnExpandListener {
    private Context mContext = null;
    private KExpandView mCurExpandView = null;

    public KExpandListAdapter(Context context) {
        mContext = context;
    }

    public KExpandView getCurExpandItem() {
        return mCurExpandView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KExpandView expandView = getExpandView(position,
                (KExpandView) convertView, parent);
        expandView.setOnExpandListener(this);
        // Recycled rows may still be scrolled open from a previous position, so each row is reset
        // before reuse. revert does not call onHide, so the tracked row is cleared by hand if it
        // is the one being reused.
        expandView.revert();
        if (mCurExpandView == expandView) {
            mCurExpandView = null;
        }
        return expandView;
    }

    protected abstract KExpandView getExpandView(int position,
            KExpandView convertView, ViewGroup parent);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touchConsumed = false;
        if (mCurExpandView != null) {
            int[] wRect = new int[2];
            v.getLocationInWindow(wRect);

            int[] rect = new int[2];
            mCurExpandView.getLocationInWindow(rect);

            Rect r = new Rect(rect[0], rect[1], rect[0]
                    + mCurExpandView.getWidth(), rect[1]
                    + mCurExpandView.getHeight());
            if (!r.contains((int) event.getX() + wRect[0], (int) event.getY()
                    + wRect[1])) {
                mCurExpandView.hide();
                mCurExpandView = null;
                touchConsumed = true;
            }
        }

        return touchConsumed;
    }

    @Override
    public void onExpand(KExpandView item) {
        mCurExpandView = item;
    }

    @Override
    public void onHide(KExpandView item) {
        mCurExpandView = null;
    }
}
