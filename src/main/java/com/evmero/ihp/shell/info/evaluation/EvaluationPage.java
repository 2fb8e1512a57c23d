/*
 * Configures the shared info list page for evaluation items. It supplies the evaluation list data
 * held by the info data manager, the review list endpoint, the title and detail dialog title
 * resources, and the "evaluation" page tag. It adds no behavior beyond choosing these values.
 */
package com.evmero.ihp.shell.info.evaluation;

import android.content.Context;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.info.InfoListData;
import com.evmero.ihp.shell.info.InfoListPage;

/**
 * "Evaluation" info list page
 */
public class EvaluationPage extends InfoListPage {
    private static final String PAGE_TAG = "evaluation";

    public EvaluationPage(Context context) {
        super(context);
    }

    @Override
    protected InfoListData getInfoListData() {
        return IhpApp.getInstance().getDataManager().getInfoDataManager()
                .getEvaluationData();
    }

    @Override
    protected String getApiUrl() {
        // The endpoint path ends in "review", while the page tag is "evaluation".
        return Define.IHP_HOST + "/api/news_list/review";
    }

    @Override
    public int getTitleId() {
        return R.string.evaluation;
    }
    
    @Override
    protected int getDetailDialogTitle() {
        return R.string.evaluation_detail;
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }
}
