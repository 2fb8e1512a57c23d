/*
 * Loads one user's dynamic items from the user_threads endpoint into a shared IndexListData, using
 * GetIndexListDataTask and adding only a user_id parameter.
 */
package com.evmero.ihp.shell.common.user;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.base.IndexListData;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.common.GetIndexListDataTask;

public class GetUserDynamicTask extends GetIndexListDataTask<DynamicItem> {

	private String mUserId;
	
	public GetUserDynamicTask(String userId, IndexListData<DynamicItem> listData,
			boolean appendMode) {
		super(Define.IHP_HOST + "/api/user_threads", listData, appendMode);
		mUserId = userId;
	}

	@Override
	public void makeRequest(IhpRequest req) {
		// The id string is sent exactly as given to the constructor.
		super.makeRequest(req);
		req.addUrlParam("user_id", mUserId);
	}

	
	
}
