/*
 * Shows one discover post, either a photo or a video, above a paged comment list, and lets the
 * user like, comment, reply, share, report or delete it. The post comes either from a static
 * pending item handed over before launch or from a network load by id. loadAerial feeds
 * initDiscoverItem, which dispatches through the visitor to setPhotoItem or setVideoItem; both end
 * in setItem, and a successful load then starts loadComments. Two action bars are kept in step:
 * one is a list header, the other a fixed copy shown once the list scrolls to the header's
 * position. Each task field holds the latest request of its kind, which is aborted when replaced
 * and on finish.
 */
package com.evmero.ihp.shell.discover.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.customview.AdjustSizeLayout;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.common.customview.refresh.LoadMoreLayout;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.discover.DiscoverCommentData;
import com.evmero.ihp.image.FadeInImageDisplayer;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.model.discover.DiscoverPhoto;
import com.evmero.ihp.model.discover.DiscoverPhotoItem;
import com.evmero.ihp.model.discover.DiscoverVideoItem;
import com.evmero.ihp.model.discover.IDiscoverItemVisitor;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.shell.common.CommentEditor;
import com.evmero.ihp.shell.common.GetPageListDataTask;
import com.evmero.ihp.shell.common.action_window.ActionItem;
import com.evmero.ihp.shell.common.action_window.DropActionWindowBtn;
import com.evmero.ihp.shell.common.report.ReportDialog;
import com.evmero.ihp.shell.common.report.ReportType;
import com.evmero.ihp.shell.common.share.ShareService;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoDialog;
import com.evmero.ihp.shell.common.user.follow.UserPublishFollowView;
import com.evmero.ihp.shell.discover.DiscoverActionBar;
import com.evmero.ihp.shell.discover.DiscoverLikeTask;
import com.evmero.ihp.shell.discover.comment.CommentAdapter;
import com.evmero.ihp.shell.discover.comment.DiscoverCommentTask;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the click listener for the back button and uploader views, the action callback for
 * both action bars, and the comment editor's sender.
 */
public class DiscoverDetailActivity extends BaseActivity implements View.OnClickListener,
        DiscoverActionBar.ActionInterface, CommentEditor.ICommentSender {

    /**
     * Launch action for the plain detail view; any action other than ACTION_SHOW_COMMENTS leaves
     * mScrollToComments false.
     */
    public static final String ACTION_SHOW_DETAIL = "com.evmero.ihp.aerial_show_detail";
    /**
     * With this action, the first successful comment load scrolls the list so the header action
     * bar reaches the top.
     */
    public static final String ACTION_SHOW_COMMENTS = "com.evmero.ihp.aerial_show_comments";
    /**
     * Intent extra with the post id; when present it wins over any pending item and the post is
     * fetched from the network.
     */
    public static final String INTENT_AERIAL_ID = "aerial_id";
    /**
     * Paging state shared with GetPageListDataTask; its hasMoreData answers the list's load-more
     * query.
     */
    private DiscoverCommentData mCommentData;
    private IhpPullToRefreshListView mCommentsList;
    private DiscoverActionBar mActionBar;
    /**
     * Fixed copy laid out outside the list, visible only while the list has scrolled to or past
     * the header action bar; every like and comment state change is applied to both bars.
     */
    private DiscoverActionBar mFakeActionBar;
    private CommentAdapter mCommentsAdapter;
    private CommentEditor mCommentEditor;
    private View mBackBtn;
    private TextView mTitleBarText;
    private TextView mContentTitle;
    private UserAvatarView mUpperAvatar;
    private TextView mUpperName;
    private UserPublishFollowView mFollowUserView;
    private TextView mUploadTime;
    private VideoPlayer mVideoPlayer;
    private AdjustSizeLayout mContentContainer;
    /**
     * Post being shown; null until a pending item or a network result is applied, so most actions
     * check it first.
     */
    private DiscoverItem mDiscoverItem;
    /**
     * Cleared after the first successful comment load has done its one scroll to the comments.
     */
    private boolean mScrollToComments;

    /**
     * Static handoff slot; onCreate reads it and clears it at once so a later launch without a new
     * item cannot pick up a stale one.
     */
    private static DiscoverItem sPendingDiscoverItem;

    /**
     * Kept so a new load can abort the previous one and finish can abort whatever is still
     * running.
     */
    private IhpRequestTask mLoadAerialTask;
    private IhpRequestTask mLoadCommentsTask;
    private IhpRequestTask mSendCommentTask;
    private IhpRequestTask mDeleteTask;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 拿到待显示数据
        DiscoverItem pendingItem = sPendingDiscoverItem;
        // Cleared before any branch runs so the static slot never holds an item after this
        // activity took it.
        sPendingDiscoverItem = null;

        // Must run before the branches below, which use mCommentsList and the other views it
        // creates.
        init();
        mScrollToComments = ACTION_SHOW_COMMENTS.equals(getIntent().getAction());
        String aerialId = getIntent().getStringExtra(INTENT_AERIAL_ID);
        if (aerialId != null) {
            // First load by id shows a progress dialog; the pull-to-refresh path calls loadAerial
            // without one.
            loadAerial(aerialId, true);
        } else if (pendingItem == null) {
            // Neither an id nor a pending item: nothing can be shown, so the activity closes.
            ToastUtil.debug("invalid discover item");
            finish();
        } else {
            // Auto load-more stays off until the first successful comment load turns it back on in
            // loadComments.
            mCommentsList.setAutoLoadMore(false);
            // The handed-over data is drawn at once, before any network request, and the list is
            // then put into its delayed refresh.
            initDiscoverItem(pendingItem);
            mCommentsList.setRefreshingDelay();
        }
    }

    private void init() {
        setContentView(R.layout.discover_detail);
        mCommentData = new DiscoverCommentData();
        mBackBtn = findViewById(R.id.discover_back);
        mBackBtn.setOnClickListener(this);
        mTitleBarText = (TextView) findViewById(R.id.discover_titlebar_text);

        mCommentsList = (IhpPullToRefreshListView) findViewById(R.id.discover_detail_comments);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.page_padding_middle);
        mCommentsList.getRefreshableView().setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mCommentsAdapter = new CommentAdapter();
        mCommentsList.setAdapter(mCommentsAdapter);
        // Pull-to-refresh reloads the whole post, which in turn reloads the first comment page;
        // load-more appends the next page.
        mCommentsList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {

            @Override
            public void reload() {
                if (mDiscoverItem == null) {
                    // Without a post there is no id to reload, so the refresh ends as failed right
                    // away.
                    mCommentsList.onLoadComplete(false, false);
                } else {
                    loadAerial(mDiscoverItem.getId(), false);
                }
            }

            @Override
            public void loadMore() {
                loadComments(true);
            }

            @Override
            public boolean hasMoreData() {
                return mCommentData.hasMoreData();
            }
        });
        mCommentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions include header views, so the item is read from the list rather than
                // the adapter; headers added with addHeaderView(View) carry null data, so taps on
                // them fall through the check.
                Object item = mCommentsList.getRefreshableView().getItemAtPosition(position);
                if (item != null && item instanceof Comment) {
                    mCommentEditor.setReplyTo((Comment) item);
                    mCommentEditor.setVisibility(View.VISIBLE);
                    // The scroll waits until the keyboard is shown and is posted again so it runs
                    // after the resulting layout; the tapped comment lands one action-bar height
                    // below the top so the fixed copy does not cover it, over 300 ms.
                    mCommentEditor.showSoftKeyboard(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mCommentsList.getRefreshableView().smoothScrollToPositionFromTop(
                                            position, mActionBar.getHeight(), 300);
                                }

                            });
                        }
                    });
                }
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the list for its layout params but not attached, since it is added as a
        // header below.
        View contentView = inflater.inflate(R.layout.discover_detail_content,
                mCommentsList.getRefreshableView(), false);
        mContentTitle = (TextView) contentView.findViewById(R.id.discover_detail_title);
        mContentContainer = (AdjustSizeLayout) contentView.findViewById(R.id.discover_detail_content_container);
        // Caps the photo or video area; see getContentMaxHeight.
        mContentContainer.setMaxHeight(getContentMaxHeight());
        mUpperAvatar = (UserAvatarView) contentView.findViewById(R.id.publish_item_owner_avatar);
        mUpperAvatar.setOnClickListener(this);
        mUpperName = (TextView) contentView.findViewById(R.id.publish_item_owner_name);
        mUpperName.setOnClickListener(this);
        mUploadTime = (TextView) contentView.findViewById(R.id.publish_item_time);
        mFollowUserView = (UserPublishFollowView) contentView.findViewById(R.id.publish_item_owner_follow);
        // Header order matters: content first, then the action bar, which must stay the last
        // header because getActionBarIndex counts on it.
        mCommentsList.getRefreshableView().addHeaderView(contentView);
        mActionBar = new DiscoverActionBar(this);
        mActionBar.setActionInterface(this);
        mActionBar.setCommentSelected(true);
        mCommentsList.getRefreshableView().addHeaderView(mActionBar);
        mFakeActionBar = (DiscoverActionBar) findViewById(R.id.discover_actions_fake);
        mFakeActionBar.setActionInterface(this);
        mFakeActionBar.setCommentSelected(true);
        mCommentsList.addScrollChangeListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // If the list holds only these two headers the index is 1: at firstVisibleItem 0
                // the fixed bar is hidden, at 1 or more it is shown.
                int index = getActionBarIndex();
                mFakeActionBar.setVisibility(firstVisibleItem >= index ? View.VISIBLE : View.GONE);
            }
        });

        mCommentEditor = (CommentEditor) findViewById(R.id.comment_eidtor);
        mCommentEditor.setCommentSender(this);
    }

    /**
     * Gives the drop-down menu a single entry, delete for the current user's own post or report
     * for anyone else's; a null item leaves the menu untouched.
     */
    private void setActionWindowItems(DiscoverItem aerialItem) {
        if (aerialItem != null) {
            DropActionWindowBtn actionWindowBtn = (DropActionWindowBtn) findViewById(R.id.discover_action_window_btn);
            List<ActionItem> actionItems = new LinkedList<ActionItem>();
            // Ownership is decided by comparing the logged-in user data with the post's uploader.
            boolean isMine = IhpApp.getInstance().getDataManager().getUserDataManager()
                    .getUserData().isMySelf(aerialItem.getUpper());
            if (isMine) {
                actionItems.add(new ActionItem() {
                    
                    @Override
                    public String getText() {
                        return getResources().getString(R.string.delete);
                    }
                    
                    @Override
                    public void doAction() {
                        delete();
                    }
                });
            } else {
                actionItems.add(new ActionItem() {
                    @Override
                    public void doAction() {
                        report();
                    }
                    
                    @Override
                    public String getText() {
                        return getResources().getString(R.string.report);
                    }
                });
            }
            actionWindowBtn.setActionItems(actionItems);
        }
    }

    private void initDiscoverItem(DiscoverItem discoverItem) {
        // On a reload, the new data is copied into the existing object instead of replacing the
        // reference, so the instance the like and comment tasks were built with stays the one
        // shown.
        if (mDiscoverItem == null) {
            mDiscoverItem = discoverItem;
        } else {
            // 保留原有的billboard和isSearch信息
            String billboard = mDiscoverItem.getBillboard();
            boolean isSearch = mDiscoverItem.isSearch();
            mDiscoverItem.set(discoverItem);
            mDiscoverItem.setBillboard(billboard);
            mDiscoverItem.setIsSearch(isSearch);
        }
        // Double dispatch picks the photo or video setup without type checks here.
        mDiscoverItem.acceptVisitor(new IDiscoverItemVisitor() {

            @Override
            public void visitVideoItem(DiscoverVideoItem videoItem) {
                setVideoItem(videoItem);
            }

            @Override
            public void visitPhotoItem(DiscoverPhotoItem photoItem) {
                setPhotoItem(photoItem);
            }
        });
    }

    /**
     * Two thirds of the screen height left after the title bar and one middle padding, for example
     * (1920 - 144 - 48) * 2 / 3 = 1152 px; multiplying before dividing keeps integer rounding to
     * the last step.
     */
    private int getContentMaxHeight() {
        int[] screenSize = AndroidUtil.getScreenSize(this);
        int screenHeight = screenSize[1];
        return (screenHeight - getResources().getDimensionPixelSize(R.dimen.titlebar_height)
                - getResources().getDimensionPixelSize(R.dimen.page_padding_middle)) * 2 / 3;
    }

    private void report() {
        if (mDiscoverItem != null) {
            new ReportDialog(this, ReportType.Aerial, mDiscoverItem.getId()).show();
        }
        // The analytics event is logged even when no post is loaded and no dialog opens.
        MobclickAgent.onEvent(this, "expose_on_topic");
    }
    
    private void delete() {
        if (mDeleteTask != null) {
            // Only one delete runs at a time; a repeated tap abandons the earlier request.
            mDeleteTask.abort();
        }
        if (mDiscoverItem != null) {
            mDeleteTask = new DeleteAerialTask(mDiscoverItem.getId()) {
                
                @Override
                public void onRequestBegin(IhpRequest request) {
                    super.onRequestBegin(request);
                    // Dismissing the progress dialog, by the user or by dismissProgress, aborts
                    // the delete request.
                    DiscoverDetailActivity.this.showProgress(new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mDeleteTask != null) {
                                mDeleteTask.abort();
                            }
                        }
                    });
                }
                
                @Override
                protected void onLoginRequired() {
                    // The post stays on screen; the user is sent to log in and can retry
                    // afterwards.
                    DiscoverDetailActivity.this.dismissProgress();
                    startActivity(new Intent(DiscoverDetailActivity.this, LoginActivity.class));
                }
                
                @Override
                public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
                    DiscoverDetailActivity.this.dismissProgress();
                    ToastUtil.release(R.string.delete_success);
                    // The deleted post has nothing left to show, so the screen closes; finish also
                    // aborts the other running tasks.
                    DiscoverDetailActivity.this.finish();
                }
                
                @Override
                public void onRequestFail(IhpRequest request, FailedResponse response) {
                    DiscoverDetailActivity.this.dismissProgress();
                    ToastUtil.release(R.string.delete_failed);
                }
            };
            mDeleteTask.execute();
            MobclickAgent.onEvent(this, "delete_on_work");
        }
    }

    private void toggleIsLiked() {
        // Without a token the login screen opens and no local state changes.
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Optimistic update: the header bar's current state is the source of truth, and the
            // flip, count change and animation are applied to both bars before the request goes
            // out.
            boolean isLikeed = !mActionBar.islikeed();
            mActionBar.setIslikeed(isLikeed);
            mFakeActionBar.setIslikeed(isLikeed);
            if (isLikeed) {
                mActionBar.increaseLikeCount();
                mFakeActionBar.increaseLikeCount();
            } else {
                mActionBar.decreaseLikeCount();
                mFakeActionBar.decreaseLikeCount();
            }
            mActionBar.startLikeAnimation();
            mFakeActionBar.startLikeAnimation();
            new DiscoverLikeTask(mDiscoverItem) {
                @Override
                public void onLikeSuccess() {
                    // In every outcome both bars are set back from the post's attach info, so the
                    // shown state ends up matching whatever that data holds after the request.
                    mActionBar.setIslikeed(mDiscoverItem.getAttachInfo().isLikedByMe());
                    mActionBar.setlikeText(mDiscoverItem.getAttachInfo().getLikeCount());
                    mFakeActionBar.setIslikeed(mDiscoverItem.getAttachInfo().isLikedByMe());
                    mFakeActionBar.setlikeText(mDiscoverItem.getAttachInfo().getLikeCount());
                    MobclickAgent.onEvent(DiscoverDetailActivity.this,
                            "click_like_on_detail", StatisticsHelper.createResultMap(true));
                }

                @Override
                public void onLikeFailed() {
                    mActionBar.setIslikeed(mDiscoverItem.getAttachInfo().isLikedByMe());
                    mActionBar.setlikeText(mDiscoverItem.getAttachInfo().getLikeCount());
                    mFakeActionBar.setIslikeed(mDiscoverItem.getAttachInfo().isLikedByMe());
                    mFakeActionBar.setlikeText(mDiscoverItem.getAttachInfo().getLikeCount());
                    MobclickAgent.onEvent(DiscoverDetailActivity.this,
                            "click_like_on_detail", StatisticsHelper.createResultMap(false));
                }

                @Override
                protected void onLoginRequired() {
                    mActionBar.setIslikeed(mDiscoverItem.getAttachInfo().isLikedByMe());
                    mActionBar.setlikeText(mDiscoverItem.getAttachInfo().getLikeCount());
                    mFakeActionBar.setIslikeed(mDiscoverItem.getAttachInfo().isLikedByMe());
                    mFakeActionBar.setlikeText(mDiscoverItem.getAttachInfo().getLikeCount());
                    // Both bars are restored before the login screen opens, undoing the optimistic
                    // flip.
                    startActivity(new Intent(DiscoverDetailActivity.this, LoginActivity.class));
                }
            }.execute();
        }
    }

    private void toggleCommentEdits() {
        // The editor's visibility is the toggle state; both comment buttons are marked selected
        // exactly while the editor is shown.
        boolean showCommentEditor = View.GONE == mCommentEditor.getVisibility();
        mCommentEditor.setVisibility(showCommentEditor ? View.VISIBLE : View.GONE);
        mActionBar.setCommentSelected(showCommentEditor);
        mFakeActionBar.setCommentSelected(showCommentEditor);
        if (showCommentEditor) {
            // When opening, the editor is reset before the keyboard is shown.
            mCommentEditor.reset();
            mCommentEditor.showSoftKeyboard(new Runnable() {
                @Override
                public void run() {
                    final int index = getActionBarIndex();
                    int position = mCommentsList.getRefreshableView().getFirstVisiblePosition();
                    // Scrolls only when the header action bar is still below the first visible
                    // row; if the list is already at or past it, the view stays put.
                    if (position < index) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Places the action bar row one action-bar height from the top,
                                // leaving room for the fixed copy.
                                mCommentsList.getRefreshableView().smoothScrollToPositionFromTop(index,
                                        mActionBar.getHeight(), 300);
                            }

                        });
                    }
                }
            });
        }
    }

    private int getActionBarIndex() {
        // Relies on the action bar being the last header added in init.
        return mCommentsList.getRefreshableView().getHeaderViewsCount() - 1;
    }

    @Override
    public void sendComment(String content, Comment replyTo) {
        // Ignored until a post is loaded, since the comment task needs its id.
        if (mDiscoverItem != null) {
            if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                if (mSendCommentTask != null) {
                    // A new send abandons any comment still being sent.
                    mSendCommentTask.abort();
                }
                mSendCommentTask = new DiscoverCommentTask(mDiscoverItem, content, replyTo) {

                    @Override
                    public void onRequestBegin(IhpRequest request) {
                        super.onRequestBegin(request);
                        DiscoverDetailActivity.this.showProgress(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mSendCommentTask != null) {
                                    mSendCommentTask.abort();
                                }
                            }
                        });
                    }

                    @Override
                    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
                        super.onRequestSuccess(request, response);
                        DiscoverDetailActivity.this.dismissProgress();
                        // Both counters are updated from the post object.
                        mActionBar.setCommentText(mDiscoverItem.getCommentCount());
                        mFakeActionBar.setCommentText(mDiscoverItem.getCommentCount());
                        mCommentEditor.reset();
                        mCommentEditor.hideSoftKeyboard(null);
                        ToastUtil.release(R.string.comment_send_success);
                        // Reloads from the first page (append false) so the new comment appears in
                        // the list.
                        loadComments(false);
                        MobclickAgent.onEvent(DiscoverDetailActivity.this,
                                "click_comment_on_detail", StatisticsHelper.createResultMap(true));
                    }

                    @Override
                    public void onRequestFail(IhpRequest request, FailedResponse response) {
                        // The editor is not reset on failure, so the typed text stays for a retry.
                        super.onRequestFail(request, response);
                        DiscoverDetailActivity.this.dismissProgress();
                        ToastUtil.release(R.string.comment_send_failed);
                        MobclickAgent.onEvent(DiscoverDetailActivity.this,
                                "click_comment_on_detail", StatisticsHelper.createResultMap(false));
                    }

                    @Override
                    protected void onLoginRequired() {
                        DiscoverDetailActivity.this.dismissProgress();
                        startActivity(new Intent(DiscoverDetailActivity.this, LoginActivity.class));
                    }
                };
                mSendCommentTask.execute();
            }
        }
    }

    /**
     * Must be called before starting the activity; the slot is static, so only one item can wait
     * at a time and a second call replaces the first.
     */
    public static void setPendingDiscoverItem(DiscoverItem discoverItem) {
        sPendingDiscoverItem = discoverItem;
    }

    /**
     * Any earlier post load is aborted first; showProgress is true only for the first load by id.
     */
    private void loadAerial(String aerialId, final boolean showProgress) {
        if (mLoadAerialTask != null) {
            mLoadAerialTask.abort();
        }
        mLoadAerialTask = new DiscoverDetailTask(aerialId) {
            @Override
            public void onRequestBegin(IhpRequest request) {
                super.onRequestBegin(request);
                if (showProgress) {
                    DiscoverDetailActivity.this.showProgress(true);
                }
            }

            @Override
            public void onLoadSuccess(DiscoverItem latestDatas) {
                // Ends the pull-to-refresh as successful before applying the data, then fetches
                // the first comment page for the refreshed post.
                mCommentsList.onLoadComplete(true, false);
                DiscoverDetailActivity.this.dismissProgress();
                initDiscoverItem(latestDatas);
                loadComments(false);
            }

            @Override
            protected void onContentIllegal() {
                // Illegal or deleted content replaces the whole page with a message rather than
                // keeping stale data visible.
                mCommentsList.onLoadComplete(false, false);
                DiscoverDetailActivity.this.dismissProgress();
                setInvalidContent(getResources().getString(R.string.aerial_detail_illegal));
            }

            @Override
            protected void onContentDeleted() {
                mCommentsList.onLoadComplete(false, false);
                DiscoverDetailActivity.this.dismissProgress();
                setInvalidContent(getResources().getString(R.string.aerial_detail_deleted));
            }

            @Override
            protected void onLoadFailed() {
                // A plain failure only ends the refresh and hides progress; whatever was already
                // shown stays.
                mCommentsList.onLoadComplete(false, false);
                DiscoverDetailActivity.this.dismissProgress();
            }
        };
        mLoadAerialTask.execute();
    }

    private void setPhotoItem(final DiscoverPhotoItem photoItem) {
        mTitleBarText.setText(R.string.photo_detail);
        // The container is sized from the photo's own width and height, so its aspect ratio
        // follows the photo within the maximum height.
        mContentContainer.setContentSize(photoItem.getPhoto().getWidth(), photoItem
                .getPhoto().getHeight());
        final ImageView imageView = new ImageView(DiscoverDetailActivity.this);
        // Drops any earlier image or player view before adding the new one.
        mContentContainer.removeAllViews();
        // The container size is governed by the setContentSize call above.
        mContentContainer.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(DiscoverDetailActivity.this, "tapphoto_on_detail");
                // The photo is handed over through a static slot at index 0 before the viewer
                // starts.
                PhotoViewActivity.setPendingPhoto(0, photoItem.getPhoto());
                // The scale-up transition needs API 16 or later; it grows from the image's center
                // starting at zero size, and older versions start the viewer without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(
                            new Intent(DiscoverDetailActivity.this, PhotoViewActivity.class),
                            ActivityOptionsCompat.makeScaleUpAnimation(imageView,
                                    imageView.getWidth() / 2,
                                    imageView.getHeight() / 2, 0, 0).toBundle());
                } else {
                    startActivity(new Intent(DiscoverDetailActivity.this, PhotoViewActivity.class));
                }
            }
        });
        DiscoverPhoto photo = photoItem.getPhoto();
        // Loads the thumbnail URL with a fade-in, showing the default drawable until it arrives.
        IhpImageLoader.getInstance().display(new FadeInImageDisplayer(imageView, R.drawable.aerial_default_thumb,
                ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP), photo.getThumbUrl());
        setItem(photoItem);
    }

    private void setVideoItem(DiscoverVideoItem videoItem) {
        mTitleBarText.setText(R.string.video_detail);
        // Destroys any earlier player so a reload does not leave two players alive.
        if (mVideoPlayer != null) {
            mVideoPlayer.destroy();
        }
        // A play URL starting with the embedded-player prefix gets a web-view player at 4:3; any
        // other URL gets a VideoView player at 16:9.
        boolean isYouku = videoItem.getVideo().getPlayUrl()
                .startsWith("http://player.youku.com/embed/");
        if (isYouku) {
            mVideoPlayer = new WebViewVideoPlayer(this);
            mContentContainer.setContentProportion(4.0f / 3);
        } else {
            mVideoPlayer = new VideoViewVideoPlayer(this);
            mContentContainer.setContentProportion(16.0f / 9);
        }
        mVideoPlayer.setVideo(videoItem.getVideo());
        mContentContainer.removeAllViews();
        mContentContainer.addView(mVideoPlayer.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setItem(videoItem);
    }

    /**
     * Shared final step for both post types: fills the header and both action bars from the attach
     * info, then rebuilds the menu; getUpper() must not be null here.
     */
    private void setItem(DiscoverItem discoverItem) {
        mUpperAvatar.setUser(discoverItem.getUpper());
        mUpperName.setText(discoverItem.getUpper().getName());
        mUploadTime.setText(TimeUtil.getTimeFromNow(discoverItem.getAttachInfo().getUploadTime()));
        mContentTitle.setText(discoverItem.getAttachInfo().getTitle());
        mFollowUserView.setUser(discoverItem.getUpper());
        mActionBar.setlikeText(discoverItem.getAttachInfo().getLikeCount());
        mActionBar.setCommentText(discoverItem.getAttachInfo().getCommentCount());
        mActionBar.setIslikeed(discoverItem.getAttachInfo().isLikedByMe());
        mFakeActionBar.setlikeText(discoverItem.getAttachInfo().getLikeCount());
        mFakeActionBar.setCommentText(discoverItem.getAttachInfo().getCommentCount());
        mFakeActionBar.setIslikeed(discoverItem.getAttachInfo().isLikedByMe());
        setActionWindowItems(discoverItem);
    }

    /**
     * Hides the list, menu button and comment editor and shows the message instead; nothing in
     * this class makes them visible again.
     */
    private void setInvalidContent(String message) {
        findViewById(R.id.discover_detail_list_container).setVisibility(View.GONE);
        findViewById(R.id.discover_action_window_btn).setVisibility(View.GONE);
        findViewById(R.id.comment_eidtor).setVisibility(View.GONE);
        TextView invalidTip = (TextView) findViewById(R.id.discover_invalid_tip);
        invalidTip.setVisibility(View.VISIBLE);
        invalidTip.setText(message);
    }

    protected void onResume() {
        super.onResume();
        if (mVideoPlayer != null) {
            // The player follows the activity lifecycle: resumed here and paused in onPause.
            mVideoPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    @Override
    public void finish() {
        // Aborts every outstanding task and releases the player before the usual finish.
        if (mLoadCommentsTask != null) {
            mLoadCommentsTask.abort();
        }
        if (mSendCommentTask != null) {
            mSendCommentTask.abort();
        }
        if (mLoadAerialTask != null) {
            mLoadAerialTask.abort();
        }
        if (mDeleteTask != null) {
            mDeleteTask.abort();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.destroy();
        }
        super.finish();
    }

    private void loadComments(final boolean append) {
        // No-op without a post; append true fetches the next page, false starts again from the
        // first.
        if (mDiscoverItem != null) {
            if (mLoadCommentsTask != null) {
                // Only one comment load runs at a time, so a refresh replaces a load-more in
                // progress and vice versa.
                mLoadCommentsTask.abort();
            }
            mLoadCommentsTask = new GetPageListDataTask<Comment>(Define.IHP_HOST + "/api/comments_list",
                    mCommentData, append) {

                @Override
                public void onRequestBegin(IhpRequest request) {
                    super.onRequestBegin(request);
                    mCommentsList.getLoadMoreFooter().setState(LoadMoreLayout.STATE_LOADING);
                }

                @Override
                public void makeRequest(IhpRequest request) {
                    super.makeRequest(request);
                    // The post id is added on top of whatever paging parameters the base task
                    // sets.
                    request.addUrlParam("pub_id", mDiscoverItem.getId());
                }

                @Override
                protected void onLoadSuccess(List<Comment> latestDatas, boolean loadMore) {
                    super.onLoadSuccess(latestDatas, loadMore);
                    mCommentsAdapter.setComments(latestDatas);
                    mCommentsList.onLoadComplete(true, loadMore);
                    // Turns auto load-more back on after the pending-item path disabled it in
                    // onCreate.
                    mCommentsList.setAutoLoadMore(true);
                    if (mScrollToComments) {
                        // Posted to the list so the scroll runs after the new comments are laid
                        // out; offset 0 puts the action bar at the very top, once per launch.
                        mCommentsList.post(new Runnable() {

                            @Override
                            public void run() {
                                int index = getActionBarIndex();
                                mCommentsList.getRefreshableView()
                                        .smoothScrollToPositionFromTop(index, 0, 300);
                            }
                        });
                        mScrollToComments = false;
                    }
                }

                @Override
                protected void onLoadFailed(int code, String msg, boolean loadMore) {
                    super.onLoadFailed(code, msg, loadMore);
                    // Passes loadMore through so the list ends the right indicator, the refresh
                    // header or the load-more footer.
                    mCommentsList.onLoadComplete(false, loadMore);
                }
            };
            mLoadCommentsTask.execute();
        }
    }

    @Override
    public void actionlike() {
        // Like, comment and share all do nothing until a post is loaded.
        if (mDiscoverItem != null) {
            toggleIsLiked();
        }
    }

    @Override
    public void actionComment() {
        if (mDiscoverItem != null) {
            toggleCommentEdits();
        }
    }

    @Override
    public void actionShare() {
        if (mDiscoverItem != null) {
            // Logs the analytics event and then hands the post to the share service.
            MobclickAgent.onEvent(DiscoverDetailActivity.this, "click_share_on_detail");
            ShareService.shareDiscover(this, mDiscoverItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Back always works; avatar and name taps open the uploader dialog only once a post is
        // loaded.
        if (v == mBackBtn) {
            finish();
        } else if (mDiscoverItem != null) {
            if (v == mUpperAvatar || v == mUpperName) {
                new UserInfoDialog(this, mDiscoverItem.getUpper()).show();
            }
        }
    }
}
