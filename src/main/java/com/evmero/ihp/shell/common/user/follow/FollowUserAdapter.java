/*
 * Feeds a list of users into an expandable list and shows a single placeholder row with a tip text
 * when the list is set but empty. setUsers swaps in the list and refreshes. getCount,
 * getItemViewType and getView then choose between that placeholder and a user row, which
 * getExpandView fills by reusing or creating a UserItemView. The placeholder view is inflated once
 * and then kept for the adapter's whole life.
 */
package com.evmero.ihp.shell.common.user.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.expandlistview.KExpandListAdapter;
import com.evmero.ihp.common.customview.expandlistview.KExpandView;
import com.evmero.ihp.model.IhpUser;

import java.util.List;

public class FollowUserAdapter extends KExpandListAdapter {
    /**
     * The count of 2 matches the two values getItemViewType can return, 0 and 1.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_USER = TYPE_EMPTY + 1;
    
    private Context mContext;
    
    private List<IhpUser> mUsers;
    private String mEmptyTip;
    private View mEmptyView;

    public FollowUserAdapter(Context context, String emptyTip) {
        super(context);
        mContext = context;
        mEmptyTip = emptyTip;
    }
    
    public void setUsers(List<IhpUser> users) {
        this.mUsers = users;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // A null list gives no rows at all, an empty list gives 1 row for the placeholder, and a
        // list of 3 users gives 3 rows.
        return mUsers == null ? 0 : (mUsers.size() > 0 ? mUsers.size() : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position, so every row is TYPE_USER once
        // the list holds at least one user.
        return (mUsers != null && mUsers.size() > 0) ? TYPE_USER : TYPE_EMPTY;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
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
        // User rows go through the superclass's getView, while the placeholder bypasses it
        // entirely.
        return getItemViewType(position) == TYPE_EMPTY ? getEmptyView(convertView, parent)
                : super.getView(position, convertView, parent);
    }

    private View getEmptyView(View convertView, ViewGroup parent) {
        // convertView is ignored and the same cached view is returned each time, so the tip text
        // is set only on the first inflation.
        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.follow_user_empty, parent, false);
            ((TextView)mEmptyView.findViewById(R.id.follow_user_empty_tip)).setText(mEmptyTip);
        }
        return mEmptyView;
    }
    
    @Override
    protected KExpandView getExpandView(int position, KExpandView convertView, ViewGroup parent) {
        UserItemView userItemView;
        // A recycled row is reused when one is given, and the cast requires every recycled view to
        // have come from this method.
        if (convertView == null) {
            userItemView = new UserItemView(mContext);
        } else {
            userItemView = (UserItemView)convertView;
        }
        userItemView.setUser(mUsers.get(position));
        return userItemView;
    }

}
