/*
 * Abstract page group whose child pages are shown through a ViewPager. setViewPager builds an
 * adapter that reads the live page list, so pages added before or after it are counted; adds and
 * removes after that point refresh the adapter. Selection runs both ways: a swipe calls
 * switchToPage with the new position, and a change of current page in code moves the pager with a
 * smooth scroll.
 */
package com.evmero.ihp.shell.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.framework.shell.PageGroup;

public abstract class ViewPagerPage extends PageGroup implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    public ViewPagerPage(Context context) {
        super(context);
    }

    @Override
    protected void onPageAdded(BasePage page) {
        super.onPageAdded(page);

        // The adapter is null until setViewPager runs, so adds before then skip the refresh.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPageRemoved(BasePage page) {
        super.onPageRemoved(page);

        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    protected void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);

        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return getPages().size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the content view itself as the key object, so identity
                // is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getPages().get(position).getContentView();
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the page's content view returned by instantiateItem.
                container.removeView((View) object);
            }
        };

        mViewPager.setAdapter(mPagerAdapter);

        // A page made current before the pager existed is shown straight away, without animation.
        if (getCurrentPage() != null) {
            mViewPager.setCurrentItem(getPageIndex(getCurrentPage()));
        }
    }

    @Override
    protected void onCurPageChanged(BasePage oldPage, BasePage newPage) {
        super.onCurPageChanged(oldPage, newPage);
        if (newPage != null && mViewPager != null) {
            mViewPager.setCurrentItem(getPageIndex(newPage), true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipe selection is forwarded by index to the group's page switch.
        switchToPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
