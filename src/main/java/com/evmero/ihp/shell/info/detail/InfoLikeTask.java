/*
 * Sends a like or unlike request for one info item and updates that item from the result. The
 * direction is fixed at construction as the opposite of the item's current liked state, and
 * makeRequest posts the item id to the matching endpoint. On success the item's flag and count
 * move to the requested state, once; on failure only the already-liked code changes the flag.
 * Subclasses get onLikeSuccess or onLikeFailed after the item has been updated.
 */
package com.evmero.ihp.shell.info.detail;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.info.InfoItem;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

/**
 * Like or unlike on a specific InfoItem
 */
public abstract class InfoLikeTask extends AuthedRequestTask {
    private static final int CODE_ALREADY_LIKED = 2; // already been liked

    private InfoItem mInfoItem;
    private boolean mSetLike;

    public InfoLikeTask(InfoItem info) {
        mInfoItem = info;
        mSetLike = !info.isLiked();
    }

    @Override
    public void makeRequest(IhpRequest request) {
        String url = Define.IHP_HOST + (mSetLike ? "/api/like/news" : "/api/unlike/news");
        request.setUrl(url);
        request.setMethod(IhpRequest.Method.post);
        request.setFormDataEntity(new Pair<String, Object>("news_id", mInfoItem.getId()));
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        // Guard keeps the count from changing twice if the item already matches; example: liked
        // false, count 5, mSetLike true gives liked true, count 6.
        if (mSetLike != mInfoItem.isLiked()) {
            mInfoItem.setIsLiked(mSetLike);
            mInfoItem.setLikeCount(mSetLike ?
                    mInfoItem.getLikeCount() + 1 : mInfoItem.getLikeCount() - 1);
        }
        onLikeSuccess();
    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {
        // Only the flag follows the requested state here; the like count is left unchanged.
        if (mSetLike != mInfoItem.isLiked() && response.getCode() == CODE_ALREADY_LIKED) {
            // if already liked, we update like state
            mInfoItem.setIsLiked(mSetLike);
        }
        onLikeFailed();
    }

    public abstract void onLikeSuccess();
    public abstract void onLikeFailed();
}
