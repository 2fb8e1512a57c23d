/*
 * Drives IhpPullToRefreshListView inside a bare Activity, with the framework's Application in
 * place of the app's own. A LoadInterface counts reload calls, and the test checks that a delayed
 * refresh and a pull each reload once. It also checks that the load-more footer's content follows
 * setLoadingMoreVisible, whatever the footer's state.
 */
package com.evmero.ihp.common.customview.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.evmero.ihp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(IhpTestRunner.class)
@Config(application = Application.class)
public class IhpPullToRefreshListViewTest {
    /**
     * Counter written by the listener; JUnit creates a new test instance for each test, so it
     * starts at zero.
     */
    private int mReloads;

    @Test
    public void refreshingCallsReloadAndFooterFollowsVisibility() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IhpPullToRefreshListView list = new IhpPullToRefreshListView(activity);
        activity.setContentView(list);
        list.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
            public void loadMore() {
            }

            public void reload() {
                mReloads++;
            }

            // Reporting more data makes the footer switch to its loading state during the refresh.
            public boolean hasMoreData() {
                return true;
            }
        });

        // The refresh does not happen during this call; one second of main-looper time lets it run
        // and call reload.
        list.setRefreshingDelay();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, mReloads);
        assertEquals(LoadMoreLayout.STATE_LOADING, list.getLoadMoreFooter().getState());
        // Ends the refresh, so the pull below starts from an idle list.
        list.onLoadComplete(true, false);
        assertFalse(list.isRefreshing());

        // A pull past the header's content size refreshes again on release.
        Jobs.pull(list);
        // The count rising from 1 to 2 shows that the pull triggered exactly one more reload.
        assertEquals(2, mReloads);
        list.onLoadComplete(true, false);

        View content = list.getLoadMoreFooter().findViewById(R.id.loading_more_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        list.setLoadingMoreVisible(false);
        assertEquals(View.GONE, content.getVisibility());
        // Changing the footer's state while loading-more is hidden does not show the content
        // again; only setLoadingMoreVisible(true) does that.
        list.getLoadMoreFooter().setState(LoadMoreLayout.STATE_LOADING);
        assertEquals(View.GONE, content.getVisibility());
        list.setLoadingMoreVisible(true);
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
