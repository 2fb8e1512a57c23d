/*
 * Paged list request for search results that adds the keyword as the wd URL parameter after the
 * base request parameters. Its success and failure hooks are left empty, so any further handling
 * rests with the base task.
 */
package com.evmero.ihp.shell.common.search;

import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.IJsonAble;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.common.GetPageListDataTask;

import java.util.List;

public class SearchTask<T extends IJsonAble> extends GetPageListDataTask<T> {

    private String mKeyWord;

    public SearchTask(String apiUrl, PageListData<T> listData, String keyWord, boolean loadMore) {
        super(apiUrl, listData, loadMore);
        mKeyWord = keyWord;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        // The base parameters are added first, then the keyword, so every page request carries the
        // same keyword.
        super.makeRequest(request);
        request.addUrlParam("wd", mKeyWord);
    }
    
    @Override
    protected void onLoadSuccess(List<T> latestDatas, boolean loadMore) {
        // do nothing
    }
    
    @Override
    protected void onLoadFailed(int code, String errorMsg, boolean loadMore) {
        // do nothing
    }

}
