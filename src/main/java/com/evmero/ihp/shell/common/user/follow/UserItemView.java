/*
 * One row of a user list, with an avatar, a name, two counts, a follow image, and an expandable
 * part that has an unfollow button. setUser stores the user and updateState fills every widget;
 * setFollowState picks the follow image and allows the row to expand only while the user is
 * followed. Taps on the follow image or the unfollow button go through toggleFollowing, which
 * updates the image at once, tells an optional FollowStateListener, and starts a FollowUserTask
 * whose callbacks redraw from the user's flags. A tap on the row opens a details dialog, and a
 * long press expands the row for a followed user.
 */
package com.evmero.ihp.shell.common.user.follow;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.expandlistview.KExpandView;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoDialog;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class UserItemView extends KExpandView implements View.OnClickListener, View.OnLongClickListener {
    public interface FollowStateListener {
        void onFollow();
        void onUnfollow();
    }
    
    public enum Type {following, follower, recommend};
    private IhpUser mUser;
    /**
     * At most one follow request is held per row, and it is aborted and replaced on each toggle.
     */
    private IhpRequestTask mSetFollowTask;
    private FollowStateListener mFollowStateListener;
    private UserAvatarView mUserAvatar;
    private TextView mUserName;
    private TextView mAerialCount;
    private TextView mDynamicCount;
    private ImageView mFollowImage;
    private View mUnfollowBtn;

    public UserItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserItemView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.user_item_view, this);
        mUserAvatar = (UserAvatarView) findViewById(R.id.user_item_avatar);
        mUserName = (TextView) findViewById(R.id.user_item_name);
        mAerialCount = (TextView) findViewById(R.id.user_item_aerial_count);
        mDynamicCount = (TextView) findViewById(R.id.user_item_dynamic_count);
        mFollowImage = (ImageView) findViewById(R.id.user_item_follow);
        mUnfollowBtn = findViewById(R.id.user_item_unfollow);

        // This one object handles clicks for the row and both buttons, and onClick tells them
        // apart by comparing the view.
        setOnLongClickListener(this);
        setOnClickListener(this);
        mUnfollowBtn.setOnClickListener(this);
        mFollowImage.setOnClickListener(this);
    }
    
    public void setFollowStateListener(FollowStateListener listener) {
        this.mFollowStateListener = listener;
    }
    
    /**
     * Nothing happens when no listener is set.
     */
    private void fireFollowStateListener(boolean follow) {
        if (this.mFollowStateListener != null) {
            if (follow) {
                mFollowStateListener.onFollow();
            } else {
                mFollowStateListener.onUnfollow();
            }
        }
    }
    
    public void setUser(IhpUser user) {
        this.mUser = user;
        updateState();
    }
    
    private void updateState() {
        // A null user leaves every widget showing whatever it showed before.
        if (mUser != null) {
            mUserAvatar.setUser(mUser);
            mUserName.setText(mUser.getName());
            mAerialCount.setText(getContext().getResources()
                    .getString(R.string.aerial_count, mUser.getAerialCount()));
            mDynamicCount.setText(getContext().getResources()
                    .getString(R.string.dynamic_count, mUser.getDynamicCount()));
            setFollowState(mUser.isFollowing(), mUser.isFollowed());
        }
    }
    
    private void setFollowState(boolean following, boolean followed) {
        // The follow image is hidden, and the row cannot expand, for the logged-in user's own row
        // and for official accounts.
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().isMySelf(mUser)
                && (mUser == null || !mUser.isOfficial()) ) {
            mFollowImage.setVisibility(View.VISIBLE);
            if (following) {
                mFollowImage.setImageResource(followed ? 
                        R.drawable.user_item_follow_both : R.drawable.user_item_following);
            } else {
                mFollowImage.setImageResource(R.drawable.user_item_follow);
            }
            // Only rows shown as followed can expand, and the long-press handler relies on this.
            setExpandable(following);
        } else {
            mFollowImage.setVisibility(View.GONE);
            setExpandable(false);
        }
    }
    
    private void toggleFollowing(boolean follow) {
        // The event is logged before the checks below, so blocked unfollows of official accounts
        // and taps that require login are counted too.
        MobclickAgent.onEvent(getContext(), follow ? "follow_referee" : "unfollow_on_follow_list");
        if (mSetFollowTask != null) {
            mSetFollowTask.abort();
        }
        // Only unfollowing an official account is blocked here; following one is not blocked at
        // this point.
        if (!follow && mUser.isOfficial()) {
            // 官方账号不能取消关注 
            return;
        }
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
            requestLogin();
        } else {
            // The listener is told about the change before the server replies, and it is not
            // called again if the request fails.
            fireFollowStateListener(follow);
            setFollowState(follow, mUser.isFollowed());
            mSetFollowTask = new FollowUserTask(mUser) {
                @Override
                protected void onLoginRequired() {
                    UserItemView.this.requestLogin();
                }
                
                @Override
                protected void onFollowSuccess(IhpUser user) {
                    super.onFollowSuccess(user);
                    // updateState redraws from mUser, which the task has updated on success.
                    updateState();
                }
                
                @Override
                protected void onFollowFailed() {
                    super.onFollowFailed();
                    // mUser's flag is unchanged after a failure, so this redraw replaces the image
                    // set before the request.
                    updateState();
                }
            };
            mSetFollowTask.execute();
        }
    }
    
    private void requestLogin() {
        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
    }

    private void showDetail() {
        if (mUser != null) {
            new UserInfoDialog(getContext(), mUser).show();
        }
    }
    
    @Override
    public void onClick(View v) {
        // A tap on the row shows the details, a tap on the follow image requests the opposite of
        // the current flag, and the unfollow button always requests an unfollow.
        if (v == this) {
            showDetail();
        } else if (v == mFollowImage) {
            toggleFollowing(!mUser.isFollowing());
        } else if (v == mUnfollowBtn) {
            toggleFollowing(false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press is consumed only for a followed user; otherwise false is returned so the
        // press is not consumed.
        if (mUser != null && mUser.isFollowing()) {
            expand(true);
            return true;
        }
        return false;
    }
}
