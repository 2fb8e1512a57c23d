/*
 * A top-level tab page that holds a ViewPager of thread list pages: all, essence and follow, plus
 * trade when the config enables it. Each page added gets a text indicator in a row, through
 * onPageAdded, and the indicator at the page's index is removed through onPageRemoved, so the row
 * stays in line with the pages. There are also buttons for search and for publishing. Publishing
 * needs a login token and, after a successful result, reloads the "all" page from the first page.
 */
package com.evmero.ihp.shell.dynamic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.framework.shell.ViewWrapper;
import com.evmero.ihp.shell.common.ViewPagerPage;
import com.evmero.ihp.shell.common.search.dynamic.DynamicComboSearchActivity;
import com.evmero.ihp.shell.dynamic.all.DynamicAllPage;
import com.evmero.ihp.shell.dynamic.essence.DynamicEssencePage;
import com.evmero.ihp.shell.dynamic.follow.DynamicFollowPage;
import com.evmero.ihp.shell.dynamic.release.ReleaseDynamicActivity;
import com.evmero.ihp.shell.dynamic.trade.DynamicTradePage;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class DynamicPage extends ViewPagerPage {
    /**
     * Returned by getTag to identify this page.
     */
    public static final String PAGE_TAG = "dynamic";

    private View mReleaseBtn;
    private View mSearchBtn;
    private LinearLayout mIndicatorLayout;

    /**
     * Kept so init can switch to it first and so release can reload it after a post.
     */
    private DynamicListPage mDynamicAllPage;

    public DynamicPage(Context context) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.dynamic_page);
        // The pager is set before any addPage call below, which adds to it.
        setViewPager((ViewPager) findViewById(R.id.dynamic_pager));

        mReleaseBtn = findViewById(R.id.release_btn);
        mReleaseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                release();
            }
        });

        mSearchBtn = findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });

        mIndicatorLayout = (LinearLayout) findViewById(R.id.dynamic_indicator_layout);

        // Pages appear in the order they are added, so there are three or four indicators
        // depending on the config flag.
        mDynamicAllPage = new DynamicAllPage(getContext());
        addPage(mDynamicAllPage);
        addPage(new DynamicEssencePage(getContext()));
        addPage(new DynamicFollowPage(getContext()));
        if(IhpApp.getInstance().getDataManager().getConfigData().getData().isSecondHandVisible()) {
            addPage(new DynamicTradePage(getContext()));
        }

        switchToPage(mDynamicAllPage);
    }

    @Override
    protected void onPageAdded(BasePage page) {
        super.onPageAdded(page);

        // The indicator is inflated with no parent; its layout params are supplied when it is
        // added to the row below.
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.view_pager_indicator, null);
        textView.setText(page.getTitleId());
        setPageIndicatorBtn(new ViewWrapper(textView), page);

        // Width 0, height MATCH_PARENT, weight 1, so indicators share the row equally. With
        // four pages each takes a quarter.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mIndicatorLayout.addView(textView, param);
    }

    @Override
    protected void onPageRemoved(BasePage page) {
        super.onPageRemoved(page);

        // Indicators were added in page order, so the page's index is also the position of its
        // indicator.
        mIndicatorLayout.removeViewAt(getPageIndex(page));
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // Logs an analytics event every time this page comes to the foreground.
        MobclickAgent.onEvent(getContext(), "click_topic");
    }

    private void search() {
        MobclickAgent.onEvent(getContext(), "click_search");
        Intent intent = new Intent(getContext(), DynamicComboSearchActivity.class);
        getContext().startActivity(intent);
    }

    private void release() {
        MobclickAgent.onEvent(getContext(), "click_publish_on_topic");
        // Uses the same token check as the follow action; without a token, the login screen opens.
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
                .hasToken()) {
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            // The context must be a BaseActivity to use this result-handler form of
            // startActivityForResult.
            BaseActivity activity = (BaseActivity) getContext();
            activity.startActivityForResult(new Intent(getContext(), ReleaseDynamicActivity.class),
                    new BaseActivity.ActivityResultHandler() {

                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // Only RESULT_OK triggers a fresh load (isLoadMore false); any other
                            // result leaves the list as it is.
                            if (resultCode == ReleaseDynamicActivity.RESULT_OK) {
                                mDynamicAllPage.loadData(false);
                            }
                        }
                    });
        }
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.tab_dynamic;
    }

    @Override
    public int getImageIconId() {
        return R.drawable.home_dynamic_selector;
    }
}
