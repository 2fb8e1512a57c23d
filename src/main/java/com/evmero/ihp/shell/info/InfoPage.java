/*
 * The info screen: a view pager holding three child pages (experience, news and evaluation) with a
 * row of tab indicators above it. Each page that is added gets an inflated TextView indicator,
 * linked to that page through setPageIndicatorBtn, so the indicators appear in the order the pages
 * are added. The experience page is shown first. Coming to the foreground and switching between
 * child pages send Umeng analytics events through MobclickAgent.
 */
package com.evmero.ihp.shell.info;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.framework.shell.ViewWrapper;
import com.evmero.ihp.shell.common.ViewPagerPage;
import com.evmero.ihp.shell.info.evaluation.EvaluationPage;
import com.evmero.ihp.shell.info.experience.ExperiencePage;
import com.evmero.ihp.shell.info.news.NewsPage;
import com.umeng.analytics.MobclickAgent;

/**
 * 资讯页
 * 
 */
public class InfoPage extends ViewPagerPage {

    public final static String PAGE_TAG = "info";

    private BasePage mExperiencePage;
    private BasePage mNewsPage;
    private BasePage mEvaluationPage;

    private LinearLayout mIndicatorLayout;

    public InfoPage(Context context) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.info_page);

        mIndicatorLayout = (LinearLayout) findViewById(R.id.info_indicator_layout);
        setViewPager((ViewPager) findViewById(R.id.info_pager));

        mExperiencePage = new ExperiencePage(getContext());
        mNewsPage = new NewsPage(getContext());
        mEvaluationPage = new EvaluationPage(getContext());

        addPage(mExperiencePage);
        addPage(mNewsPage);
        addPage(mEvaluationPage);
        switchToPage(mExperiencePage);
    }

    @Override
    protected void onPageAdded(BasePage page) {
        super.onPageAdded(page);
        // add indicator
        TextView indicator = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_pager_indicator, null);
        indicator.setText(page.getTitleId());
        setPageIndicatorBtn(new ViewWrapper(indicator), page);
        // A width of 0 with a weight of 1 gives every indicator an equal share of the row's width,
        // however many pages there are.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        mIndicatorLayout.addView(indicator, layoutParam);
    }

    @Override
    protected void onPageRemoved(BasePage page) {
        super.onPageRemoved(page);
        // remove indicator
        mIndicatorLayout.removeViewAt(getPageIndex(page));
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // This is logged on every foreground, not just the first.
        MobclickAgent.onEvent(getContext(), "click_academy");
    }

    @Override
    protected void onCurPageChanged(BasePage oldPage, BasePage newPage) {
        super.onCurPageChanged(oldPage, newPage);
        // Events are sent only when there is both a previous page and a new one, so a change with
        // no earlier page is not logged.
        if (oldPage != null && newPage != null) {
            if (newPage == mNewsPage) {
                MobclickAgent.onEvent(getContext(), "click_news_tab");
            } else if (newPage == mExperiencePage) {
                MobclickAgent.onEvent(getContext(), "click_experience_tab");
            } else if (newPage == mEvaluationPage) {
                MobclickAgent.onEvent(getContext(), "click_evaluate_tab");
            }
        }
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.tab_info;
    }

    @Override
    public int getImageIconId() {
        return R.drawable.home_info_selector;
    }

}
