/*
 * Full-screen user search: it supplies the user search endpoint, a row view per user, a paged
 * result list of 20 per page that parses each JSON object into an IhpUser, and the title and
 * empty-result texts. It also shows the back button, unlike the default search screen.
 */
package com.evmero.ihp.shell.common.search;

import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.IhpUser;

import org.json.JSONObject;

public class UserSearchActivity extends IndividualSearchActivity<IhpUser> {

    private static final int PAGE_SIZE = 20;
    private final String API_URL = Define.IHP_HOST + "/api/user_search";

    private PageListData<IhpUser> mSearchResultData;

    @Override
    protected String getApiUrl() {
        return API_URL;
    }

    @Override
    protected View getItemView(IhpUser data, View convertView, ViewGroup parent) {
        UserSearchItemView userSearchItemView = null;
        if (convertView == null) {
            userSearchItemView = new UserSearchItemView(this);
        } else {
            // A recycled row is reused as-is; the list only hands back views this method created.
            userSearchItemView = (UserSearchItemView) convertView;
        }
        userSearchItemView.setUser(data);
        return userSearchItemView;
    }

    @Override
    protected PageListData<IhpUser> getSearchData() {
        // The result list is created on first call and the same instance is returned afterwards.
        if (mSearchResultData == null) {
            mSearchResultData = new PageListData<IhpUser>() {
                @Override
                public int getPageSize() {
                    return PAGE_SIZE;
                }

                @Override
                protected IhpUser createItemFromJson(JSONObject jsonObject) {
                    // Each JSON object in a page becomes a new user filled by loadFromJson.
                    IhpUser user = new IhpUser();
                    user.loadFromJson(jsonObject);
                    return user;
                }
            };
        }
        return mSearchResultData;
    }

    @Override
    protected int getSearchTitle() {
        return R.string.user_search_title;
    }

    @Override
    protected int getEmptyTipText() {
        return R.string.user_search_result_empty;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

}
