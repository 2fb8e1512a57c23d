/*
 * Dropdown popup listing past searches under a fixed header row. show() takes the history list,
 * refreshes the adapter and anchors the popup below the given view, but only when the list has
 * entries. Tapping an entry passes its text to the registered SearchHandler and dismisses the
 * window; the header row ignores taps.
 */
package com.evmero.ihp.shell.common.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmero.ihp.R;

import java.util.List;

public class SearchHistoryWindow extends PopupWindow {

    public static interface SearchHandler {
        void search(String text);
    }

    private Context mContext;
    private ListView mListView;
    private SearchAdapter mSearchAdapter;
    private List<String> mSearchHistory;
    private SearchHandler mSearchHandler;

    public SearchHistoryWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Lets the popup coexist with the soft keyboard while the edit box keeps input.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        mContext = context;
        mListView = new ListView(context);
        mSearchAdapter = new SearchAdapter();
        mListView.setAdapter(mSearchAdapter);
        setContentView(mListView);
    }

    public void show(View anchor, List<String> searchHistory) {
        // An empty history shows nothing and leaves the previous list and visibility as they were.
        if (searchHistory.size() > 0) {
            mSearchHistory = searchHistory;
            mSearchAdapter.notifyDataSetChanged();
            showAsDropDown(anchor);
        }
    }

    public void setSearchHandler(SearchHandler handler) {
        mSearchHandler = handler;
    }

    private class SearchAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // One extra row for the header at position 0.
            return mSearchHistory == null ? 0 : mSearchHistory
                    .size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getString(position);
        }

        private String getString(int position) {
            return position == 0 ? mContext.getResources().getString(R.string.search_history) : mSearchHistory
                    .get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, parent, false);
                // The click listener is attached once per inflated row; the position tag set on
                // every bind tells onClick which entry was tapped.
                convertView.setOnClickListener(this);
            }

            TextView searchText = (TextView) convertView.findViewById(R.id.search_item_text);
            searchText.setText(getString(position));

            convertView.setTag(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int posititon = (Integer) v.getTag();
            // Header taps are ignored; without a handler a tap does nothing and the popup stays
            // open.
            if (posititon != 0) {
                if (mSearchHandler != null) {
                    mSearchHandler.search(mSearchHistory.get(posititon - 1));
                    dismiss();
                }
            }
        }

    }

}
