/*
 * Loads one page of a user's following or follower list through an authenticated GET and merges
 * the reply into a shared PageListData. makeRequest takes the paging values from that data.
 * onRequestSuccess either appends to or replaces the data, notifies, and passes the whole
 * accumulated list plus any "recommended" users to onLoadSuccess. A missing JSON body is sent on
 * to onRequestFail, which calls onLoadFailed, and by default that shows a toast only for a
 * refresh.
 */
package com.evmero.ihp.shell.common.user.follow;

import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserFollowTask extends AuthedRequestTask {
    private final String API_URL_FOLLOWING = Define.IHP_HOST + "/api/followed_user_list";
    private final String API_URL_FOLLOWERS = Define.IHP_HOST + "/api/followers_list";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PAGE = "page";
    private static final String KEY_PAGE_SIZE = "page_size";
    private static final String KEY_LIST_VER = "List-Ver";
    private static final String KEY_RECOMMENDED = "recommended";
    
    private String mApiUrl;
    private String mUserId;
    private boolean mLoadMore;
    private boolean mLoadFirstPage;
    private PageListData<IhpUser> mFollowData;

    /**
     * followingOrFollowers set to true selects the followed-user endpoint, and false selects the
     * follower endpoint.
     */
    public GetUserFollowTask(boolean followingOrFollowers, String userId, PageListData<IhpUser> followData,
            boolean loadMore) {
        this.mApiUrl = followingOrFollowers ? API_URL_FOLLOWING : API_URL_FOLLOWERS;
        this.mUserId = userId;
        this.mFollowData = followData;
        this.mLoadMore = loadMore;
        // The value is true for a refresh, and also for a load-more whose stored next page is 0 or
        // below; for example, loadMore with next page 0 still counts as the first page.
        this.mLoadFirstPage = !loadMore || followData.getNextPage() <= 0;
    }
    
    @Override
    public void makeRequest(IhpRequest ihpRequest) {
        ihpRequest.setUrl(mApiUrl);
        ihpRequest.setMethod(IhpRequest.Method.get);
        ihpRequest.addUrlParam(KEY_USER_ID, mUserId);
        // A refresh always asks for page 0, whereas a load-more asks for the stored next page.
        ihpRequest.addUrlParam(KEY_PAGE, String.valueOf(mLoadMore ? mFollowData.getNextPage() : 0));
        ihpRequest.addUrlParam(KEY_PAGE_SIZE, String.valueOf(mFollowData.getPageSize()));
        
        // The header test reads the stored data even on a refresh, so a refresh made after earlier
        // pages also sends the list version.
        if (mFollowData.getNextPage() > 0) {
            ihpRequest.addHeader(KEY_LIST_VER, mFollowData.getListVersion());
        }
    }

    @Override
    public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        JSONObject data = response.readJsonData();
        if (data == null) {
            // A null body becomes a failure, so callers only ever see onLoadFailed rather than a
            // success with no data.
            onRequestFail(request, new FailedResponse(CODE_INVALID_RESPONSE, "invalid follow user data"));
        } else {
            if (mLoadMore) {
                mFollowData.addData(data);
            } else {
                mFollowData.setData(data);
            }
            mFollowData.notifyDataChanged();
            // followingUsers is the data's full list after merging, not only the page that just
            // arrived.
            onLoadSuccess(mFollowData.getData(), resolveRecommendedUsers(data), mLoadMore, mLoadFirstPage);
        }
    }

    /**
     * Returns null when the key is absent and an empty list when the array is empty, and it skips
     * entries that are not objects; for example, [obj, 5, obj] yields two users.
     */
    private List<IhpUser> resolveRecommendedUsers(JSONObject data) {
        List<IhpUser> recommendedUsers = null;
        if (data != null) {
            JSONArray recommendedJsonArray = data.optJSONArray(KEY_RECOMMENDED);
            if (recommendedJsonArray != null) {
                recommendedUsers = new LinkedList<IhpUser>();
                for (int i = 0, size = recommendedJsonArray.length(); i < size; i++) {
                    JSONObject recommendedJson = recommendedJsonArray.optJSONObject(i);
                    if (recommendedJson != null) {
                        IhpUser user = new IhpUser();
                        user.loadFromJson(recommendedJson);
                        recommendedUsers.add(user);
                    }
                }
            }
        }
        return recommendedUsers;
    }
    @Override
    public final void onRequestFail(IhpRequest request, FailedResponse response) {
        onLoadFailed(mLoadMore);
    }

    protected void onLoadSuccess(List<IhpUser> followingUsers, List<IhpUser> recommendUsers, boolean loadMore, boolean loadFirstPage) {}
    /**
     * Refresh failures show a toast, while load-more failures stay silent unless a subclass adds
     * handling.
     */
    protected void onLoadFailed(boolean loadMore) {
        if (!loadMore) {
            ToastUtil.release(R.string.refresh_fail);
        }
    }
    
    /**
     * Does nothing here; the activity's subclass overrides it to open the login screen.
     */
    @Override
    protected void onLoginRequired() {}
}
