/*
 * Shows a follow button for a user on a publish screen and sends a follow request when it is
 * tapped. setUser supplies the user and picks the icon, and a click runs toggleFollowing. That
 * method swaps the icon at once, then starts a FollowUserTask whose callbacks redraw the icon from
 * the user's stored flags. The one running task is kept in a field, so a new click or detaching
 * the view aborts it.
 */
package com.evmero.ihp.shell.common.user.follow;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class UserPublishFollowView extends ImageView {
	private IhpUser mUser;
	/**
	 * The follow request in flight, or null; it is aborted before a new one starts and when the
	 * view is detached.
	 */
	private IhpRequestTask mFollowUserTask;

	public UserPublishFollowView(Context context) {
		super(context);
		init();
	}

	public UserPublishFollowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserPublishFollowView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_XY);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFollowing();
			}
		});
	}

	/**
	 * Aborting here stops a pending follow request from calling back into a view that has left the
	 * window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mFollowUserTask != null) {
			mFollowUserTask.abort();
		}
	}

	/**
	 * The current account's own user hides the button. A null user leaves it visible with whatever
	 * image it already had.
	 */
	public void setUser(IhpUser user) {
		mUser = user;
		if (IhpApp.getInstance().getDataManager().getUserDataManager()
				.getUserData().isMySelf(user)) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			if (user != null) {
				setViewFollowState(user.isFollowing(), user.isFollowed());
			}
		}
	}

	private void setViewFollowState(boolean ifollow, boolean followMe) {
		// Resource 0 clears the image, so a followed user shows nothing and only a user not yet
		// followed shows the follow icon. The followMe flag does not affect the result.
		int iconRes = ifollow ? 0 : R.drawable.publish_user_follow;
		setImageResource(iconRes);
	}

	/**
	 * Acts only when the user is not followed yet; tapping while following does nothing, so this
	 * never unfollows.
	 */
	private void toggleFollowing() {
		if (!mUser.isFollowing()) {
			MobclickAgent.onEvent(getContext(), "click_follow_on_home");
			if (mFollowUserTask != null) {
				mFollowUserTask.abort();
			}
			// Without a token the login screen opens and no request is made.
			if (!IhpApp.getInstance().getDataManager().getUserDataManager()
					.getUserData().hasToken()) {
				requestLogin();
			} else {
				// Shows the followed state before the server answers; each callback below redraws
				// from mUser, which puts the icon back if the follow did not take.
				setViewFollowState(!mUser.isFollowing(), mUser.isFollowed());
				mFollowUserTask = new FollowUserTask(mUser){

					@Override
					protected void onLoginRequired() {
						requestLogin();
						setViewFollowState(mUser.isFollowing(), mUser.isFollowed());
					}

					@Override
					protected void onFollowSuccess(IhpUser user) {
						super.onFollowSuccess(user);
						setViewFollowState(mUser.isFollowing(), mUser.isFollowed());
					}

					@Override
					protected void onFollowFailed() {
						super.onFollowFailed();
						setViewFollowState(mUser.isFollowing(), mUser.isFollowed());
					}
					
				};
				mFollowUserTask.execute();
			}
		}
	}

	private void requestLogin() {
		getContext().startActivity(
				new Intent(getContext(), LoginActivity.class));
	}

}
