/*
 * Loads one user's discover items from the user_contents endpoint into a shared IndexListData,
 * using the list loading of GetIndexListDataTask and adding only the user's id.
 */
package com.evmero.ihp.shell.common.user;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.base.IndexListData;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.common.GetIndexListDataTask;

public class GetUserAerialsTask extends
		GetIndexListDataTask<DiscoverItem> {

	private IhpUser mUser;
	
	public GetUserAerialsTask(IhpUser user, IndexListData<DiscoverItem> listData,
			boolean appendMode) {
		super(Define.IHP_HOST + "/api/user_contents", listData, appendMode);
		mUser = user;
	}

	@Override
	public void makeRequest(IhpRequest req) {
		// The base parameters are added first, then user_id from the user passed in.
		super.makeRequest(req);
		req.addUrlParam("user_id", mUser.getUserId());
	}

}
