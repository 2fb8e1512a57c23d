/*
 * Requests one post's detail by id from the thread_detail endpoint and parses the returned JSON
 * into a DynamicItem. Failure codes are turned into four abstract callbacks that subclasses
 * implement. Both response handlers are final, so subclasses only see these callbacks.
 */
package com.evmero.ihp.shell.dynamic.detail;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONObject;

public abstract class DynamicDetailTask extends IhpRequestTask {
	private static final int RESULT_AERIAL_ILLEGAL = 2;
	private static final int RESULT_AERIAL_DELETED = 3;
	private String mId;
	
	public DynamicDetailTask(String id) {
		mId = id;
	}
	
	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST + "/api/thread_detail");
		request.addUrlParam("thread_id", mId);
	}

	@Override
	public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		JSONObject data = response.readJsonData();
		
		DynamicItem dynamicItem = new DynamicItem();
		dynamicItem.loadFromJson(data);
		
		onLoadSuccess(dynamicItem);
	}

	
	@Override
	public final void onRequestFail(IhpRequest request, FailedResponse response) {
		// Code 2 goes to onContentIllegal and code 3 to onContentDeleted, and every other code
		// falls through to onLoadFailed.
		switch (response.getCode()) {
		case RESULT_AERIAL_ILLEGAL:
			onContentIllegal();
			break;

		case RESULT_AERIAL_DELETED:
			onContentDeleted();
			break;
			
		default:
			onLoadFailed();
			break;
		}
	}
	
	
	protected abstract void onLoadSuccess(DynamicItem dynamicItem);
	
	protected abstract void onLoadFailed();
	
	protected abstract void onContentDeleted();
	
	protected abstract void onContentIllegal();
}
