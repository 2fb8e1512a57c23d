/*
 * Configures the shared info list page for news items: the news list data from the info data
 * manager, the news list endpoint, title and detail dialog title resources, and the "news" tag.
 * Like the experience page, it returns 0 for its icon id, and it adds no other behavior.
 */
package com.evmero.ihp.shell.info.news;

import android.content.Context;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.info.InfoListData;
import com.evmero.ihp.shell.info.InfoListPage;

public class NewsPage extends InfoListPage {
    private static final String TAG = "news";
    
    public NewsPage(Context context) {
        super(context);
    }

    @Override
    protected InfoListData getInfoListData() {
        return IhpApp.getInstance().getDataManager().getInfoDataManager()
                .getNewsData();
    }

    @Override
    protected String getApiUrl() {
        return Define.IHP_HOST + "/api/news_list/news";
    }
    
    @Override
    protected int getDetailDialogTitle() {
        return R.string.news_detail;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.news;
    }

    @Override
    public int getImageIconId() {
        // 0 is not a valid Android resource id, so no icon drawable id is given for this page.
        return 0;
    }
}
