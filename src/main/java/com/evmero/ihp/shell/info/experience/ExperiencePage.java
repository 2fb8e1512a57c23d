/*
 * Configures the shared info list page for user experience items: the experience list data from
 * the info data manager, the tutorial list endpoint, title and detail dialog title resources, and
 * the "experience" tag. It also overrides the icon id with 0, and adds no other behavior.
 */
package com.evmero.ihp.shell.info.experience;

import android.content.Context;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.info.InfoListData;
import com.evmero.ihp.shell.info.InfoListPage;

/*
 * "用户体验" info list page
 */
public class ExperiencePage extends InfoListPage {
    private static final String TAG = "experience";

    public ExperiencePage(Context context) {
        super(context);
    }

    @Override
    protected InfoListData getInfoListData() {
        return IhpApp.getInstance().getDataManager().getInfoDataManager()
                .getExperienceData();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public int getTitleId() {
        return R.string.experience;
    }

    @Override
    public int getImageIconId() {
        // 0 is not a valid Android resource id, so no icon drawable id is given for this page.
        return 0;
    }

    @Override
    protected String getApiUrl() {
        // The endpoint path ends in "tutorial", while the page tag is "experience".
        return Define.IHP_HOST + "/api/news_list/tutorial";
    }
    
    @Override
    protected int getDetailDialogTitle() {
        return R.string.experience_detail;
    }
}
