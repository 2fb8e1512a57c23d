/*
 * Hosts the discover tab, a tab page holding the recommended, latest and followed sub-pages, with
 * the recommended one selected at start. The top bar gets a publish button and a search button.
 * Publishing opens an upload dialog; after a successful upload the page switches to the latest
 * list and reloads it. Search opens the aerial combo search screen. Scrolling in the recommended
 * and latest lists pops up a trade entry window, which is dismissed when the page goes to the
 * background or is detached. Foregrounding and sub-page switches are logged as analytics events.
 */
package com.evmero.ihp.shell.discover;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.shell.common.TabPage;
import com.evmero.ihp.shell.common.search.aerial.AerialComboSearchActivity;
import com.evmero.ihp.shell.discover.follow.DiscoverFollowPage;
import com.evmero.ihp.shell.discover.trade.TradeEntryWindow;
import com.evmero.ihp.shell.discover.upload.UploadTypeDialog;
import com.umeng.analytics.MobclickAgent;

public class DiscoverPage extends TabPage implements AbsListView.OnScrollListener {

    public static final String PAGE_TAG = "discover";
    
    private DiscoverListPage mLatestPage;
    private DiscoverListPage mHotPage;
    private DiscoverFollowPage mFollowPage;
    private TradeEntryWindow mTradeEntryWindow;
    
    public DiscoverPage(Context context) {
        super(context);
        
        init();
    }

    private void init() {
        mLatestPage = new LatestPage(getContext());
        mHotPage = new RecommendPage(getContext());
        mFollowPage = new DiscoverFollowPage(getContext());
        
        // Sub-pages are added in the order hot, latest, follow. mHotPage is a RecommendPage.
        addPage(mHotPage);
        addPage(mLatestPage);
        addPage(mFollowPage);
        
        switchToPage(mHotPage);
        
        ImageView uploadBtn = getTopRightBtn();
        uploadBtn.setImageResource(R.drawable.release_icon);
        uploadBtn.setVisibility(View.VISIBLE);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        ImageView searchBtn = getTopLeftBtn();
        searchBtn.setImageResource(R.drawable.search_icon);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        
        mTradeEntryWindow = new TradeEntryWindow(getContext());
        // Only the two list pages report scrolling here, so the follow page never brings up the
        // trade window.
        mLatestPage.addScrollListener(this);
        mHotPage.addScrollListener(this);
    }

    private void upload() {
        MobclickAgent.onEvent(getContext(), "click_publish");
        // The context is cast to BaseActivity, so this page must be created with one, or the cast
        // throws ClassCastException.
        UploadTypeDialog uploadTypeDialog = new UploadTypeDialog((BaseActivity) getContext());
        uploadTypeDialog.setUploadSuccessRunnable(new Runnable() {
            @Override
            public void run() {
                // Switching first makes newly published content visible in the latest list, whose
                // reload then fetches page 0.
                switchToPage(mLatestPage);
                mLatestPage.reload();
            }
        });
        uploadTypeDialog.show();
    }
    
    private void search() {
        getContext().startActivity(new Intent(getContext(), AerialComboSearchActivity.class));
    }

    @Override
    public void onForeground() {
        super.onForeground();
        MobclickAgent.onEvent(getContext(), "click_home");
    }

    @Override
    public void onBackground() {
        super.onBackground();
        // The popup is dismissed here and on detach so it does not stay up over a tab that is no
        // longer shown.
        mTradeEntryWindow.dismiss();
    }

    @Override
    protected void onDettached() {
        super.onDettached();
        mTradeEntryWindow.dismiss();
    }

    @Override
    protected void onCurPageChanged(BasePage oldPage, BasePage newPage) {
        super.onCurPageChanged(oldPage, newPage);

        // A null old or new page means no switch between two sub-pages, so no tab event is logged.
        // Switching to the follow page logs nothing either.
        if (oldPage == null || newPage == null) {
            return;
        }
        if (newPage == mHotPage) {
            MobclickAgent.onEvent(getContext(), "click_hot_tab");
        } else if (newPage == mLatestPage) {
            MobclickAgent.onEvent(getContext(), "click_new_tab");
        }
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.tab_aeria;
    }

    @Override
    public int getImageIconId() {
        return R.drawable.home_discover_selector;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isForeground()) {
            // The window appears when the user starts dragging a list while this tab is in the
            // foreground. With bottomHeight at 100 px, it sits 50 px from the right and 150 px
            // from the bottom, because division binds before addition. That places it 50 px above
            // a bar of that height.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                int bottomHeight = getContext().getResources().getDimensionPixelSize(
                        R.dimen.home_bottom_bar_height);
                mTradeEntryWindow.showAtLocation(getContentView(), Gravity.BOTTOM
                        | Gravity.RIGHT, bottomHeight / 2, bottomHeight / 2
                        + bottomHeight);
            }
        }
    }

    /**
     * Only scroll-state changes matter here, so per-scroll positions are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }
}
