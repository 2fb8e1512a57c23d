/*
 * Configures the shared dynamic list page for the "all" view by giving it its data source, request
 * URL, tag and title string.
 */
package com.evmero.ihp.shell.dynamic.all;

import android.content.Context;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.dynamic.DynamicData;
import com.evmero.ihp.shell.dynamic.DynamicListPage;

public class DynamicAllPage extends DynamicListPage {
    public static final String PAGE_TAG = "dynamic_all";

    public DynamicAllPage(Context context) {
        super(context);
    }

    @Override
    protected DynamicData getDynamicData() {
        // Looked up on each call through the application singleton's data manager chain, not held
        // in a field.
        return IhpApp.getInstance().getDataManager().getDynamicManager().getDynamicData();
    }

    @Override
    protected String getApiUrl() {
        // Built from the shared host constant, so changing Define.IHP_HOST also moves this
        // endpoint.
        return Define.IHP_HOST + "/api/thread_list";
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.all;
    }
}
