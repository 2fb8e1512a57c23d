/*
 * Renders one category of search results as a list section: a title row, one row per item and an
 * optional see-more row. Positions map as 0 for the title, 1 to size for items and size+1 for
 * see-more; with 3 items and see-more on, the count is 5 and position 4 is see-more. setData only
 * swaps the fields, so the owner must notify the adapter itself. Subclasses supply the item view,
 * title and see-more texts and what a see-more click does.
 */
package com.evmero.ihp.shell.common.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.R;

import java.util.List;

/**
 * SearchContentAdapter这个类主要是用于在列表里面显示某一种类型的搜索结果，比如“用户”类型的搜索结果列表
 */
public abstract class SearchContentAdapter<T> extends BaseAdapter {

    /**
     * View type ids must stay within 0 to TYPE_COUNT - 1 for the list's view recycling.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_SEE_MORE = 2;
    private static final int TYPE_COUNT = 3;

    private List<T> mDatas;
    private String mKeyword;
    private boolean mShowSeeMore;
    private boolean mShowTopDivider;

    /**
     * Does not notify observers; the caller must refresh the list after setting data.
     */
    public void setData(List<T> datas, String keyword, boolean showSeeMore, boolean showTopDivider) {
        mDatas = datas;
        mKeyword = keyword;
        mShowSeeMore = showSeeMore;
        mShowTopDivider = showTopDivider;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        // With no data the count is 0, so no position reaches this branch through the list.
        if (mDatas == null || mDatas.isEmpty()) {
            type = -1;
        } else {
            if (position == 0) {
                type = TYPE_TITLE;
            } else if (position <= mDatas.size()) {
                type = TYPE_ITEM;
            } else {
                type = TYPE_SEE_MORE;
            }
        }
        return type;
    }

    @Override
    public int getCount() {
        int count = 0;
        int size = mDatas == null ? 0 : mDatas.size();
        if (size != 0) {
            // One extra row for the title, plus one for see-more when enabled.
            count = size + 1;
            if (mShowSeeMore) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case TYPE_TITLE:
                view = getTitleView(convertView, parent);
                break;
            case TYPE_SEE_MORE:
                view = getSeeMoreView(convertView, parent);
                break;
            case TYPE_ITEM:
                // Position 0 is the title, so item rows index the data one place lower.
                view = getItemView(mDatas.get(position - 1), convertView, parent);
                int paddingSide = parent.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.page_padding_middle);
                view.setPadding(paddingSide, 0, paddingSide, 0);
                break;
            default:
                break;
        }

        if (view != null) {
            // Every row gets an opaque white background, whichever view the subclass returned.
            view.setBackgroundColor(0xFFFFFFFF);
        }

        return view;
    }

    protected abstract int getSearchTitle();

    protected abstract View getItemView(T data, View convertView, ViewGroup parent);

    protected abstract int getSeeMoreText();

    protected abstract void searchMore(String keyword);

    private View getTitleView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_content_title, parent, false);
            TextView titleText = (TextView) convertView.findViewById(R.id.search_content_title_text);
            // The title text is set only on fresh inflation because it does not change per row,
            // while the gap visibility below is reapplied on every bind since mShowTopDivider can
            // change.
            titleText.setText(getSearchTitle());
        }

        convertView.findViewById(R.id.search_content_gap)
                .setVisibility(mShowTopDivider ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private View getSeeMoreView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_see_more_layout, parent,
                    false);
            TextView seeMoreText = (TextView) convertView.findViewById(R.id.search_see_more_text);
            seeMoreText.setText(getSeeMoreText());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyword is read at click time, so a recycled see-more row uses the
                    // latest setData keyword.
                    searchMore(mKeyword);
                }
            });
        }

        return convertView;
    }

}
