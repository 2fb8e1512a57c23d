/*
 * Posts a new comment on a discover item, optionally as a reply to another comment, through the
 * authenticated request task. On success it raises that item's local comment count by one, so
 * anything reading the count sees the new comment without a reload.
 */
package com.evmero.ihp.shell.discover.comment;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

public abstract class DiscoverCommentTask extends AuthedRequestTask {
    private DiscoverItem mDiscoverItem;
    private Comment mReplyTo;
    private String mContent;

    public DiscoverCommentTask(DiscoverItem discoverItem, String content, Comment replyTo) {
        mDiscoverItem = discoverItem;
        mReplyTo = replyTo;
        mContent = content;
    }

    @Override
    public void execute() {
        // Without content or a target item nothing is sent and no request callbacks fire.
        if (mContent == null || mDiscoverItem == null) {
            return;
        }
        super.execute();
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(Define.IHP_HOST + "/api/comment");
        request.setMethod(IhpRequest.Method.post);
        // A top-level comment sends reply_to_id 0 instead of leaving the field out.
        request.setFormDataEntity(new Pair<String, Object>("pub_id", mDiscoverItem.getId()),
                new Pair<String, Object>("content", mContent),
                new Pair<String, Object>("reply_to_id", mReplyTo == null ? 0 : mReplyTo.getId()));
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        // Only the local counter changes; the response body is not read.
        mDiscoverItem.setCommentCount(mDiscoverItem.getCommentCount() + 1);
    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {
    }

}
