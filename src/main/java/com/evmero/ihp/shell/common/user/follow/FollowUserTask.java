/*
 * Sends one authenticated POST that follows or unfollows a user. The direction is fixed in the
 * constructor as the opposite of the user's current following flag. On success, or on a failure
 * carrying code 2, it writes the new flag into the same IhpUser object and calls onFollowSuccess.
 * Any other failure calls onFollowFailed, and subclasses override these two hooks.
 */
package com.evmero.ihp.shell.common.user.follow;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

public abstract class FollowUserTask extends AuthedRequestTask {
    private static final String KEY_USER_ID = "user_id";
    private static final int CODE_ALREADY_FOLLOWED = 2;
    
    private final String FOLLOW_API_URL = Define.IHP_HOST + "/api/follow_someone";
    private final String UNFOLLOW_API_URL = Define.IHP_HOST + "/api/unfollow_someone";
    
    private IhpUser mUser;
    private boolean mSetFollowed;

    public FollowUserTask(IhpUser user) {
        this.mUser = user;
        // For example, a user who is currently followed gets an unfollow request, and that stays
        // true even if the flag changes before the task runs.
        this.mSetFollowed = !mUser.isFollowing();
    }
    
    @Override
    public void makeRequest(IhpRequest ihpRequest) {
        ihpRequest.setUrl(mSetFollowed ? FOLLOW_API_URL : UNFOLLOW_API_URL);
        ihpRequest.setMethod(IhpRequest.Method.post);
        ihpRequest.setFormDataEntity(new Pair<String, Object>(KEY_USER_ID, mUser.getUserId()));
    }

    @Override
    public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        mUser.setFollowing(mSetFollowed);
        onFollowSuccess(mUser);
    }

    @Override
    public final void onRequestFail(IhpRequest request, FailedResponse response) {
        // Code 2 is handled exactly like success: the flag is written and onFollowSuccess is
        // called.
        if (response.getCode() == CODE_ALREADY_FOLLOWED) {
            mUser.setFollowing(mSetFollowed);
            onFollowSuccess(mUser);
        } else {
            onFollowFailed();
        }
    }
    
    protected void onFollowSuccess(IhpUser user) {}
    protected void onFollowFailed() {}
}
