/*
 * Discover list for the latest contents. It supplies the latest endpoint under Define.IHP_HOST,
 * the latest-data container from the app's discover data manager, and the latest title string.
 */
package com.evmero.ihp.shell.discover;

import android.content.Context;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.discover.DiscoverListData;

public class LatestPage extends DiscoverListPage {
    
    private static final String PAGE_TAG = "latest";

    public LatestPage(Context context) {
        super(context);
    }

    @Override
    protected String getApiUrl() {
        return Define.IHP_HOST + "/api/contents_list/latest";
    }

    /**
     * The container is looked up from the data manager on every call rather than kept in a field.
     */
    @Override
    protected DiscoverListData getDiscoverListData() {
        return IhpApp.getInstance().getDataManager().getDiscoverDataManager().getLatestData();
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.latest;
    }

    @Override
    public int getImageIconId() {
        return 0;
    }
}
