/*
 * User section of a combined search result list, drawing each user with UserSearchItemView. Its
 * see-more row opens UserSearchActivity with the current keyword; if that screen ends with result
 * code 1, which its cancel button sets, the host activity finishes as well.
 */
package com.evmero.ihp.shell.common.search;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.model.IhpUser;

public class UserSearchAdapter extends SearchContentAdapter<IhpUser> {

    private BaseActivity mActivity;

    public UserSearchAdapter(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    protected View getItemView(IhpUser data, View convertView, ViewGroup parent) {
        UserSearchItemView userSearchItemView = null;
        if (convertView == null) {
            // Rows are built from the parent's context, so the adapter works inside any host list.
            userSearchItemView = new UserSearchItemView(parent.getContext());
        } else {
            userSearchItemView = (UserSearchItemView) convertView;
        }
        userSearchItemView.setUser(data);
        return userSearchItemView;
    }

    @Override
    protected int getSearchTitle() {
        return R.string.user_search_title;
    }

    @Override
    protected int getSeeMoreText() {
        return R.string.user_search_see_more;
    }

    @Override
    protected void searchMore(String keyword) {
        Intent intent = new Intent(mActivity, UserSearchActivity.class);
        // The keyword travels as EXTRA_TEXT, which SearchActivity reads in onCreate to start
        // searching immediately.
        intent.putExtra(Intent.EXTRA_TEXT, keyword);
        mActivity.startActivityForResult(intent, new BaseActivity.ActivityResultHandler() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // Only result code 1 closes the host; a plain back from the user search returns
                // here unchanged.
                if (resultCode == 1) {
                    mActivity.finish();
                }
            }
        });
    }

}
