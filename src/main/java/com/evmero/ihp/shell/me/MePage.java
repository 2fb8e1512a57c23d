/*
 * Hosts the "me" tab, showing either the anonymous user page or the signed-in user page depending
 * on whether the user data holds a token. Each child page is created lazily, added once, and
 * stacked in a FrameLayout, and switching hides the old page's view and shows the new one. While
 * attached, a user state listener re-picks the page on login changes and pauses video uploads on
 * logout. Attaching also starts a version check task.
 */
package com.evmero.ihp.shell.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.data.me.UserStateListener;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.framework.shell.PageGroup;
import com.evmero.ihp.framework.shell.ViewWrapper;
import com.evmero.ihp.shell.common.user.settings.MyUserPage;
import com.evmero.ihp.shell.discover.upload.localvideo.VideoUploadEngine;
import com.evmero.ihp.shell.me.login.AnonymosUserPage;
import com.evmero.ihp.upgrade.GetVersionTask;
import com.umeng.analytics.MobclickAgent;

public class MePage extends PageGroup {
    public static final String PAGE_TAG = "me";

    private AnonymosUserPage mAnonymosUserPage;
    private MyUserPage mUserPage;

    private UserStateListener mUserStateListener;

    public MePage(Context context) {
        super(context);
        // A FrameLayout lets the child page views overlap, so visibility alone decides which one
        // is seen.
        setContentView(new FrameLayout(context));
    }

    private UserData getUserData() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
    }

    /**
     * The choice rests only on token presence, checked again on every call.
     */
    private void showPageByToken() {
        if (!getUserData().hasToken()) {
            showLoginPage();
        } else {
            showUserPage();
        }
    }

    @Override
    public void onForeground() {
        super.onForeground();
        showPageByToken();
        // Logs an analytics event each time the tab comes to the foreground.
        MobclickAgent.onEvent(getContext(), "click_me");
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // The listener is built once and reused, so onDettached removes the same instance that
        // onAttached added, and a later attach registers it again.
        if (mUserStateListener == null) {
            mUserStateListener = new UserStateListener() {
                @Override
                public void onUserInfoChange(UserData userData) {
                }

                @Override
                public void onLoginStateChange(boolean hasLogin) {
                    // Posted to the content view so the page switch runs later on the UI thread,
                    // whatever thread delivered this callback.
                    getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            showPageByToken();
                        }
                    });
                    // On logout, all video upload requests are paused.
                    if (!hasLogin) {
                        VideoUploadEngine.getInstance().pauseAllRequests();
                    }
                }
            };
        }
        getUserData().addUserStateListener(mUserStateListener);
        showPageByToken();
        // A version check starts on every attach.
        new GetVersionTask().execute();
    }

    @Override
    protected void onDettached() {
        super.onDettached();
        if (mUserStateListener != null) {
            getUserData().removeUserStateListener(mUserStateListener);
        }
    }

    private void showLoginPage() {
        // Created and added on first use only; later calls just switch to it.
        if (mAnonymosUserPage == null) {
            mAnonymosUserPage = new AnonymosUserPage(getContext());
            addPage(mAnonymosUserPage);
        }
        switchToPage(mAnonymosUserPage);
    }

    private void showUserPage() {
        if (mUserPage == null) {
            mUserPage = new MyUserPage(getContext());
            // The indicator ignores selection and forwards message counts to this page's own
            // indicator when one is set, so the tab shows the user page's count.
            mUserPage.setIndicator(new ViewWrapper(null) {
                @Override
                public void setSelected(boolean selected) {
                }

                @Override
                public void setMessagesCount(int messagesCount) {
                    if (MePage.this.getIndicator() != null) {
                        MePage.this.getIndicator().setMessagesCount(messagesCount);
                    }
                }
            });
            addPage(mUserPage);
        }
        switchToPage(mUserPage);
    }

    @Override
    protected void onPageAdded(BasePage page) {
        // Each added page's view joins the frame; it stays hidden until onCurPageChanged makes it
        // visible.
        super.onPageAdded(page);
        ((ViewGroup) getContentView()).addView(page.getContentView());
    }

    @Override
    protected void onPageRemoved(BasePage page) {
        super.onPageRemoved(page);
        ((ViewGroup) getContentView()).removeView(page.getContentView());
    }

    @Override
    protected void onCurPageChanged(BasePage oldPage, BasePage newPage) {
        super.onCurPageChanged(oldPage, newPage);
        // oldPage is null on the first switch, so only the new page's view is touched.
        if (oldPage != null) {
            oldPage.getContentView().setVisibility(View.GONE);
        }
        newPage.getContentView().setVisibility(View.VISIBLE);
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.tab_me;
    }

    @Override
    public int getImageIconId() {
        return R.drawable.home_me_selector;
    }
}
