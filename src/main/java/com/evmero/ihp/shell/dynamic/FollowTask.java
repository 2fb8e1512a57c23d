/*
 * Sends a follow or unfollow request for one thread. The direction is fixed at construction as the
 * opposite of the item's current followed flag. On success, the model's flag and count are updated
 * if they do not already match, then onFollowSuccess runs. On failure with code 2, only the flag
 * is set, then onFollowFailed runs. Both handlers are final, so subclasses only see the model
 * after it has been updated.
 */
package com.evmero.ihp.shell.dynamic;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

public abstract class FollowTask extends AuthedRequestTask {
    /**
     * Failure code compared in onRequestFail; when it comes back, the flag is set to the requested
     * state but the count is left alone.
     */
    private static final int CODE_ALREADY_FOLLOWED = 2;

    private DynamicItem mDyamicItem;
    private boolean mSetFollowed;

    public FollowTask(DynamicItem dyamicItem) {
        mDyamicItem = dyamicItem;
        // Read once here, so the task must be built before the item's flag changes, or it would
        // send the wrong direction.
        mSetFollowed = !dyamicItem.isFollowed();
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(Define.IHP_HOST
                + (mSetFollowed ? "/api/follow_thread" : "/api/unfollow_thread"));
        request.addUrlParam("thread_id", mDyamicItem.getId());
    }

    @Override
    public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        // The guard stops a double update if the model already matches; otherwise unfollowed with
        // 10 followers becomes followed with 11.
        if (mSetFollowed != mDyamicItem.isFollowed()) {
            mDyamicItem.setFollowed(mSetFollowed);
            mDyamicItem
                    .setFollowCount(mSetFollowed ? mDyamicItem.getFollowCount() + 1 : mDyamicItem
                            .getFollowCount() - 1);
        }
        onFollowSuccess();
    }

    @Override
    public final void onRequestFail(IhpRequest request, FailedResponse response) {
        // Any other failure code, or a model that already matches, leaves the item unchanged.
        if (mSetFollowed != mDyamicItem.isFollowed() && response.getCode() == CODE_ALREADY_FOLLOWED) {
            mDyamicItem.setFollowed(mSetFollowed);
        }
        onFollowFailed();
    }

    protected abstract void onFollowSuccess();

    protected abstract void onFollowFailed();
}
