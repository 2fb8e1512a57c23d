/*
 * Abstract search screen built from a keyword box, a history popup and a result list whose rows
 * come from a tip adapter followed by a subclass content adapter. Pressing search or done, picking
 * a history entry, or arriving with a keyword all end in search(), which stores the keyword, hides
 * the keyboard, records it in history and hands the request to the subclass's doSearch. The
 * subclass reports progress through mSearchResultReceiver, whose callbacks update mIsSearching,
 * the progress dialog and the list's load state, then refresh the combined adapter. Loading more
 * from the list reuses the stored keyword with searchMore set.
 */
package com.evmero.ihp.shell.common.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.common.util.SoftKeyboardUtil;
import com.evmero.ihp.data.dynamic.SearchHistoryData;
import com.evmero.ihp.libs.pulltorefresh.PullToRefreshBase;

public abstract class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Callbacks a subclass invokes around each doSearch request; searchMore is false for a first
     * page and true when the list asked for the next page.
     */
    public interface SearchResultReceiver {
        void onSearchBegin(boolean searchMore);

        void onSearchSuccess(boolean searchMore);

        void onSearchFailed(boolean searchMore);
    }

    /**
     * 搜索结果为空时，在列表顶部显示一条提示文字
     */
    private class SearchTipAdapter extends BaseAdapter {

        /**
         * Every tip row is disabled, so the tip text cannot be selected or clicked.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            // One tip row appears only when results are empty and either a search was made or
            // history is empty. For example, on first open with three history entries and no
            // keyword, the count is 0 and the list stays blank. The count is called whenever the
            // list refreshes, so it also switches the loading-more footer off for empty results
            // and back on otherwise.
            int count = 0;
            if (isSearchResultEmpty()) {
                mResultsList.setLoadingMoreVisible(false);
                if (mKeyword != null
                        || getSearchHistoryData().getSearchHistory().size() <= 0) {
                    count = 1;
                }
            } else {
                mResultsList.setLoadingMoreVisible(true);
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
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_empty_tip, parent, false);
            }

            TextView emptyTipText = (TextView) convertView;
            // A running search shows the searching text; otherwise an empty history shows the
            // not-yet-searched text; otherwise the subclass's empty-result text is shown.
            emptyTipText.setText(mIsSearching ? R.string.searching
                    : getSearchHistoryData()
                            .getSearchHistory().size() == 0 ? R.string.search_not_yet
                            : getEmptyTipText());

            return convertView;
        }

    }

    private View mSearchHeaderLayout;
    private EditText mSearchEdit;
    private View mSearchClearBtn;
    private View mBackBtn;
    private View mCancelBtn;
    private IhpPullToRefreshListView mResultsList;
    private SearchHistoryWindow mSearchHistoryWindow;

    /**
     * Last value passed to search(), even null or empty; the tip adapter and the load-more
     * callbacks read it.
     */
    private String mKeyword;
    /**
     * Holds the tip adapter first and the content adapter second; each receiver callback notifies
     * it so the tip row is recomputed.
     */
    private CombineAdapter mSearchResultsAdapter;
    private boolean mIsSearching;

    private SearchResultReceiver mSearchResultReceiver = new SearchResultReceiver() {

        @Override
        public void onSearchBegin(boolean searchMore) {
            // Only a first-page search sets the searching flag, shows progress and refreshes at
            // once; a load-more keeps the current rows and relies on the list's footer.
            if (!searchMore) {
                mIsSearching = true;
                showProgress(false);

                mSearchResultsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSearchSuccess(boolean searchMore) {
            mIsSearching = false;
            dismissProgress();

            // Tells the list whether the load succeeded and whether it was a load-more, then
            // redraws with the new results.
            mResultsList.onLoadComplete(true, searchMore);
            mSearchResultsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSearchFailed(boolean searchMore) {
            dismissProgress();

            mIsSearching = false;
            mResultsList.onLoadComplete(false, searchMore);
            mSearchResultsAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init() must run first because it inflates mSearchEdit and the list used below.
        init();

        // A keyword passed in EXTRA_TEXT (as UserSearchAdapter.searchMore does) fills the box with
        // the cursor at the end and starts a first-page search straight away.
        String keyword = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (keyword != null) {
            mSearchEdit.setText(keyword);
            mSearchEdit.setSelection(mSearchEdit.length());

            search(keyword, false);
        }
    }

    private void init() {
        mSearchHistoryWindow = new SearchHistoryWindow(this);
        // Picking a history entry behaves like typing it: the box is filled and a first-page
        // search runs.
        mSearchHistoryWindow.setSearchHandler(new SearchHistoryWindow.SearchHandler() {
            @Override
            public void search(String text) {
                mSearchEdit.setText(text);
                mSearchEdit.setSelection(mSearchEdit.length());
                SearchActivity.this.search(text, false);
            }
        });

        setContentView(R.layout.search_layout);

        mSearchHeaderLayout = findViewById(R.id.search_header);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mSearchClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search and done actions are consumed even when the box is empty, but only
                // non-empty text starts a search; other actions fall through to default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId || EditorInfo.IME_ACTION_DONE == actionId) {
                    if (mSearchEdit.getText().length() > 0) {
                        search(mSearchEdit.getText().toString(), false);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the box opens the history popup under the header; search() moves focus
                // to the list, which closes it.
                if (hasFocus) {
                    mSearchHistoryWindow.show(mSearchHeaderLayout,
                            getSearchHistoryData().getSearchHistory());
                } else {
                    mSearchHistoryWindow.dismiss();
                }
            }
        });

        mSearchClearBtn = findViewById(R.id.search_clear);
        mSearchClearBtn.setOnClickListener(this);

        mBackBtn = findViewById(R.id.search_back);
        mBackBtn.setVisibility(isBackEnabled() ? View.VISIBLE : View.GONE);
        mBackBtn.setOnClickListener(this);

        mCancelBtn = findViewById(R.id.search_cancel);
        mCancelBtn.setOnClickListener(this);

        mResultsList = (IhpPullToRefreshListView) findViewById(R.id.search_list);
        // The list must accept focus so search() can pull focus off the edit box and so close the
        // history popup.
        mResultsList.setFocusable(true);
        mResultsList.setFocusableInTouchMode(true);
        // Pull-to-refresh is off; the list only pages through the load interface below, whose
        // reload does nothing.
        mResultsList.setMode(PullToRefreshBase.Mode.DISABLED);
        mResultsList.setRefreshViewsOnSizeChange(false);

        mSearchResultsAdapter = new CombineAdapter();
        mSearchResultsAdapter.combine(new SearchTipAdapter());
        mSearchResultsAdapter.combine(createSearchContentAdapter());

        mResultsList.setAdapter(mSearchResultsAdapter);

        mResultsList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
            @Override
            public boolean hasMoreData() {
                // More pages are requested only after a non-empty keyword and when the subclass
                // allows it.
                return (mKeyword != null && mKeyword.length() > 0)
                        && shouldAutoLoadMore();
            }

            @Override
            public void reload() {
                // do nothing
            }

            @Override
            public void loadMore() {
                // Next page for the stored keyword; it goes through search(), so the keyword is
                // added to history again.
                search(mKeyword, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchClearBtn) {
            clearSearch();
        } else if (v == mBackBtn) {
            finish();
        } else if (v == mCancelBtn) {
            // Result code 1 tells a caller such as UserSearchAdapter to finish itself too, so
            // cancel closes the whole chain; the zero transitions remove the exit animation.
            setResult(1);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The null check covers finish() being called before init() created the popup.
        if (mSearchHistoryWindow != null) {
            mSearchHistoryWindow.dismiss();
        }
    }

    private void search(String keyWord, boolean searchMore) {
        // The keyword is stored before validation, so a null or empty keyword also turns off
        // load-more through hasMoreData.
        mKeyword = keyWord;
        if (mKeyword == null || mKeyword.length() == 0) {
            return;
        }

        SoftKeyboardUtil.hideSoftKeyboard(mSearchEdit);
        mResultsList.requestFocus();

        getSearchHistoryData().addSearchContent(keyWord);

        doSearch(keyWord, searchMore, mSearchResultReceiver);
    }

    private void clearSearch() {
        mSearchEdit.setText("");
        mSearchEdit.requestFocus();
    }

    private SearchHistoryData getSearchHistoryData() {
        return IhpApp.getInstance().getDataManager().getSearchHistoryData();
    }

    /**
     * Back button is hidden unless a subclass overrides this; UserSearchActivity returns true.
     */
    protected boolean isBackEnabled() {
        return false;
    }

    /**
     * 在子类实现具体的搜索请求，并回调此次请求完成的信息
     */
    protected abstract void doSearch(String keyWord, boolean loadMore, SearchResultReceiver receiver);

    /**
     * 根据具体的搜索结果创建不同的显示Adapter
     */
    protected abstract BaseAdapter createSearchContentAdapter();

    /**
     * 在子类需要告知外层所列表当前显示的是什么结果
     */
    protected abstract boolean isSearchResultEmpty();

    /**
     * Together with a non-empty keyword, decides whether the list may request another page.
     */
    protected abstract boolean shouldAutoLoadMore();

    /**
     * 返回搜索为空时，列表的提示文字
     */
    protected abstract int getEmptyTipText();

}
