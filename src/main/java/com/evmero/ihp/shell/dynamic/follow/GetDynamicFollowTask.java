/*
 * Fixes the followed_thread_list endpoint for the generic index-list task. Callers pass the
 * DynamicData to fill and whether this is a load-more or a reload, and they subclass it to handle
 * results.
 */
package com.evmero.ihp.shell.dynamic.follow;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.dynamic.DynamicData;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.common.GetIndexListDataTask;

public abstract class GetDynamicFollowTask extends GetIndexListDataTask<DynamicItem> {

	public GetDynamicFollowTask(DynamicData dynamicData, boolean loadMore) {
		super(Define.IHP_HOST + "/api/followed_thread_list", dynamicData, loadMore);
	}
}
