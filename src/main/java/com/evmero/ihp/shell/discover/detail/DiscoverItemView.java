/*
 * Renders one discover feed entry inside a FrameLayout that is inflated once in the constructor:
 * the photo or video thumbnail, the uploader row, the title, the badges, a like/comment/share bar
 * and up to two preview comments. setDiscoverItem binds an item and registers this view as the
 * item's data-change listener, so onDataChange can refresh the like, comment and follow state in
 * place. The listener moves to the new item when the view is rebound and is dropped on detach.
 * Clicks on the root, avatar, name and "view all" text, plus the action bar callbacks, lead to the
 * detail screen, comment screen, user dialog, sharing or the like task.
 */
package com.evmero.ihp.shell.discover.detail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.AdjustSizeLayout;
import com.evmero.ihp.common.customview.CommentTextView;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.image.FadeInImageDisplayer;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.model.discover.DiscoverPhotoItem;
import com.evmero.ihp.model.discover.DiscoverVideoItem;
import com.evmero.ihp.model.discover.IDiscoverItemVisitor;
import com.evmero.ihp.shell.common.share.ShareService;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoDialog;
import com.evmero.ihp.shell.common.user.follow.UserPublishFollowView;
import com.evmero.ihp.shell.discover.DiscoverActionBar;
import com.evmero.ihp.shell.discover.DiscoverLikeTask;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DiscoverItemView extends FrameLayout implements DiscoverActionBar.ActionInterface,
		View.OnClickListener, JsonItem.DataChangeListener {

	/**
	 * Number of preview comments the layout can show; the "view all" link appears only when the
	 * item's comment count exceeds it.
	 */
	private static final int THUMB_COMMENTS_COUNT = 2;

	private AdjustSizeLayout mPhotoContainer;
	private ImageView mPhoto;
	private UserAvatarView mUpperAvatar;
	private TextView mUpperName;
	private TextView mUploadTime;
	private TextView mTitle;
	private UserPublishFollowView mFollowUserView;
	private View mDailyStartLayout;
	private TextView mDailyStartDateText;
	private TextView mBillboardImage;
	private DiscoverActionBar mActionBar;
	private View mThumbComments;
	private CommentTextView mFirstComment;
	private CommentTextView mSecondComment;
	private TextView mViewAllComments;

	/**
	 * Item currently bound; it is null until the first setDiscoverItem, and the click, like, share
	 * and data-change handlers all read it.
	 */
	private DiscoverItem mItem;
	/**
	 * Stored on each bind so that onDataChange can call setFollowState again with the same choice.
	 */
	private boolean mShowFollow;

	public DiscoverItemView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout,
	 * then caches them. The root, avatar, name and "view all" text share this view's onClick, and
	 * the action bar reports like, comment and share through ActionInterface.
	 */
	protected void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.discover_list_item,
				this, true);
		setOnClickListener(this);

		mPhotoContainer = (AdjustSizeLayout) findViewById(R.id.discover_list_item_container);
		mPhoto = (ImageView) findViewById(R.id.discover_list_item_image);
		mUpperAvatar = (UserAvatarView) findViewById(R.id.publish_item_owner_avatar);
		mUpperAvatar.setOnClickListener(this);
		mUpperName = (TextView) findViewById(R.id.publish_item_owner_name);
		mUpperName.setOnClickListener(this);
		mUploadTime = (TextView) findViewById(R.id.publish_item_time);
		mTitle = (TextView) findViewById(R.id.discover_list_item_title);
		mFollowUserView = (UserPublishFollowView) this
				.findViewById(R.id.publish_item_owner_follow);
		mDailyStartLayout = findViewById(R.id.discover_list_item_daily_star);
		mDailyStartDateText = (TextView) findViewById(R.id.discover_list_item_daily_star_date);
		mBillboardImage = (TextView) findViewById(R.id.discover_list_item_billboard);
		mActionBar = (DiscoverActionBar) findViewById(R.id.discover_list_item_action_bar);
		mActionBar.setActionInterface(this);
		mThumbComments = findViewById(R.id.discover_list_item_thumb_comments);
		mFirstComment = (CommentTextView) findViewById(R.id.discover_list_item_first_comment);
		mViewAllComments = (TextView) findViewById(R.id.discover_list_item_all_comments);
		mViewAllComments.setOnClickListener(this);
		mSecondComment = (CommentTextView) findViewById(R.id.discover_list_item_second_comment);
	}

	public void setDiscoverItem(DiscoverItem item) {
		setDiscoverItem(item, false);
	}

	public void setDiscoverItem(DiscoverItem item, boolean showBillboard) {
		setDiscoverItem(item, showBillboard, true);
	}

	/**
	 * Rebinding makes the view reusable in a list. The listener is removed from the previous item
	 * first; otherwise that item's changes would keep updating this view after it shows another
	 * item. item must be non-null, because addDataChangeListener is called on it directly.
	 */
	public void setDiscoverItem(DiscoverItem item, boolean showBillboard,
			boolean showFollow) {
		if (mItem != null) {
			mItem.removeDataChangeListener(this);
		}
		mItem = item;
		mShowFollow = showFollow;
		mItem.addDataChangeListener(this);

		// Search results show a highlighted title and hide the uploader row and action bar. Other
		// items make both visible again, which matters when a reused view last showed a search
		// result.
		if (mItem.isSearch()) {
			mTitle.setText(TextUtil.highlightEmphasize(mItem.getTitleSearch()));
			findViewById(R.id.publish_item_owner_layout).setVisibility(View.GONE);
			mActionBar.setVisibility(View.GONE);
		} else {
			mTitle.setText(mItem.getTitle());
			findViewById(R.id.publish_item_owner_layout).setVisibility(View.VISIBLE);
			mActionBar.setVisibility(View.VISIBLE);
		}
		// The visitor picks the layout by item type. Video thumbnails use a fixed proportion of
		// 1.7777778 and show the video icon. Photos size the container from their own width and
		// height and hide the icon.
		item.acceptVisitor(new IDiscoverItemVisitor() {
			public void visitVideoItem(DiscoverVideoItem videoItem) {
				DiscoverItemView.this
						.setPhotoUrl(videoItem.getVideo().getThumbUrl(), 1.7777778f);
				DiscoverItemView.this.findViewById(R.id.discover_list_item_video_icon)
						.setVisibility(View.VISIBLE);
			}

			public void visitPhotoItem(DiscoverPhotoItem photoItem) {
				DiscoverItemView.this.setPhotoUrl(photoItem.getPhoto()
						.getThumbUrl(), photoItem.getPhoto().getWidth(),
						photoItem.getPhoto().getHeight());
				DiscoverItemView.this.findViewById(R.id.discover_list_item_video_icon)
						.setVisibility(View.GONE);
			}
		});

		setUpperAvatar(item.getUpper());
		setUpperName(item.getUpper().getName());
		setUploadTime(item.getAttachInfo().getUploadTime());
		setFollowState(item.getUpper());
		setBillBoard(item.getBillboard(), showBillboard);
		setDailyStar(item.getDailyStar());
		// The billboard is bound before the daily star, so when both apply the billboard wins and
		// the daily-star badge is hidden afterwards.
		if (mBillboardImage.getVisibility() == View.VISIBLE) {
			mDailyStartLayout.setVisibility(View.GONE);
		}
		mActionBar.setIslikeed(item.isLikedByMe());
		mActionBar.setlikeText(item.getLikeCount());
		mActionBar.setCommentText(item.getCommentCount());
		setThumbComments(item.getThumbComments());
	}

	public void setDividerEnabled(boolean enabled) {
	    findViewById(R.id.discover_list_item_divider).setVisibility(enabled?View.VISIBLE:View.GONE);
	}

	private void setUpperAvatar(IhpUser upper) {
		mUpperAvatar.setUser(upper);
	}

	private void setUploadTime(String time) {
		if (mUploadTime != null)
			mUploadTime.setText(TimeUtil.getTimeFromNow(time));
	}

	private void setUpperName(String name) {
		if (mUpperName != null)
			mUpperName.setText(name);
	}

	/**
	 * When follow is disabled the view is set GONE; in the true branch the user is handed to the
	 * view and its visibility is not changed here.
	 */
	private void setFollowState(IhpUser user) {
		if (mShowFollow) {
			mFollowUserView.setUser(user);
		} else {
			mFollowUserView.setVisibility(View.GONE);
		}
	}

	private void setBillBoard(String billBoard, boolean showBillboard) {
		if (!showBillboard || billBoard == null || billBoard.length() == 0) {
			mBillboardImage.setVisibility(View.GONE);
		} else {
			mBillboardImage.setVisibility(View.VISIBLE);
			// billBoard must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException. Ranks 1 to 3 get their own drawables with empty text; any
			// other value, for example 7, shows the text "No.7" on the generic background.
			int board = Integer.valueOf(billBoard);
			switch (board) {
			case 1:
				mBillboardImage.setText("");
				mBillboardImage.setBackgroundResource(R.drawable.billboard_1);
				break;
			case 2:
				mBillboardImage.setText("");
				mBillboardImage.setBackgroundResource(R.drawable.billboard_2);
				break;
			case 3:
				mBillboardImage.setText("");
				mBillboardImage.setBackgroundResource(R.drawable.billboard_3);
				break;
			default:
				mBillboardImage.setText("No." + billBoard);
				mBillboardImage.setBackgroundResource(R.drawable.billboard_others);
			}
		}
	}

	private void setDailyStar(String dailyStar) {
		// A null or empty value hides the badge.
		if (dailyStar == null || dailyStar.length() <= 0) {
			mDailyStartLayout.setVisibility(View.GONE);
		} else {
			mDailyStartLayout.setVisibility(View.VISIBLE);
			mDailyStartDateText.setText(getDailyStarDate(dailyStar));
		}
	}

	// raw is expected as yyyyMMdd; the year is omitted when it is the current one
	private String getDailyStarDate(String raw) {
		// Stays empty if raw is shorter than eight characters, because the catch swallows the
		// substring exception and the badge then shows an empty date.
		String result = "";
		try {
			String year = raw.substring(0, 4);
			String month = raw.substring(4, 6);
			String day = raw.substring(6, 8);
			// A matching year gives month/day only. Otherwise the year is cut to its last two
			// digits and put first, giving yy/MM/dd.
			if (TimeUtil.getCurrentYear().equals(year)) {
				result = month + "/" + day;
			} else {
				result = year.substring(2) + "/" + month + "/" + day;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The photo variant sizes the container from pixel dimensions. Both overloads then load the
	 * url through the shared IhpImageLoader with identical display settings.
	 */
	private void setPhotoUrl(String url, int width, int height) {
		mPhotoContainer.setContentSize(width, height);
		IhpImageLoader.getInstance().display(
				new FadeInImageDisplayer(mPhoto, R.drawable.aerial_default_thumb,
						ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_XY), url);
	}

	/**
	 * The video variant has only a proportion, so the container takes that instead of a width and
	 * height.
	 */
	private void setPhotoUrl(String url, float proporation) {
		mPhotoContainer.setContentProportion(proporation);

		IhpImageLoader.getInstance().display(
				new FadeInImageDisplayer(mPhoto, R.drawable.aerial_default_thumb,
						ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_XY), url);
	}

	/**
	 * A null or short list counts as missing entries: an empty list hides both lines and a
	 * one-element list hides the second. replyTo may be null, and then null is passed as the reply
	 * name.
	 */
	private void setThumbComments(List<Comment> thumbComments) {
		Comment first = thumbComments != null && thumbComments.size() > 0 ? thumbComments
				.get(0) : null;
		Comment second = thumbComments != null && thumbComments.size() > 1 ? thumbComments
				.get(1) : null;

		if (first == null) {
			mFirstComment.setVisibility(View.GONE);
		} else {
			mFirstComment.setVisibility(View.VISIBLE);
			mFirstComment.setComment(first.getCommentor().getName(), first
					.getReplyTo() == null ? null : first.getReplyTo()
					.getName(), first.getContent());
		}

		if (second == null) {
			mSecondComment.setVisibility(View.GONE);
		} else {
			mSecondComment.setVisibility(View.VISIBLE);
			mSecondComment.setComment(second.getCommentor().getName(), second
					.getReplyTo() != null ? second.getReplyTo().getName()
					: null, second.getContent());
		}
		
		// Relies on mItem already being set, which setDiscoverItem does before calling this. For
		// example, 5 comments shows the link formatted with 5, while 2 comments hides it even
		// though both previews are shown.
		if (mItem.getCommentCount() > THUMB_COMMENTS_COUNT) {
		    mViewAllComments.setText(getContext().getResources().getString(R.string.comment_all, mItem.getCommentCount()));
		    mViewAllComments.setVisibility(View.VISIBLE);
		} else {
		    mViewAllComments.setVisibility(View.GONE);
		}

		// The preview block's visibility depends on the two previews alone, not on the comment
		// count.
		mThumbComments
				.setVisibility(first == null && second == null ? View.GONE
						: View.VISIBLE);
	}

	private void toggleLiked() {
		// Without a token the tap just opens login, and nothing changes locally.
		if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
				.hasToken()) {
			getContext().startActivity(new Intent(getContext(), LoginActivity.class));
		} else {
			// Optimistic update: the bar flips its own liked flag and count and animates before
			// the request runs.
			boolean like = !mActionBar.islikeed();
			mActionBar.setIslikeed(like);
			if (like)
				mActionBar.increaseLikeCount();
			else mActionBar.decreaseLikeCount();
			mActionBar.startLikeAnimation();
			// The task is built on mItem, and each callback resets the liked flag from the item's
			// attach info. Failure and login-required also restore the count from the item, which
			// undoes the optimistic change; login-required then opens LoginActivity. Success keeps
			// the count the bar adjusted locally.
			new DiscoverLikeTask(mItem) {
				@Override
				public void onLikeSuccess() {
					mActionBar.setIslikeed(mItem.getAttachInfo().isLikedByMe());
					// Success and failure log the same event, with a result map that records the
					// outcome.
					MobclickAgent.onEvent(DiscoverItemView.this.getContext(), "click_like_on_home",
							StatisticsHelper.createResultMap(true));
				}

				@Override
				public void onLikeFailed() {
					mActionBar.setIslikeed(mItem.getAttachInfo().isLikedByMe());
					mActionBar.setlikeText(mItem.getLikeCount());
					MobclickAgent.onEvent(DiscoverItemView.this.getContext(), "click_like_on_home",
					        StatisticsHelper.createResultMap(false));
				}

                @Override
                protected void onLoginRequired() {
                    mActionBar.setIslikeed(mItem.getAttachInfo().isLikedByMe());
                    mActionBar.setlikeText(mItem.getLikeCount());
                    DiscoverItemView.this.getContext().startActivity(
                            new Intent(DiscoverItemView.this.getContext(), LoginActivity.class));
                }
			}.execute();
		}
	}

	private void showUpperInfo() {
		new UserInfoDialog(getContext(), mItem.getUpper()).show();
	}

	private void showComments() {
		// The item is passed through a static pending slot before the activity starts; showDetail
		// does the same but uses a different intent action.
		DiscoverDetailActivity.setPendingDiscoverItem(mItem);
		Intent intent = new Intent(getContext(), DiscoverDetailActivity.class);
		intent.setAction("com.evmero.ihp.aerial_show_comments");
		getContext().startActivity(intent);
	}

	private void share() {
		MobclickAgent.onEvent(getContext(), "click_share_on_home");
		// The cast requires this view to be hosted in a BaseActivity context; any other Context
		// throws ClassCastException.
		ShareService.shareDiscover((BaseActivity) getContext(), mItem);
	}
	
	private void showDetail() {
	    Intent intent = new Intent(getContext(), DiscoverDetailActivity.class);
        intent.setAction("com.evmero.ihp.aerial_show_detail");
        DiscoverDetailActivity.setPendingDiscoverItem(mItem);
        getContext().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Root clicks arrive with v == this because initViews registered this view as its own
		// listener.
		if (v == mUpperAvatar || v == mUpperName) {
			showUpperInfo();
		} else if (v == mViewAllComments) {
			showComments();
		} else if (v == this) {
		    showDetail();
		}
	}

	@Override
	public void onDataChange(JsonItem item) {
		// Events from items other than the bound one are ignored. The "view all" text is refreshed
		// only if it is already visible, so crossing the threshold here does not show or hide it.
		if (item == mItem) {
			mActionBar.setIslikeed(mItem.getAttachInfo().isLikedByMe());
			mActionBar.setlikeText(mItem.getLikeCount());
			mActionBar.setCommentText(mItem.getCommentCount());
			if (mViewAllComments.getVisibility() == View.VISIBLE) {
			    mViewAllComments.setText(getContext().getResources().getString(R.string.comment_all, mItem.getCommentCount()));
			}
			setFollowState(mItem.getUpper());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mItem != null) {
			mItem.removeDataChangeListener(this);
		}
	}

	@Override
	public void actionlike() {
		toggleLiked();
	}

	@Override
	public void actionComment() {
		showComments();
	}

	@Override
	public void actionShare() {
		share();
	}
}
