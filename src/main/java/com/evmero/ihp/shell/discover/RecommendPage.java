/*
 * Discover list for recommended contents that also shows the billboard. It supplies the recommend
 * endpoint, the hot-data container from the app's discover data manager, and the recommend title
 * string.
 */
package com.evmero.ihp.shell.discover;

import android.content.Context;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.discover.DiscoverListData;
import com.umeng.analytics.MobclickAgent;

public class RecommendPage extends DiscoverListPage {

    private static final String PAGE_TAG = "recommend";

    public RecommendPage(Context context) {
        super(context);

        setShowBillboard(true);
    }

    @Override
    protected String getApiUrl() {
        return Define.IHP_HOST + "/api/contents_list/recommend";
    }

    @Override
    protected DiscoverListData getDiscoverListData() {
        return IhpApp.getInstance().getDataManager().getDiscoverDataManager().getHotData();
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.recommend;
    }

    @Override
    public int getImageIconId() {
        return 0;
    }

    /**
     * Reports the first load's duration once, as a debug toast and as the get_hot_list_time
     * analytics value. The long is cast to int, so 350 ms is sent as 350.
     */
    @Override
    protected void onFirstForegroundLoadSuccess(long useMills) {
        super.onFirstForegroundLoadSuccess(useMills);
        
        ToastUtil.debug("get_hot_list_time:" + useMills);
        MobclickAgent.onEventValue(getContext(), "get_hot_list_time", null, (int) useMills);
    }
}
