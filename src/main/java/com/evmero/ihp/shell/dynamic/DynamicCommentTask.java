/*
 * Posts a comment on a thread, or a reply to one comment when replyTo is given, through an
 * authenticated request. The thread id goes in the URL, while the content, reply target and
 * signature go in the form body. On success, the item's local comment count goes up by one.
 */
package com.evmero.ihp.shell.dynamic;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

public abstract class DynamicCommentTask extends AuthedRequestTask {
    private Comment mReplyTo;
    private String mContent;
    private DynamicItem mDynamicItem;

    public DynamicCommentTask(DynamicItem item, String content, Comment replyTo) {
        mDynamicItem = item;
        mContent = content;
        mReplyTo = replyTo;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setMethod(IhpRequest.Method.post);
        request.setUrl(Define.IHP_HOST + "/api/comment_thread");
        // The thread id is sent as a URL parameter, separate from the form fields below.
        request.addUrlParam("thread_id", mDynamicItem.getId());

        // When there is no reply target, reply_to_id is sent as 0. The signature is computed by
        // the inherited signature method over the same content string.
        request.setFormDataEntity(new Pair<String, Object>("content", mContent),
                new Pair<String, Object>("reply_to_id", mReplyTo == null ? 0 : mReplyTo.getId()),
                new Pair<String, Object>("signature", signature(mContent)));
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        // Only the local count changes here, so a count of 5 becomes 6; no other data from the
        // response is read.
        mDynamicItem.setCommentCount(mDynamicItem.getCommentCount() + 1);
    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {
    }
}
