/*
 * Image button that shows, and lets the user toggle, whether the current user follows a given
 * user. setUser decides whether the view is visible and picks one of three images. A click runs
 * togglefollowing, which switches the image at once, starts a FollowUserTask, and later redraws
 * from the user's flags when the task reports success, failure or a need to log in. Only one task
 * is held at a time; it is aborted on each new click and when the view is detached from its
 * window.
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

public class UserInfoFollowView extends ImageView {
    private IhpUser mUser;
    private IhpRequestTask mFollowUserTask;

    public UserInfoFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public UserInfoFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserInfoFollowView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglefollowing();
            }
        });
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFollowUserTask != null) {
            mFollowUserTask.abort();
        }
    }
    
    public void setUser(IhpUser user) {
        this.mUser = user;
        // The view is hidden for the logged-in user's own profile and for official accounts.
        if (IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().isMySelf(user) ||
                (mUser != null && mUser.isOfficial()) ) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // With a null user the view stays visible and keeps its previous image.
            if (user != null) {
                setViewFollowState(user.isFollowing(), user.isFollowed());
            }
        }
    }
    
    private void setViewFollowState(boolean following, boolean followed) {
        // Following the user and being followed back gives the "both" image, following alone gives
        // the "following" image, and not following gives the "follow" image whatever the followed
        // flag is.
        setImageResource(following ? 
                (followed ? R.drawable.user_info_follow_both : R.drawable.user_info_following) : R.drawable.user_info_follow );
    }
    
    private void togglefollowing() {
        if (mFollowUserTask != null) {
            mFollowUserTask.abort();
        }
        // Requires setUser to have been called with a non-null user before any click arrives.
        if (mUser.isOfficial()) {
            // 官方账号的关注状态不能切换
            return;
        }
        // Without a token the login screen opens and no request is sent.
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
            requestLogin();
        } else {
            // The image shows the target state before the server replies. The callbacks then
            // redraw from mUser, whose flag FollowUserTask changes only on success or code 2, so a
            // failure puts the old image back.
            setViewFollowState(!mUser.isFollowing(), mUser.isFollowed());
            mFollowUserTask = new FollowUserTask(mUser) {
                @Override
                protected void onLoginRequired() {
                    UserInfoFollowView.this.requestLogin();
                    // The flag is unchanged at this point, so this redraw restores the image that
                    // was shown before the click.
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
    
    private void requestLogin() {
        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
    }
}
