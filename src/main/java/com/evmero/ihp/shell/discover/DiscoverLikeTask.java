/*
 * Sends an authenticated request that likes or unlikes a discover item, choosing the direction
 * from the item's liked flag at construction. On success it updates the item's liked flag and like
 * count, then calls onLikeSuccess. On failure it calls onLikeFailed, after syncing the flag if the
 * server reports code 1.
 */
package com.evmero.ihp.shell.discover;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

public abstract class DiscoverLikeTask extends AuthedRequestTask {

	private static final int CODE_ALREADY_LIKED = 1;
	
	private DiscoverItem mDiscoverItem;
	private boolean mSetLike;

	public DiscoverLikeTask(DiscoverItem item) {
		mDiscoverItem = item;
		// The direction is fixed here: an item not liked by me gets liked, and one already liked
		// gets unliked.
		mSetLike = !item.getAttachInfo().isLikedByMe();
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST
				+ (mSetLike ? "/api/like/publish" : "/api/unlike/publish"));
		request.setMethod(IhpRequest.Method.post);

		request.setFormDataEntity(new Pair<String, Object>("pub_id",
				mDiscoverItem.getId()));
	}
	
	@Override
	public void onRequestBegin(IhpRequest request) {
		super.onRequestBegin(request);
	}

	public abstract void onLikeFailed();
	public abstract void onLikeSuccess();
	
	@Override
	public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		// The flag and count change only if the item still differs from the target, so a repeat
		// completion for the same state does not count twice. For example, an unliked item with 4
		// likes becomes liked with 5.
		if (mSetLike != mDiscoverItem.getAttachInfo().isLikedByMe()) {
			mDiscoverItem.getAttachInfo().setIsLiked(mSetLike);
			mDiscoverItem.getAttachInfo().setLikeCount(
					mSetLike ? mDiscoverItem.getAttachInfo().getLikeCount() + 1
							: mDiscoverItem.getAttachInfo().getLikeCount() - 1);
		}
		
		onLikeSuccess();
	}
	
	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
		// Code 1 sets the flag to the target, but the like count is left unchanged.
		if((response.getCode() == CODE_ALREADY_LIKED) && (mSetLike != mDiscoverItem.getAttachInfo().isLikedByMe())){
			mDiscoverItem.getAttachInfo().setIsLiked(mSetLike);
		}
		
		onLikeFailed();
	}
}
