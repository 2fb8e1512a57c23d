/*
 * Paged user list with ten users per page, each JSON object loaded into a new IhpUser.
 */
package com.evmero.ihp.shell.common.user;

import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.IhpUser;

import org.json.JSONObject;

public class UserListData extends PageListData<IhpUser> {
	private final static int PAGE_SIZE = 10;
	
	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	protected IhpUser createItemFromJson(JSONObject jsonObject) {
		IhpUser user = new IhpUser();
		user.loadFromJson(jsonObject);
		return user;
	}
}
