/*
 * Shows one dynamic item and its comments in a pull-to-refresh list, with follow, comment, share,
 * and edit, delete or report actions. The item comes either by id in the intent, which is fetched
 * from the server, or through a static pending slot that the caller fills before starting the
 * activity. Once the item is in place, comments load page by page into the adapter. Two action
 * bars are kept in step: one lives inside the list's adapter, and a fake copy is pinned on top
 * while the list is scrolled past the first. Each network request is held in a field so it can be
 * aborted before it is replaced and in finish().
 */
package com.evmero.ihp.shell.dynamic.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.common.customview.refresh.LoadMoreLayout;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.discover.DiscoverCommentData;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.model.discover.DiscoverPhoto;
import com.evmero.ihp.model.dynamic.DynamicItem;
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
import com.evmero.ihp.shell.discover.detail.PhotoViewActivity;
import com.evmero.ihp.shell.dynamic.DynamicActionBar;
import com.evmero.ihp.shell.dynamic.DynamicCommentTask;
import com.evmero.ihp.shell.dynamic.FollowTask;
import com.evmero.ihp.shell.dynamic.release.ReleaseDynamicActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener, CommentEditor.ICommentSender,
        DynamicActionBar.ActionInterface {
    /**
     * Intent extra key. When it is present it takes precedence over any pending item, and the item
     * is loaded from the server with a progress dialog.
     */
    public static final String INTENT_DYNAMIC_ID = "dynamic_id";
    /**
     * Intent action value. When the action matches, the first successful comment load scrolls the
     * list so the in-list action bar reaches the top.
     */
    public static final String ACTION_SHOW_COMMENTS = "comments";
    public static final String ACTION_SHOW_DETAIL = "detail";
    /**
     * Hands a DynamicItem from the caller to the next onCreate. onCreate reads it and clears it,
     * so it is consumed exactly once.
     */
    private static DynamicItem sPendingDynamicItem;

    /**
     * Must be called before the activity is started. Whichever instance of this activity is
     * created next takes the value.
     */
    public static void setPendingDynamicItem(DynamicItem dynamicItem) {
        sPendingDynamicItem = dynamicItem;
    }

    private View mBackBtn;

    /**
     * The item being shown. The first call to initDynamicItem stores it, and later reloads copy
     * their data into this same object instead of replacing it.
     */
    private DynamicItem mDynamicItem;
    private IhpPullToRefreshListView mCommentsList;
    /**
     * Overlay copy of the adapter's action bar. It is visible only while the first visible list
     * row is at or below the in-list bar.
     */
    private DynamicActionBar mFakeDynamicActionBar;
    /**
     * Rebuilt on every initDynamicItem call and null until the first item arrives, which is why
     * the scroll listener and other callers check it.
     */
    private DynamicDetailAdapter mDynamicDetailAdapter;
    private CommentEditor mCommentEditor;

    private IhpRequestTask mLoadDynamicTask;

    /**
     * Paged comment state that GetPageListDataTask reads and updates. It is cleared whenever the
     * item is re-initialised.
     */
    private DiscoverCommentData mCommentData;
    private GetPageListDataTask<Comment> mLoadCommentsTask;
    /**
     * One-shot flag, set from the intent action and cleared after the first scroll to the
     * comments.
     */
    private boolean mScollToComments;

    /**
     * Each outstanding request is kept here so it can be aborted before a new one of the same kind
     * starts, when its progress dialog is dismissed, or in finish().
     */
    private IhpRequestTask mSendCommentTask;
    private IhpRequestTask mFollowTask;
    private IhpRequestTask mDeleteTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static slot is copied and cleared before anything else, so a later instance cannot
        // pick up a stale item, even when this one finishes right away.
        DynamicItem dynamicItem = sPendingDynamicItem;
        sPendingDynamicItem = null;

        // Must run before the branches below, because they use mCommentsList and mCommentData,
        // which are created here.
        init();

        mScollToComments = ACTION_SHOW_COMMENTS.equals(getIntent().getAction());
        String dynamicId = getIntent().getStringExtra(INTENT_DYNAMIC_ID);
        // An id in the intent wins over a pending item. With neither, there is nothing to show, so
        // the activity closes after a debug toast.
        if (dynamicId != null) {
            loadDynamic(dynamicId, true);
        } else if (dynamicItem == null) {
            ToastUtil.debug("invalid dynamic");
            finish();
        } else {
            // With a pending item the detail is shown at once, with auto load-more off until the
            // first comment page succeeds (loadComments turns it back on). initDynamicItem has to
            // run before the refresh starts, because it installs the list's LoadInterface, whose
            // reload fetches the item again without a progress dialog.
            mCommentsList.setAutoLoadMore(false);
            initDynamicItem(dynamicItem);
            mCommentsList.setRefreshingDelay();
        }
    }

    /**
     * Inflates the layout, finds the views and wires up the listeners. mCommentData is created
     * first so that every later task finds it ready.
     */
    private void init() {
        mCommentData = new DiscoverCommentData();

        setContentView(R.layout.dynamic_detail);

        mBackBtn = findViewById(R.id.dynamic_back);
        mBackBtn.setOnClickListener(this);

        mCommentsList = (IhpPullToRefreshListView) findViewById(R.id.dynamic_detail_list);
        {
            // Horizontal padding is applied to the inner ListView only, so the pull-to-refresh
            // wrapper itself stays full width.
            int padding = getResources().getDimensionPixelSize(R.dimen.page_padding_middle);
            mCommentsList.getRefreshableView().setPadding(padding, 0, padding, 0);
        }
        mCommentsList.addScrollChangeListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Before the first item arrives there is no adapter and no in-list bar, so the
                // fake bar is left as it is.
                if (mDynamicDetailAdapter != null) {
                    // Pin the fake action bar once the in-list action bar has scrolled past the top
                    int index = mCommentsList.getRefreshableView().getHeaderViewsCount()
                            + mDynamicDetailAdapter.getActionBarIndex();
                    // Example: with 1 header view and the action bar at adapter index 2, index is
                    // 3, so the fake bar shows once row 3 or later is the first visible row, and
                    // it is hidden again above that.
                    mFakeDynamicActionBar.setVisibility(firstVisibleItem >= index ? View.VISIBLE : View.GONE);
                }

            }
        });
        mCommentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Uses the raw list position, header views included, so the adapter's own objects
                // come back. Rows that hold no data object return null and are ignored.
                final Object o = mCommentsList.getRefreshableView().getItemAtPosition(position);
                if (o != null) {
                    if (o instanceof Comment) {
                        // A click on a comment makes it the reply target and opens the editor.
                        // Once the keyboard is up, the row scrolls so it sits just below the fake
                        // bar, using that bar's height as the top offset, over 300 ms.
                        mCommentEditor.setReplyTo((Comment) o);
                        mCommentEditor.setVisibility(View.VISIBLE);
                        mCommentEditor.showSoftKeyboard(new Runnable() {
                            @Override
                            public void run() {
                                mCommentsList.getRefreshableView().smoothScrollToPositionFromTop(position,
                                        mFakeDynamicActionBar.getHeight(), 300);
                            }
                        });
                    } else if (o instanceof DiscoverPhoto) {
                        // A click on a photo hands its index in the item's image list, together
                        // with an array of all the images, through PhotoViewActivity's pending
                        // slot before that activity is started.
                        PhotoViewActivity.setPendingPhoto(mDynamicItem.getImages().indexOf(o),
                                mDynamicItem.getImages().toArray(new DiscoverPhoto[mDynamicItem.getImages().size()]));
                        // The scale-up transition from the centre of the clicked view is used only
                        // on API 16 and above. Older devices start the activity without it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            startActivity(new Intent(DynamicDetailActivity.this, PhotoViewActivity.class),
                                    ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0)
                                    .toBundle());
                        } else {
                            startActivity(new Intent(DynamicDetailActivity.this, PhotoViewActivity.class));
                        }
                    }
                }
            }
        });

        // The fake bar reports its actions to this activity, just as the in-list bar does, and
        // starts with comment selected to match it.
        mFakeDynamicActionBar = (DynamicActionBar) findViewById(R.id.dynamic_fake_action_bar);
        mFakeDynamicActionBar.setActionInterface(this);
        mFakeDynamicActionBar.setCommentSelected(true);

        // Text sent from the editor arrives in sendComment.
        mCommentEditor = (CommentEditor) findViewById(R.id.comment_eidtor);
        mCommentEditor.setCommentSender(this);
    }

    private void initDynamicItem(DynamicItem dynamicItem) {
        // The first call stores the item. Later calls copy the fresh data into the existing object
        // but keep its isSearch flag, so a server refresh never overwrites that local value.
        if (mDynamicItem == null) {
            mDynamicItem = dynamicItem;
        } else {
            boolean isSearch = mDynamicItem.isSearch();
            mDynamicItem.set(dynamicItem);
            mDynamicItem.setIsSearch(isSearch);
        }
        // Old comments are dropped because the reload of this item starts again from the first
        // page.
        mCommentData.clear();

        mFakeDynamicActionBar.setIsFollowed(mDynamicItem.isFollowed());
        mFakeDynamicActionBar.setFollowText(mDynamicItem.getFollowCount());
        mFakeDynamicActionBar.setCommentText(mDynamicItem.getCommentCount());

        // A new adapter is built for every item. Its action bar gets the same listener and
        // comment-selected state as the fake bar.
        mDynamicDetailAdapter = new DynamicDetailAdapter(this, mDynamicItem);
        mDynamicDetailAdapter.getActionBar().setActionInterface(DynamicDetailActivity.this);
        mDynamicDetailAdapter.getActionBar().setCommentSelected(true);
        mCommentsList.setAdapter(mDynamicDetailAdapter);
        // Load-more fetches the next comment page. Reload fetches the item again without a
        // progress dialog, and on success that fetch reloads the first comment page.
        mCommentsList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
            @Override
            public boolean hasMoreData() {
                return mCommentData.hasMoreData();
            }

            @Override
            public void loadMore() {
                loadComments(true);
            }

            @Override
            public void reload() {
                loadDynamic(mDynamicItem.getId(), false);
            }
        });

        // The menu depends on whether the current user owns the item, so it is rebuilt on every
        // re-initialisation.
        setActionWindows(mDynamicItem);
    }

    /**
     * The owner gets Edit and Delete. Everyone else gets only Report. A null item leaves the drop
     * button's items unchanged.
     */
    private void setActionWindows(final DynamicItem dynamicItem) {
        if (dynamicItem != null) {
            DropActionWindowBtn dropBtn = (DropActionWindowBtn) findViewById(R.id.dynamic_action_window_btn);
            List<ActionItem> items = new LinkedList<ActionItem>();
            boolean isMySelf = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
                    .isMySelf(dynamicItem.getOwner());
            if (isMySelf) {
                items.add(new ActionItem() {
                    @Override
                    public String getText() {
                        return getString(R.string.edit);
                    }

                    @Override
                    public void doAction() {
                        beginEdit();
                    }
                });
                items.add(new ActionItem() {
                    @Override
                    public String getText() {
                        return getString(R.string.delete);
                    }

                    @Override
                    public void doAction() {
                        delete();
                    }
                });
            } else {
                items.add(new ActionItem() {
                    @Override
                    public String getText() {
                        return getString(R.string.report);
                    }

                    @Override
                    public void doAction() {
                        report();
                    }
                });
            }
            dropBtn.setActionItems(items);
        }
    }

    /**
     * Aborts any earlier fetch first. showProgress is true for the initial id-based load and after
     * an edit, and false for pull-to-refresh.
     */
    private void loadDynamic(String dynamicId, final boolean showProgress) {
        if (mLoadDynamicTask != null) {
            mLoadDynamicTask.abort();
        }
        mLoadDynamicTask = new DynamicDetailTask(dynamicId) {
            @Override
            public void onRequestBegin(IhpRequest request) {
                super.onRequestBegin(request);
                if (showProgress) {
                    DynamicDetailActivity.this.showProgress(true);
                }
            }

            @Override
            public void onLoadSuccess(DynamicItem dynamicItem) {
                // The order matters: the item and a new adapter must exist before loadComments
                // fills that adapter and reads the item's id.
                initDynamicItem(dynamicItem);
                mCommentsList.onLoadComplete(true, false);
                dismissProgress();
                loadComments(false);
            }

            @Override
            protected void onContentIllegal() {
                dismissProgress();
                mCommentsList.onLoadComplete(false, false);
                setInvalidContent(getString(R.string.dynamic_detail_illegal));
            }

            @Override
            protected void onContentDeleted() {
                dismissProgress();
                mCommentsList.onLoadComplete(false, false);
                setInvalidContent(getString(R.string.dynamic_detail_deleted));
            }

            @Override
            protected void onLoadFailed() {
                // Only the refresh and the progress dialog end here, so whatever content is
                // already shown stays on screen.
                dismissProgress();
                mCommentsList.onLoadComplete(false, false);
            }
        };
        mLoadDynamicTask.execute();
    }

    /**
     * Hides the list container, the action menu and the editor, and shows the tip view with the
     * given text.
     */
    private void setInvalidContent(String content) {
        findViewById(R.id.dynamic_detail_list_container).setVisibility(View.GONE);
        findViewById(R.id.dynamic_action_window_btn).setVisibility(View.GONE);
        findViewById(R.id.comment_eidtor).setVisibility(View.GONE);
        TextView tip = (TextView) findViewById(R.id.dynamic_invalid_tip);
        tip.setVisibility(View.VISIBLE);
        tip.setText(content);
    }

    /**
     * loadMore false starts again from the first page, and true asks for the next one. The
     * thread_id parameter is added on top of the paging parameters the base task builds.
     */
    private void loadComments(boolean loadMore) {
        if (mLoadCommentsTask != null) {
            mLoadCommentsTask.abort();
        }
        mLoadCommentsTask = new GetPageListDataTask<Comment>(Define.IHP_HOST + "/api/thread_comments_list", mCommentData,
                loadMore) {
            @Override
            public void onRequestBegin(IhpRequest request) {
                super.onRequestBegin(request);
                // The footer shows its loading state for every request, the first page included.
                mCommentsList.getLoadMoreFooter().setState(LoadMoreLayout.STATE_LOADING);
            }

            @Override
            public void makeRequest(IhpRequest request) {
                super.makeRequest(request);
                request.addUrlParam("thread_id", mDynamicItem.getId());
            }

            @Override
            protected void onLoadSuccess(List<Comment> latestDatas, boolean loadMore) {
                super.onLoadSuccess(latestDatas, loadMore);

                mDynamicDetailAdapter.setComments(latestDatas);
                mCommentsList.onLoadComplete(true, loadMore);
                // Turns auto load-more back on after the onCreate path with a pending item had
                // switched it off.
                mCommentsList.setAutoLoadMore(true);

                if (mScollToComments) {
                    // The scroll is posted so it runs after the list has laid out the new rows.
                    // The flag is then cleared, so only the first successful load scrolls.
                    mCommentsList.post(new Runnable() {
                        @Override
                        public void run() {
                            mCommentsList.getRefreshableView().smoothScrollToPositionFromTop(
                                    mDynamicDetailAdapter.getActionBarIndex()
                                            + mCommentsList.getRefreshableView().getHeaderViewsCount(),
                                    0, 300);
                        }
                    });
                    mScollToComments = false;
                }
            }

            @Override
            protected void onLoadFailed(int errorCode, String error, boolean loadMore) {
                super.onLoadFailed(errorCode, error, loadMore);
                mCommentsList.onLoadComplete(false, loadMore);
            }
        };
        mLoadCommentsTask.execute();
    }

    /**
     * Passes the item through ReleaseDynamicActivity's pending slot. Only RESULT_OK triggers a
     * fresh fetch with a progress dialog.
     */
    private void beginEdit() {
        if (mDynamicItem != null) {
            Intent intent = new Intent(this, ReleaseDynamicActivity.class);
            ReleaseDynamicActivity.setPendingDynamic(mDynamicItem);
            startActivityForResult(intent, new BaseActivity.ActivityResultHandler() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == RESULT_OK) {
                        loadDynamic(mDynamicItem.getId(), true);
                    }
                }
            });
            MobclickAgent.onEvent(this, "edit_on_topic");
        }
    }

    /**
     * Opens a report dialog for this item's id, as a Dynamic report type.
     */
    private void report() {
        if (mDynamicItem != null) {
            new ReportDialog(this, ReportType.Dynamic, mDynamicItem.getId()).show();
        }
        MobclickAgent.onEvent(this, "expose_on_topic");
    }

    /**
     * Aborts any earlier delete. While the request runs, a progress dialog is shown, and
     * dismissing it aborts the task. Success closes this screen, and a login-required answer opens
     * the login screen.
     */
    private void delete() {
        if (mDeleteTask != null) {
            mDeleteTask.abort();
        }
        if (mDynamicItem != null) {
            mDeleteTask = new DeleteDynamicTask(mDynamicItem.getId()) {
                @Override
                public void onRequestBegin(IhpRequest request) {
                    super.onRequestBegin(request);
                    showProgress(new DialogInterface.OnDismissListener() {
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
                    dismissProgress();
                    startActivity(new Intent(DynamicDetailActivity.this, LoginActivity.class));
                }

                @Override
                public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
                    dismissProgress();
                    ToastUtil.release(R.string.delete_success);
                    DynamicDetailActivity.this.finish();
                }

                @Override
                public void onRequestFail(IhpRequest request, FailedResponse response) {
                    dismissProgress();
                    ToastUtil.release(R.string.delete_failed);
                }
            };
            mDeleteTask.execute();
            MobclickAgent.onEvent(this, "delete_on_topic");
        }
    }

    @Override
    public void sendComment(String comment, Comment replyTo) {
        if (mSendCommentTask != null) {
            mSendCommentTask.abort();
        }
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (mDynamicItem != null) {
            mSendCommentTask = new DynamicCommentTask(mDynamicItem, comment, replyTo) {
                @Override
                public void onRequestBegin(IhpRequest request) {
                    super.onRequestBegin(request);
                    showProgress(new DialogInterface.OnDismissListener() {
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
                    dismissProgress();
                    // Both bars take the comment count from mDynamicItem after super has handled
                    // the response. The editor is then cleared, the keyboard hidden, and the first
                    // comment page reloaded so the new comment shows.
                    mDynamicDetailAdapter.getActionBar().setCommentText(mDynamicItem.getCommentCount());
                    mFakeDynamicActionBar.setCommentText(mDynamicItem.getCommentCount());
                    mCommentEditor.reset();
                    mCommentEditor.hideSoftKeyboard(null);
                    ToastUtil.release(R.string.comment_send_success);

                    loadComments(false);
                }

                @Override
                public void onRequestFail(IhpRequest request, FailedResponse response) {
                    super.onRequestFail(request, response);
                    dismissProgress();
                    ToastUtil.release(R.string.comment_send_failed);
                }

                @Override
                protected void onLoginRequired() {
                    dismissProgress();
                    startActivity(new Intent(DynamicDetailActivity.this, LoginActivity.class));
                }
            };
            mSendCommentTask.execute();
        }
    }

    @Override
    public void finish() {
        if (mLoadCommentsTask != null)
            mLoadCommentsTask.abort();
        if (mSendCommentTask != null)
            mSendCommentTask.abort();
        if (mFollowTask != null)
            mFollowTask.abort();
        if (mLoadDynamicTask != null)
            mLoadDynamicTask.abort();
        if (mDeleteTask != null)
            mDeleteTask.abort();

        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            finish();
        }
    }

    @Override
    public void actionFollow() {
        MobclickAgent.onEvent(this, "click_up_on_topic");
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (mDynamicItem != null) {
            boolean isFollow = !mFakeDynamicActionBar.isFollowed();
            mFakeDynamicActionBar.setIsFollowed(isFollow);
            mDynamicDetailAdapter.getActionBar().setIsFollowed(isFollow);
            if (isFollow) {
                mFakeDynamicActionBar.increaseFollowCount();
                mDynamicDetailAdapter.getActionBar().increaseFollowCount();
            } else {
                mFakeDynamicActionBar.decreaseFollowCount();
                mDynamicDetailAdapter.getActionBar().decreaseFollowCount();
            }
            mFakeDynamicActionBar.startFollowAnimation();
            mDynamicDetailAdapter.getActionBar().startFollowAnimation();
            mFollowTask = new FollowTask(mDynamicItem) {
                @Override
                protected void onFollowSuccess() {
                    mFakeDynamicActionBar.setIsFollowed(mDynamicItem.isFollowed());
                    mDynamicDetailAdapter.getActionBar().setFollowText(mDynamicItem.getFollowCount());
                }

                @Override
                protected void onFollowFailed() {
                    mFakeDynamicActionBar.setIsFollowed(mDynamicItem.isFollowed());
                    mFakeDynamicActionBar.setFollowText(mDynamicItem.getFollowCount());
                    mDynamicDetailAdapter.getActionBar().setIsFollowed(mDynamicItem.isFollowed());
                    mDynamicDetailAdapter.getActionBar().setFollowText(mDynamicItem.getFollowCount());
                }

                @Override
                protected void onLoginRequired() {
                    mFakeDynamicActionBar.setIsFollowed(mDynamicItem.isFollowed());
                    mFakeDynamicActionBar.setFollowText(mDynamicItem.getFollowCount());
                    mDynamicDetailAdapter.getActionBar().setIsFollowed(mDynamicItem.isFollowed());
                    mDynamicDetailAdapter.getActionBar().setFollowText(mDynamicItem.getFollowCount());
                    startActivity(new Intent(DynamicDetailActivity.this, LoginActivity.class));
                }
            };
            mFollowTask.execute();
        }
    }

    @Override
    public void actionComment() {
        // Toggles the editor, and both bars' comment-selected state mirrors whether it is shown.
        // When it opens, the editor is reset, and once the keyboard is up the list scrolls the
        // in-list bar to the top, but only while the first visible row is still above it.
        boolean isShowCommentEditor = mCommentEditor.getVisibility() != View.VISIBLE;
        mFakeDynamicActionBar.setCommentSelected(isShowCommentEditor);
        mDynamicDetailAdapter.getActionBar().setCommentSelected(isShowCommentEditor);
        if (isShowCommentEditor) {
            mCommentEditor.reset();
            mCommentEditor.setVisibility(View.VISIBLE);
            mCommentEditor.showSoftKeyboard(new Runnable() {
                @Override
                public void run() {
                    int index = mDynamicDetailAdapter.getActionBarIndex()
                            + mCommentsList.getRefreshableView().getHeaderViewsCount();
                    if (mCommentsList.getRefreshableView().getFirstVisiblePosition() < index) {
                        mCommentsList.getRefreshableView().smoothScrollToPositionFromTop(index, 0, 300);
                    }
                }
            });
        } else {
            mCommentEditor.setVisibility(View.GONE);
        }
    }

    @Override
    public void actionShare() {
        if (mDynamicItem != null) {
            MobclickAgent.onEvent(this, "click_share_on_topic");
            ShareService.shareDynamic(this, mDynamicItem);
        }
    }
}
