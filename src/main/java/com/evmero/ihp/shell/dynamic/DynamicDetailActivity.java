/*
 * Shows one dynamic with its comments and lets the user follow it, reply, share, edit their own
 * dynamic or open more options for someone else's. onCreate gets the item either by id, fetched by
 * LoadDynamicTask, or from the static handoff set by setPendingDynamic. bindDynamic then fills
 * both action bars, builds the list adapter and starts the comment load. Each background task is
 * kept in a field so a new start can cancel the old one, and finish cancels them all and hides
 * both dialogs. The top action bar and the header bar inside the list are kept in step by hand.
 */
package com.evmero.ihp.shell.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.analytics.agent.AnalyticsAgent;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.WaitingDialog;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.common.util.Logger;
import com.evmero.ihp.data.comment.CommentStore;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.model.item.CommentItem;
import com.evmero.ihp.shell.common.CommentEditor;
import com.evmero.ihp.shell.common.CommentListTask;
import com.evmero.ihp.shell.common.CommentSender;
import com.evmero.ihp.shell.common.more.MoreDialog;
import com.evmero.ihp.shell.common.more.MoreType;
import com.evmero.ihp.shell.common.share.ShareHelper;
import com.evmero.ihp.shell.dynamic.release.ReleaseDynamicActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.task.Task;

public class DynamicDetailActivity extends BaseActivity implements
View.OnClickListener, CommentSender, DynamicActionInterface {

	private View backButton;
	private View editButton;
	private View moreButton;
	
	IhpPullToRefreshListView listView;
	
	DynamicActionBar actionBar;
	
	DynamicDetailAdapter detailAdapter;
	
	/**
	 * Null until the first bind; later binds copy new data into this same object through update().
	 */
	DynamicItem dynamic;

	/**
	 * Created in initViews and cleared on every bind, so comments from an earlier state are never
	 * shown with new data.
	 */
	CommentStore commentStore;
	
	// tasks
	private CommentListTask commentTask;
	
	Task replyTask;
	
	private Task loadTask;
	
	private Task likeTask;
	
	private WaitingDialog loadingDialog;
	private WaitingDialog progressDialog;
	
	CommentEditor commentEditor;
	
	/************************************************************************
	 * Switches
	 ************************************************************************/
	boolean showComments;
	
	/************************************************************************
	 * launch logic
	 ************************************************************************/
	// item handed over by the launching screen, consumed in onCreate
	private static DynamicItem pendingDynamic;
	/**
	 * Must be called before the activity starts. The field is static, so only one item can wait at
	 * a time, and a second call before onCreate replaces the first.
	 */
	public static void setPendingDynamic(DynamicItem dynamic) {
		pendingDynamic = dynamic;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The value is read and cleared at once, so a later onCreate without a new handoff finds
		// null instead of a stale item.
		DynamicItem passedDynamic = pendingDynamic;
		pendingDynamic = null;
		
		// Runs first because bindDynamic and the tasks use commentStore, the buttons, actionBar
		// and listView, which are created here.
		initViews();
		
		showComments = "comments".equals(getIntent().getAction());
		
		String dynamicId = getIntent().getStringExtra("dynamic_id");
		
		// An id takes priority: if both an id and a passed item exist, the item is ignored and the
		// dynamic is fetched with a progress indicator. If neither exists, the screen closes.
		if (dynamicId != null) {
			loadDynamic(dynamicId, true);
		} else if (passedDynamic == null) {
			Logger.log("invalid dynamic");
			finish();
		} else {
			bindDynamic(passedDynamic);
		}
	}
	
	private void loadDynamic(String dynamicId, boolean showProgress) {
		// At most one load is tracked, and a new request cancels the one before it.
		if (loadTask != null) {
			loadTask.cancel();
		}
		loadTask = new LoadDynamicTask(this, dynamicId, showProgress);
		loadTask.start();
	}
	
	private void bindDynamic(DynamicItem newDynamic) {
		if (dynamic == null) {
			dynamic = newDynamic;
		} else {
			dynamic.update(newDynamic);
		}
		
		// Old comments are dropped here and reloaded at the end of this method.
		commentStore.clear();
		
		// Exactly one of edit and more is visible: edit for the author, more for everyone else.
		boolean isMyDynamic = IhpApp.getInstance().getDataCenter().getAccountManager().getAccount().isSelf(dynamic.getAuthorId());
		editButton.setVisibility(isMyDynamic ? View.VISIBLE : View.GONE);
		moreButton.setVisibility(isMyDynamic ? View.GONE : View.VISIBLE);
		
		actionBar.setIsFollowed(dynamic.isFollowed());
		actionBar.setFollowText(dynamic.getFollowText());
		actionBar.setCommentText(dynamic.getCommentText());
		
		// A new adapter is built on each bind, so the header action bar has to be wired to this
		// activity again.
		detailAdapter = new DynamicDetailAdapter(this, dynamic);
		detailAdapter.getHeaderActionBar().setActionInterface(this);
		detailAdapter.getHeaderActionBar().setCommentSelected(true);
		listView.setAdapter(detailAdapter);
		listView.setLoadInterface(new DetailLoadInterface(this));
		
		loadComments(true);
	}
	
	private void loadComments(boolean isForeground) {
		if (commentTask != null) {
			commentTask.cancel();
		}
		
		// isForeground is passed as both of the task's last two flags; bindDynamic always passes
		// true.
		commentTask = new DynamicCommentListTask(
				this,
				"http://mapi.service.example/api/thread_comments_list",
				commentStore,
				isForeground,
				isForeground);
		commentTask.start();
	}
	
	private void initViews() {
		commentStore = new CommentStore();
		
		setContentView(R.layout.DynamicDetailActivity_);
		
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		editButton = findViewById(R.id.edit);
		editButton.setOnClickListener(this);
		
		moreButton = findViewById(R.id.more);
		moreButton.setOnClickListener(this);
		
		listView = (IhpPullToRefreshListView) findViewById(R.id.listview);
		
		int padding = getResources()
				.getDimensionPixelSize(R.dimen.ListViewHorizontalPadding);
		// The padding goes on the inner list inside the pull-to-refresh wrapper.
		listView.getRefreshableView()
				.setPadding(padding, 0, padding, 0);
		
		listView.setRefreshListener(new DetailRefreshListener(this));
		listView.setOnItemClickListener(new DetailItemClickListener(this));
		
		actionBar = (DynamicActionBar) findViewById(R.id.actionbar);
		actionBar.setActionInterface(this);
		actionBar.setCommentSelected(true);
		
		commentEditor = (CommentEditor) findViewById(R.id.commentEditor);
		commentEditor.setCommentSender(this);
	}
	
	private void openTopicEditor() {
		// The guard covers clicks that come before the first bind, such as while the load by id is
		// still running.
		if (dynamic == null) {
			return;
		}
		
		AnalyticsAgent.onEvent(this, "click_topicedit");
		
		Intent intent = new Intent(this,
				ReleaseDynamicActivity.class);
		// The item is handed over through a static setter, like pendingDynamic here, rather than
		// through the intent.
		ReleaseDynamicActivity.setEditDynamic(this.dynamic);
		launchActivity(intent, new EditResultListener(this));
	}
	
	private void showMoreDialog() {
		if (dynamic == null) {
			return;
		}
		
		MoreDialog dialog = new MoreDialog(this,
				MoreType.Dynamic,
				dynamic.getId());
		dialog.show();
	}
	
	final void showProgressDialog() {
		// The dialog is built once and reused; the key listener is attached only when it is
		// created.
		if (progressDialog == null) {
			progressDialog = new WaitingDialog(this);
			progressDialog.setOnKeyListener(new ProgressKeyListener(this));
		}
		
		progressDialog.show();
	}
	
	final void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	final void showLoadingDialog() {
		// The dialog is built once and reused; the dismiss listener is attached only when it is
		// created.
		if (loadingDialog == null) {
			loadingDialog = new WaitingDialog(this);
			loadingDialog.setOnDismissListener(new LoadingDismissListener(this));
		}
		
		loadingDialog.show();
	}
	
	final void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	/************************************************************************
	 * DynamicActionInterface
	 ************************************************************************/
	@Override
	public void onUpClick() {
		AnalyticsAgent.onEvent(this, "click_up_on_topic");
		
		// Logged-out users are sent to login before anything else, and nothing on the screen
		// changes.
		if (!IhpApp.getInstance().getDataCenter().getAccountManager().getAccount().isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		
		if (dynamic == null) {
			return;
		}
		
		// The new state comes from the top bar, not from the dynamic. For example, if it was not
		// followed, follow becomes true and both bars add one to their count before
		// LikeDynamicTask starts.
		boolean follow = !actionBar.isFollowed();
		
		actionBar.setIsFollowed(follow);
		detailAdapter.getHeaderActionBar().setIsFollowed(follow);
		
		if (follow) {
			actionBar.increaseFollowCount();
			detailAdapter.getHeaderActionBar().increaseFollowCount();
		} else {
			actionBar.decreaseFollowCount();
			detailAdapter.getHeaderActionBar().decreaseFollowCount();
		}
		
		actionBar.updateFollowView();
		detailAdapter.getHeaderActionBar().updateFollowView();
		
		likeTask = new LikeDynamicTask(this,
				dynamic);
		likeTask.start();
	}
	
	@Override
	public void onReplyComment(String text, CommentItem comment) {
		// The previous reply is cancelled before the login check, so it is cancelled even when the
		// user is then sent to login.
		if (replyTask != null) {
			replyTask.cancel();
		}
		
		if (!IhpApp.getInstance().getDataCenter().getAccountManager().getAccount().isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		
		if (dynamic == null) {
			return;
		}
		
		replyTask = new ReplyCommentTask(this,
				dynamic,
				text,
				comment);
		replyTask.start();
	}
	
	@Override
	public void onCommentClick() {
		// Works as a toggle: a hidden editor means the comment action becomes selected and the
		// editor opens; a visible editor gets hidden.
		boolean commentSelected = commentEditor.getVisibility() != View.VISIBLE;
		actionBar.setCommentSelected(commentSelected);
		// Before the first bind there is no adapter, so only the top bar is updated.
		if (detailAdapter != null) {
			detailAdapter.getHeaderActionBar().setCommentSelected(commentSelected);
		}
		
		if (commentSelected) {
			// The editor is reset before it is shown, so each opening starts empty of earlier
			// input.
			commentEditor.reset();
			commentEditor.setVisibility(View.VISIBLE);
			commentEditor.startShowAnimation(new EditorShownListener(this));
		} else {
			commentEditor.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onShareClick() {
		if (dynamic == null) {
			return;
		}
		
		AnalyticsAgent.onEvent(this, "click_share_on_topic");
		
		ShareHelper.share(this, dynamic);
	}
	
	/************************************************************************
	 * Touch handlers
	 ************************************************************************/
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == editButton) {
			openTopicEditor();
		} else if (v == moreButton) {
			showMoreDialog();
		} else if (v == editButton) {
			openTopicEditor();
		}
	}
	
	@Override
	public void finish() {
		// Every task field may still be null if that task never started, so each one is checked
		// before it is cancelled.
		if (commentTask != null) {
			commentTask.cancel();
		}
		
		if (replyTask != null) {
			replyTask.cancel();
		}
		
		if (likeTask != null) {
			likeTask.cancel();
		}
		
		if (loadTask != null) {
			loadTask.cancel();
		}
		
		hideProgressDialog();
		hideLoadingDialog();
		
		super.finish();
	}
	
}
