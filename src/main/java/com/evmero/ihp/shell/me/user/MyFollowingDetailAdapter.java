/*
 * Adapts the user's following list, optionally preceded by a block of recommended users, to the
 * expandable list on the following screen. setUsers replaces both lists and triggers a refresh,
 * and every other method derives row positions from the two list sizes. With r recommended users
 * the rows are a recommend title, then r recommend rows, then a following title, then the followed
 * users. With no recommendations only followed users appear, and when both lists are empty a
 * single placeholder row is shown. getView builds title and empty rows itself and passes item rows
 * to the base class's getView, while getExpandView fills user rows with UserItemView.
 */
package com.evmero.ihp.shell.me.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.expandlistview.KExpandListAdapter;
import com.evmero.ihp.common.customview.expandlistview.KExpandView;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.shell.common.user.follow.UserItemView;

import java.util.List;

/**
 * 自己的关注列表，
 *
 */
public class MyFollowingDetailAdapter extends KExpandListAdapter {
    
    /**
     * Every type must stay within 0 to TYPE_COUNT - 1, because getViewTypeCount reports TYPE_COUNT
     * and list views keep recycled views per type.
     */
    private static final int TYPE_RECOMMEND_TITLE = 0;
    private static final int TYPE_RECOMMEND_ITEM = 1;
    private static final int TYPE_FOLLOWING_TITLE = 2;
    private static final int TYPE_FOLLOWING_ITEM = 3;
    private static final int TYPE_EMPTY = 4;
    
    private static final int TYPE_COUNT = 5;
    
    private Context mContext;
    private List<IhpUser> mFollowingUsers;
    private List<IhpUser> mRecommendUsers;
    
    public MyFollowingDetailAdapter(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * Both lists are stored as given. A null following list makes getCount return 0 whatever the
     * recommendations hold.
     */
    public void setUsers(List<IhpUser> followingUsers, List<IhpUser> recommendUsers) {
        mFollowingUsers = followingUsers;
        mRecommendUsers = recommendUsers;
        
        notifyDataSetChanged();
    }
    
    /**
     * Recommended rows begin right after the title at position 0, so position 1 maps to index 0.
     */
    private int getRecommendUserPosition(int position) {
        return position - 1;
    }
    
    /**
     * When recommendations exist, followed users come after the recommend title, r recommend rows
     * and the following title: with r = 3, position 5 maps to 5 - (3 + 2) = 0. Without
     * recommendations there are no titles, and positions map directly.
     */
    private int getFollowingUserPosition(int position) {
        final int offset;
        if(mRecommendUsers != null && mRecommendUsers.size() > 0) {
            offset = mRecommendUsers.size() + 2;
        } else {
            offset = 0;
        }
        
        return position - offset;
    }
    
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
    
    @Override
    public int getItemViewType(int position) {
        final int recommendCount = mRecommendUsers == null ? 0 : mRecommendUsers.size();
        final int followingCount = mFollowingUsers == null ? 0 : mFollowingUsers.size();
        
        // Both lists null or empty gives the single placeholder row that getCount reports in that
        // case.
        if(recommendCount == 0 && followingCount == 0) {
            return TYPE_EMPTY;
        }
        
        // With 3 recommended users, position 0 is the recommend title, positions 1 to 3 are
        // recommend rows, position 4 is the following title, and positions from 5 on are followed
        // users.
        if(recommendCount > 0) {
            if (position == 0) {
                return TYPE_RECOMMEND_TITLE;
            } else if(position <= recommendCount) {
                return TYPE_RECOMMEND_ITEM;
            } else if (position == recommendCount + 1) {
                return TYPE_FOLLOWING_TITLE;
            } else {
                return TYPE_FOLLOWING_ITEM;
            }
        } else {
            // Without recommendations no titles are shown, so every row is a followed user.
            return TYPE_FOLLOWING_ITEM;
        }
    }
    
    @Override
    public int getCount() {
        int count = 0;
        // A null following list gives zero rows, so the empty placeholder only appears once a list
        // has been set.
        if(mFollowingUsers == null) {
            count = 0;
        } else {
            final int recommendCount = mRecommendUsers == null ? 0 : mRecommendUsers.size();
            final int followingCount = mFollowingUsers == null ? 0 : mFollowingUsers.size();
            
            if(recommendCount == 0 && followingCount == 0) {
                return 1;
            }
            
            if(recommendCount > 0) {
                // The two extra rows are the recommend title and the following title, and they are
                // counted even when followingCount is 0. For example, 3 recommended and 2 followed
                // users give 3 + 2 + 2 = 7 rows.
                count += recommendCount + 1 + 1;
            }
            if(followingCount > 0) {
                count += followingCount;
            }
        }
        
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        int type = getItemViewType(position);
        switch(type) {
        case TYPE_RECOMMEND_TITLE:
            view = getRecommendTitleView(convertView, parent);
            break;
        case TYPE_FOLLOWING_TITLE:
            view = getFollowingTitleView(convertView, parent);
            break;
        case TYPE_EMPTY:
            view = getEmptyView(convertView, parent);
            break;
        default:
            view = super.getView(position, convertView, parent);
            break;
        }
        
        return view;
    }
    
    @Override
    protected KExpandView getExpandView(int position, KExpandView convertView,
            ViewGroup parent) {
        final int type = getItemViewType(position);
        
        // An index outside the stored list returns null instead of raising an out-of-bounds
        // exception.
        if(TYPE_RECOMMEND_ITEM == type) {
            final int userPosition = getRecommendUserPosition(position);
            if(mRecommendUsers == null || 
                    userPosition < 0 || 
                    userPosition >= mRecommendUsers.size()) {
                return null;
            }
            
            return getUserItemView((UserItemView)convertView, 
                mRecommendUsers.get(userPosition), parent);
        } else if(TYPE_FOLLOWING_ITEM == type) {
            final int userPosition = getFollowingUserPosition(position);
            if(mFollowingUsers == null || userPosition < 0 || 
                    userPosition >= mFollowingUsers.size()) {
                return null;
            }
            return getUserItemView((UserItemView)convertView, 
                mFollowingUsers.get(userPosition), parent);
        }
        
        return null;
    }
    
    private UserItemView getUserItemView(UserItemView convertView, IhpUser user, 
            ViewGroup parent) {
        UserItemView view;
        // A recycled UserItemView is rebound to the new user rather than building another view.
        if(convertView == null) {
            view = new UserItemView(mContext);
        } else {
            view = convertView;
        }
        
        view.setUser(user);
        return view;
    }
    
    private View getEmptyView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                R.layout.follow_user_empty, parent, false);
        }
        return convertView;
    }

    private View getRecommendTitleView(View convertView, ViewGroup parent) {
        View view;
        // Text is set only when the view is inflated. A recycled view of this type already shows
        // the recommend title, because recycling is keyed by view type.
        if (convertView == null) {
            TextView titleView = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.my_user_following_list_title, parent, false);
            titleView.setText(R.string.following_recommend);
            view = titleView;
        } else {
            view = convertView;
        }

        return view;
    }
    
    private View getFollowingTitleView(View convertView, ViewGroup parent) {
        View view;
        // Same pattern as the recommend title, but with the following label; the separate view
        // type keeps the two titles from being swapped on reuse.
        if (convertView == null) {
            TextView titleView = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.my_user_following_list_title, parent, false);
            titleView.setText(R.string.following);
            view = titleView;
        } else {
            view = convertView;
        }

        return view;
    }
}
