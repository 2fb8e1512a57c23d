/*
 * Shows one info item's detail page in a web view, with like and share actions and a title bar.
 * The item and title are handed over through static pending fields: callers set them with
 * setPendingInfoItem before starting the activity, and onCreate takes and clears them, finishing
 * at once if no item was set. init builds the views and listeners, then show loads the detail URL
 * and sets the like state. A like tap updates the icon and count at once, then runs an
 * InfoLikeTask whose callbacks reset both from the item. finish also destroys the web view.
 */
package com.evmero.ihp.shell.info.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.common.customview.web.CustomWebView;
import com.evmero.ihp.common.customview.web.CustomWebViewClient;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.model.info.InfoItem;
import com.evmero.ihp.shell.common.share.ShareService;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

public class InfoDetailActivity extends BaseActivity {
    private static final String TAG = InfoDetailActivity.class.getName();

    /**
     * Handoff slot read and cleared by onCreate, so each value set here serves one launch only; a
     * second call before launch replaces the first.
     */
    private static InfoItem sPendingInfoItem;
    private static String sPendingTitle;

    private InfoItem mInfoItem;
    private String mTitle;

    private CustomWebView mWebView;
    /**
     * Count currently on screen, kept so toggleLike can add or subtract one from what the user
     * sees.
     */
    private int mLikeCount;
    private View mLikeIcon;
    private TextView mTitleText;

    public static void setPendingInfoItem(InfoItem info, String title) {
        sPendingInfoItem = info;
        sPendingTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each pending field is cleared right after it is read, so a later launch without a new
        // setPendingInfoItem gets null and finishes instead of showing a stale item.
        mInfoItem = sPendingInfoItem;
        sPendingInfoItem = null;
        mTitle = sPendingTitle;
        sPendingTitle = null;
        if (mInfoItem == null) {
            IhpLog.e(TAG, "info item can't be null!");
            finish();
            return;
        }

        // init must run first, because show uses the title text, web view and like icon that init
        // looks up.
        init();
        show(mInfoItem, mTitle);
    }

    private void init() {
        setContentView(R.layout.info_detail_layout);
        mWebView = (CustomWebView) findViewById(R.id.info_detail_webview);
        // Progress is shown on every page start and dismissed on every page finish, so each
        // navigation inside the web view shows it too.
        CustomWebViewClient client = new CustomWebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                dismissProgress();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                showProgress(true);
            }
        };
        mWebView.setWebViewClient(client);

        initTitlebar();
        initActionbar();
    }

    private void initTitlebar() {
        findViewById(R.id.title_bar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InfoDetailActivity.this.finish();
                    }
                });
        // The title text is changed only in show, and only for a non-null title; otherwise the
        // layout's own text stays.
        mTitleText = (TextView) findViewById(R.id.title_bar_text);
    }

    private void initActionbar() {
        findViewById(R.id.info_detail_share_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShareService.shareInfo(InfoDetailActivity.this, mInfoItem);
                    }
                });

        findViewById(R.id.info_detail_like_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleLike();
                    }
                });
        mLikeIcon = findViewById(R.id.info_detail_like_icon);
    }

    private void show(InfoItem info, String title) {
        mInfoItem = info;
        if (title != null) {
            mTitleText.setText(title);
        }
        // The user's token is registered as the "token" parameter before loadUrl is called, so it
        // is in place for the detail page load.
        mWebView.addUrlParameter("token", IhpApp.getInstance().getDataManager()
                .getUserDataManager().getUserData().getToken());
        mWebView.loadUrl(info.getDetailUrl());
        mLikeIcon.setSelected(info.isLiked());
        // Also records the count in mLikeCount for the next toggle.
        setLikeCountText(info.getLikeCount());
    }

    private void destoryWebView() {
        // the web view is never created when the activity finishes from onCreate
        if (mWebView == null) {
            return;
        }
        // Teardown order: pause, stop loading, destroy, then detach the view from its parent.
        mWebView.onPause();
        mWebView.stopLoading();
        mWebView.destroy();
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
    }

    private void toggleLike() {
        UserData userData = IhpApp.getInstance().getDataManager().getUserDataManager()
                .getUserData();
        // Without a token no request is made; the login screen opens and the icon and count stay
        // as they were.
        if (!userData.hasToken()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Example: icon unselected and count 5 becomes selected with 6 shown; tapping again on
            // a selected icon showing 6 gives 5.
            boolean setLikeTo = !mLikeIcon.isSelected(); // whether to set like
            mLikeIcon.setSelected(setLikeTo); // set immediately, corrected when
                                              // the task finishes
            setLikeCountText(setLikeTo ? mLikeCount + 1 : mLikeCount - 1);
            mLikeIcon.startAnimation(AnimationUtils
                    .loadAnimation(this, R.anim.icon_scale));

            // The task picks like or unlike from mInfoItem.isLiked(), not from the icon. Every
            // callback below resets the icon and count from the item, which the task updates on
            // success, so a failed request undoes the change made above.
            new InfoLikeTask(mInfoItem) {

                @Override
                public void onLikeSuccess() {
                    mLikeIcon.setSelected(mInfoItem.isLiked());
                    setLikeCountText(mInfoItem.getLikeCount());
                    MobclickAgent
                            .onEvent(InfoDetailActivity.this, "click_like_on_information",
                                    StatisticsHelper.createResultMap(true));
                }

                @Override
                public void onLikeFailed() {
                    // On failure the task may have set the item's liked flag (already-liked code)
                    // without changing its count, so the icon can change while the count returns
                    // to the item's value.
                    mLikeIcon.setSelected(mInfoItem.isLiked());
                    setLikeCountText(mInfoItem.getLikeCount());
                    MobclickAgent
                            .onEvent(InfoDetailActivity.this, "click_like_on_information",
                                    StatisticsHelper.createResultMap(false));
                }

                @Override
                protected void onLoginRequired() {
                    // Login required by the server: the change made above is reverted and the
                    // login screen opens.
                    mLikeIcon.setSelected(mInfoItem.isLiked());
                    setLikeCountText(mInfoItem.getLikeCount());
                    startActivity(new Intent(InfoDetailActivity.this, LoginActivity.class));
                }

            }.execute();
        }
    }

    /**
     * Stores the count, then renders it; zero or a negative value shows empty text, so 0 displays
     * nothing and 3 displays "3".
     */
    private void setLikeCountText(int likeCount) {
        mLikeCount = likeCount;
        TextView textView = (TextView) findViewById(R.id.info_detial_like_text);
        if (likeCount > 0) {
            textView.setText(String.valueOf(likeCount));
        } else {
            textView.setText("");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The web view is torn down right after finish starts, rather than waiting for later
        // lifecycle callbacks.
        destoryWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the web view paused in onStop and gives it focus.
        mWebView.onResume();
        mWebView.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception from pausing the web view is logged rather than propagated out of onStop.
        try {
            mWebView.onPause();
        } catch (Exception e) {
            IhpLog.e(TAG, null, e);
        }
    }
}
