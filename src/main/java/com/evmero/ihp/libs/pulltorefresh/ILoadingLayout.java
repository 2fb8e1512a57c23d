package com.evmero.ihp.libs.pulltorefresh;

import android.view.View;

/**
 * 下拉刷新/加载更多布局
 * 可自定义此接口，以实现自己的头布局
 */
public interface ILoadingLayout {

    /**
     * Set the size of the loading layout content, based on the pull
     * orientation.
     */
    public void setContentSize(int size);

    /**
     * Get the size of the loading content, based on the pull orientation.
     */
    public int getContentSize();

    /**
     * Helper method which just sets Visibility of the Views which we wish to
     * hide based on Scrolling State
     */
    public void hideAllViews();

    /**
     * Helper method which just sets Visibility of the Views which we wish to
     * show during different Scrolling States
     */
    public void showInvisibleViews();

    /**
     * 显示下拉
     */
    public void onPull(float scaleOfLayout);
    /**
     * 显示刷新
     */
    public void refreshing();

    /**
     * 释放刷新
     */
    public void releaseToRefresh();

    /**
     * This method is called when the scrolling has been stopped, so that we can
     * reset any values.
     */
    public void reset();

    /**
     * Switches the layout to its pull prompt; the default layout only changes the header text.
     */
    public void pullToRefresh();

    /**
     * Returns the view the container adds; a layout that is itself a view returns this.
     */
    public View getView();
}
