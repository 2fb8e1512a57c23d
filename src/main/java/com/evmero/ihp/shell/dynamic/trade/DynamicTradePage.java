/*
 * A list page of second-hand trade posts: it plugs the app's shared trade dynamic data, a
 * thread-list endpoint filtered to one tag, its page tag and its title string into the generic
 * dynamic list page, which does the loading and display.
 */
package com.evmero.ihp.shell.dynamic.trade;

import android.content.Context;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.dynamic.DynamicData;
import com.evmero.ihp.shell.dynamic.DynamicListPage;

public class DynamicTradePage extends DynamicListPage {

    public static final String PAGE_TAG = "dynamic_trade";

    public DynamicTradePage(Context context) {
        super(context);
    }

    @Override
    protected DynamicData getDynamicData() {
        return IhpApp.getInstance().getDataManager().getDynamicManager().getTradeDynamicData();
    }

    @Override
    protected String getApiUrl() {
        return Define.IHP_HOST + "/api/taged_thread_list?tag=secondhand";
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.second_hand_trade;
    }

}
