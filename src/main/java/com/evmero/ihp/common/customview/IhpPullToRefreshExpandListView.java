/*
 * Pull-to-refresh list whose inner scrolling list is an expandable KExpandListView. The inner list
 * logs and absorbs index-out-of-bounds errors raised while drawing or dispatching touches, routes
 * empty-view handling to the outer wrapper, and passes touch overscrolls to OverscrollHelper along
 * with the wrapper.
 */
package com.evmero.ihp.common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evmero.ihp.common.customview.expandlistview.KExpandListView;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.libs.pulltorefresh.OverscrollHelper;
import com.evmero.ihp.libs.pulltorefresh.PullToRefreshBase;
import com.evmero.ihp.libs.pulltorefresh.internal.EmptyViewMethodAccessor;

public class IhpPullToRefreshExpandListView extends
		IhpPullToRefreshListView {
	public IhpPullToRefreshExpandListView(Context context) {
		super(context);
		init();
	}

	public IhpPullToRefreshExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IhpPullToRefreshExpandListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		init();
	}

	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		// Returns the inner class so the refreshable content is the expandable list with the
		// guards below.
		return new InternalExpandListView(context, attrs);
	}

	private void init() {
	}

	protected class InternalExpandListView extends KExpandListView implements
			EmptyViewMethodAccessor {

		public InternalExpandListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			try {
				super.dispatchDraw(canvas);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			try {
				return super.dispatchTouchEvent(ev);
			} catch (IndexOutOfBoundsException e) {
				// A touch that throws an index error is logged and reported as unhandled.
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Empty views set on the list go to the wrapper; setEmptyViewInternal is the path that
			// reaches ListView's own setEmptyView.
			IhpPullToRefreshExpandListView.this.setEmptyView(emptyView);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// Overscroll not caused by touch, such as from a fling, is refused here and not passed
			// to the helper.
			if (!isTouchEvent) {
				return false;
			}

			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// The helper gets the wrapper and the raw deltas and offsets, while the value returned
			// stays the list's own.
			OverscrollHelper.overScrollBy(IhpPullToRefreshExpandListView.this,
					deltaX, scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
