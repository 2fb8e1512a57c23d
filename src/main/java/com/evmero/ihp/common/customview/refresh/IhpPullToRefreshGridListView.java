/*
 * Shows a flat list adapter as a grid inside the pull-to-refresh list with its load-more footer.
 * setAdapter wraps the given adapter so that each list row is a horizontal LinearLayout of
 * equal-width cells, and each cell holds one item view taken from the inner adapter. Column count
 * and horizontal spacing come from the styled attributes, and vertical spacing becomes the height
 * of a transparent divider between rows. Data changes on the inner adapter are passed on, so the
 * list recomputes its rows.
 */
package com.evmero.ihp.common.customview.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.evmero.ihp.R;

/**
 * 为 {@link IhpPullToRefreshListView} 扩充构建网格视图的功能
 * 支持加载更多, 下拉刷新
 */

public class IhpPullToRefreshGridListView extends IhpPullToRefreshListView {
    /**
     * Items per row: 1 when built from code, otherwise read from the first styled attribute with a
     * default of 1.
     */
    private int mColumnNums;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public IhpPullToRefreshGridListView(Context context) {
        super(context);
        mColumnNums = 1;
    }

    public IhpPullToRefreshGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IhpPullToRefreshGridListView);
        // Attributes are read by their index in the styleable: 0 is the column count, 1 the
        // horizontal spacing and 2 the vertical spacing, both spacings as pixel sizes.
        mColumnNums = a.getInt(0, 1);
        mHorizontalSpacing = a.getDimensionPixelSize(1, 0);
        mVerticalSpacing = a.getDimensionPixelSize(2, 0);

        // A transparent divider keeps rows mVerticalSpacing pixels apart without drawing a line.
        getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getRefreshableView().setDividerHeight(mVerticalSpacing);

        a.recycle();
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter must be non-null, because the wrapper registers an observer on it in its
        // constructor.
        super.setAdapter(new WrappedGridAdapter(adapter));
    }

    /**
     * 装饰 ListView 的适配器, 为网格视图添加处理
     */
    private class WrappedGridAdapter extends BaseAdapter {
        private ListAdapter mListAdapter;

        WrappedGridAdapter(ListAdapter listAdapter) {
            mListAdapter = listAdapter;

            // Relays the inner adapter's change and invalidation events, so the ListView re-reads
            // the row count and rebuilds its rows.
            mListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Row count is the item count rounded up to whole rows: 7 items in 3 columns give
            // (7-1)/3+1 = 3 rows, and 0 items give 0 rows.
            return mListAdapter.getCount() <= 0 ? 0 : (mListAdapter.getCount() - 1) / mColumnNums + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row already holds mColumnNums cell frames, so a new row is built only
            // when no view is passed in.
            LinearLayout gridView = (LinearLayout) view;
            if (gridView == null) {
                gridView = new LinearLayout(getContext());
                gridView.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < mColumnNums; ++j) {
                    // Zero width with weight 1 gives every cell an equal share of the row width.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    if (j != 0) {
                        // Spacing goes only between cells, so the first cell gets no left margin.
                        layoutParams.leftMargin = mHorizontalSpacing;
                    }

                    FrameLayout item = new FrameLayout(getContext());

                    gridView.addView(item, layoutParams);
                }
            }

            for (int j = 0; j < mColumnNums; ++j) {
                FrameLayout item = (FrameLayout) gridView.getChildAt(j);
                // Row i holds items i*cols through i*cols+cols-1. With 7 items and 3 columns, row
                // 2 holds item 6 and two empty cells.
                int position = i * mColumnNums + j;
                if (position >= mListAdapter.getCount()) {
                    // INVISIBLE rather than GONE keeps the empty cell's weight, so the cells of a
                    // short last row stay lined up with those of full rows.
                    item.setVisibility(View.INVISIBLE);
                    item.setEnabled(false);
                } else {
                    item.setVisibility(View.VISIBLE);
                    item.setEnabled(true);

                    // The cell's current child is handed to the inner adapter for reuse, and it is
                    // replaced only when the adapter returns a different view.
                    View convertView = item.getChildAt(0);
                    View innerView = mListAdapter.getView(position, convertView, item);
                    boolean shouldAdd = (innerView != convertView);

                    if (shouldAdd) {
                        item.removeAllViews();
                        item.addView(innerView);
                    }
                }
            }

            return gridView;
        }
    }
}
