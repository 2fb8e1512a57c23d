/*
 * A DynamicListPage for picked posts. It supplies the essence DynamicData held by the app's
 * dynamic manager, the picked_thread_list endpoint, its tag and its title. It also records an
 * analytics event each time the page comes to the foreground.
 */
package com.evmero.ihp.shell.dynamic.essence;

import android.content.Context;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.dynamic.DynamicData;
import com.evmero.ihp.shell.dynamic.DynamicListPage;
import com.umeng.analytics.MobclickAgent;

public class DynamicEssencePage extends DynamicListPage{
    public static final String PAGE_TAG = "dynamic_essence";

    public DynamicEssencePage(Context context) {
        super(context);
    }

    @Override
    protected DynamicData getDynamicData() {
        return IhpApp.getInstance().getDataManager().getDynamicManager().getEssenceDynamicData();
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.essence;
    }

    @Override
	protected void onForeground() {
		super.onForeground();
		
		MobclickAgent.onEvent(getContext(), "click_essentialpost_tab_on_topic");
	}

	@Override
	protected String getApiUrl() {
		return Define.IHP_HOST + "/api/picked_thread_list";
	}
}
