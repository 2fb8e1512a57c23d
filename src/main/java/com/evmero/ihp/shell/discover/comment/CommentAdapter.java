/*
 * Feeds a ListView with comment rows: the first row inflates its own head layout and the rest
 * share a normal layout, each showing the commenter's avatar, name, reply text and time.
 * setComments swaps the list and triggers a redraw, while getView binds each row and stores the
 * row's position in the avatar and name tags. Clicks on either view go to this adapter's onClick,
 * which reads that tag back to open a user info dialog for the matching commenter.
 */
package com.evmero.ihp.shell.discover.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.CommentTextView;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoDialog;

import java.util.List;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Kept as the same list object the caller passed in, so later edits to that list show only
     * after the next notifyDataSetChanged; null means no rows.
     */
    private List<Comment> mComments;

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_COUNT = 2;

    public void setComments(List<Comment> comments) {
        mComments = comments;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mComments == null ? 0 : mComments.size();
    }

    /**
     * 对于getView返回的视图，getView(int pos, View convertView, ViewGroup parent),
     * 根据pos的不同可能返回的布局不同，因此根据pos的不同返回一个type, getView()根据这个type进行view的复用。
     * @return 返回getView()中可能加载的视图种类
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * 已知getView中不同的pos因为布局不同，不能复用View，本方法针对不同的pos给出类型，以便getView中复用。
     * @param position
     *            item在list中的位置
     * @return the type of views that adapter would be able to reuse.
     */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the head; for example position 0 gets comment_item_first and position
        // 5 gets comment_item_normal, so the list recycles head and normal views separately.
        return position == 0 ? TYPE_HEAD : TYPE_NORMAL;
    }

    @Override
    public Object getItem(int position) {
        return mComments == null ? null : mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mComments == null) {
            return convertView;
        }

        // Click listeners are attached only when a view is inflated; recycled views keep them, and
        // the tags reset below point them at the row's new position.
        if (convertView == null) {
            int layoutId = getItemViewType(position) == TYPE_HEAD ? R.layout.comment_item_first : R.layout.comment_item_normal;
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            UserAvatarView avatar = (UserAvatarView) convertView.findViewById(R.id.comment_user_avatar);
            TextView name = (TextView) convertView.findViewById(R.id.comment_user_name);
            avatar.setOnClickListener(this);
            name.setOnClickListener(this);
        }

        Comment comment = mComments.get(position);

        UserAvatarView avatar = (UserAvatarView) convertView.findViewById(R.id.comment_user_avatar);
        avatar.setUser(comment.getCommentor(), 3);
        avatar.setTag(position);

        TextView name = (TextView) convertView.findViewById(R.id.comment_user_name);
        name.setText(comment.getCommentor().getName());
        name.setTag(position);

        CommentTextView commentText = (CommentTextView) convertView.findViewById(R.id.comment_content);
        // Passes a null name when the comment replies to no one.
        commentText.setComment(null, comment.getReplyTo() == null ? null : comment.getReplyTo().getName(), comment.getContent());

        TextView time = (TextView) convertView.findViewById(R.id.comment_time);
        time.setText(TimeUtil.getTimeFromNow(comment.getTime()));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored by getView, so a recycled row opens the dialog for the
        // comment it currently shows.
        Object posObj = v.getTag();
        if (posObj != null) {
            new UserInfoDialog(v.getContext(), mComments.get((Integer) posObj).getCommentor()).show();
        }
    }

}
