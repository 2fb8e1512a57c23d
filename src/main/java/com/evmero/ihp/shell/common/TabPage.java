/*
 * Abstract tab screen: a row of tab buttons above a ViewPager, plus an underline that follows
 * swipes. Each added child page gets a TabBtnWrapper button appended to the row, and the pager
 * setup inherited from ViewPagerPage keeps the pager and the current page in step.
 */
package com.evmero.ihp.shell.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmero.ihp.R;
import com.evmero.ihp.framework.shell.BasePage;

public abstract class TabPage extends ViewPagerPage {
    private ViewGroup mIndicatorContainer;
    private View mUnderLine;

    public TabPage(Context context) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.tab_page_layout);
        mIndicatorContainer = (ViewGroup) findViewById(R.id.tab_btn_container);
        mUnderLine = findViewById(R.id.tab_underline);
        // Called from init so the pager and its adapter exist once the constructor returns, before
        // subclasses add pages.
        setViewPager((ViewPager) findViewById(R.id.tab_view_pager));
    }

    protected ImageView getTopRightBtn() {
        return (ImageView) findViewById(R.id.top_right_btn);
    }

    protected ImageView getTopLeftBtn() {
        return (ImageView) findViewById(R.id.top_left_btn);
    }

    @Override
    protected void onPageAdded(BasePage page) {
        super.onPageAdded(page);

        View tabBtn = LayoutInflater.from(getContext()).inflate(R.layout.tab_btn_layout, mIndicatorContainer, false);
        mIndicatorContainer.addView(tabBtn);
        setPageIndicatorBtn(new TabBtnWrapper(tabBtn), page);
    }

    @Override
    protected void onPageRemoved(BasePage page) {
        super.onPageRemoved(page);

        mIndicatorContainer.removeViewAt(getPageIndex(page));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // The underline moves by its own width per page: width 120 px, position 1 and offset 0.5
        // give a shift of 180 px.
        mUnderLine.setTranslationX(mUnderLine.getWidth() * (position + positionOffset));
    }
}
