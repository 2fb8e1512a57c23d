/*
 * Lays out one post's detail as a single list: a header row, one row per image, an action bar row,
 * and then the comments. Positions map onto these sections by arithmetic on the image count n.
 * Position 0 is the header, 1..n are the images and n+1 is the action bar. Every later position is
 * passed to an inner CommentAdapter after removing the offset n+2. The action bar is built once in
 * the constructor and served as the same view each time, while setComments feeds the inner adapter
 * and refreshes the list.
 */
package com.evmero.ihp.shell.dynamic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.AdjustSizeImageView;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.image.FadeInImageDisplayer;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.model.discover.DiscoverPhoto;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoDialog;
import com.evmero.ihp.shell.common.user.follow.UserPublishFollowView;
import com.evmero.ihp.shell.discover.comment.CommentAdapter;
import com.evmero.ihp.shell.dynamic.DynamicActionBar;

import java.util.List;

public class DynamicDetailAdapter extends BaseAdapter {
	private static final int TYPE_TOP_CONTENT = 0;
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_ACTION_BAR = 2;
	private static final int TYPE_COMMENT = 3;
	/**
	 * getViewTypeCount returns this value, so every type id above must stay in the range
	 * 0..TYPE_COUNT-1 for list recycling by type.
	 */
	private static final int TYPE_COUNT = 4;
	
	private Context mContext;
	private DynamicItem mDynamicItem;
	private DynamicActionBar mActionBar;
	private CommentAdapter mCommentAdapter;
	
	
	
	public DynamicDetailAdapter(Context context, DynamicItem dynamicItem) {
		mCommentAdapter = new CommentAdapter();
		mContext = context;
		
		mDynamicItem = dynamicItem;
		
		// initActionBar reads mDynamicItem, so the item has to be assigned before this call.
		initActionBar();
	}
	
	private void initActionBar() {
		mActionBar = new DynamicActionBar(mContext);
		mActionBar.setIsFollowed(mDynamicItem.isFollowed());
		mActionBar.setFollowText(mDynamicItem.getFollowCount());
		mActionBar.setCommentText(mDynamicItem.getCommentCount());
	}
	
	public void setComments(List<Comment> comments) {
		mCommentAdapter.setComments(comments);
		
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		// The header and action bar add 2 rows, so 3 images and 5 comments give 3+2+5 = 10 rows.
		return mDynamicItem == null? 0 : mDynamicItem.getImages().size()+2 + mCommentAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Comment rows are shifted by the header, the images and the action bar, and image rows by
		// the header alone. The header and action bar rows have no item and give null.
		return getItemViewType(position) == TYPE_COMMENT ? 
				mCommentAdapter.getItem(position-2-mDynamicItem.getImages().size()) :
				(getItemViewType(position) == TYPE_IMAGE ? mDynamicItem.getImages().get(position-1) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// With 3 images, position 0 is the header, 1 to 3 are images, 4 is the action bar and 5
		// onward are comments.
		return position == 0 ? TYPE_TOP_CONTENT : 
			(position < mDynamicItem.getImages().size()+1 ? TYPE_IMAGE : (position == mDynamicItem.getImages().size()+1 ? TYPE_ACTION_BAR : TYPE_COMMENT));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		
		// Only image and comment rows react to clicks, so the header and the action bar row are
		// disabled.
		return type == TYPE_IMAGE || type == TYPE_COMMENT;
	}
	
	
	
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_TOP_CONTENT:
			convertView = getTopContentView(convertView, parent);
			break;
			
		case TYPE_IMAGE:
			convertView = getImageView(position-1, convertView, parent);
			break;
			
		case TYPE_ACTION_BAR:
			// The one DynamicActionBar instance is returned whatever convertView holds, so its
			// follow and comment state persists across scrolling and can be changed through
			// getActionBar.
			convertView = mActionBar;
			break;
			
		case TYPE_COMMENT:
			convertView = getCommentView(position-2-mDynamicItem.getImages().size(), convertView, parent);
			break;

		default:
			break;
		}
		
		return convertView;
	}
	
	
	private View getTopContentView(View convertView, ViewGroup parent) {
		// The header is filled only when first inflated, and a recycled view is returned as is,
		// since there is a single header row showing the same item.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_detail_top_content, parent, false);
			
			// 用户栏
			View.OnClickListener showUserListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new UserInfoDialog(v.getContext(), mDynamicItem.getOwner()).show();
				}
			};
			// 头像
			UserAvatarView avatar = (UserAvatarView) convertView.findViewById(R.id.publish_item_owner_avatar);
			avatar.setUser(mDynamicItem.getOwner());
			avatar.setOnClickListener(showUserListener);
			
			// 名字
			TextView name = (TextView) convertView.findViewById(R.id.publish_item_owner_name);
			name.setText(mDynamicItem.getOwner().getName());
			name.setOnClickListener(showUserListener);
			
			// 日期
			TextView time = (TextView) convertView.findViewById(R.id.publish_item_time);
			time.setText(TimeUtil.getTimeFromNow(mDynamicItem.getTime()));
			
			// 关注按钮
			UserPublishFollowView followUserView = (UserPublishFollowView) convertView.findViewById(R.id.publish_item_owner_follow);
			followUserView.setUser(mDynamicItem.getOwner());
			
			// 描述
			TextView description = (TextView) convertView.findViewById(R.id.dynamic_detail_description);
			// For essence posts an icon drawable is inserted into the description through
			// TextUtil.insertDrawable, and otherwise the plain description is shown.
			description.setText(mDynamicItem.isEssence() ? 
					TextUtil.insertDrawable(mDynamicItem.getDescription(), mContext.getResources().getDrawable(R.drawable.essence_icon)) :
						mDynamicItem.getDescription());
		}
		
		return convertView;
	}
	
	
	private View getImageView(int imageIndex, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_detail_image_item, parent, false);
		}
		
		
		// Unlike the header, image rows are rebound on every call, recycled or not, because each
		// row shows a different photo.
		AdjustSizeImageView imageView = (AdjustSizeImageView) convertView.findViewById(R.id.dynamic_detail_image_content);
		DiscoverPhoto image = (DiscoverPhoto) mDynamicItem.getImages().get(imageIndex);
		// The photo's width and height from the model are handed to the view before the thumbnail
		// is requested.
		imageView.setContentSize(image.getWidth(), image.getHeight());
		
		IhpImageLoader.getInstance().display(new FadeInImageDisplayer(imageView, R.drawable.aerial_default_thumb, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_XY), image.getThumbUrl());
		
		
		return convertView;
	}
	
	
	private View getCommentView(int commentIndex, View convertView, ViewGroup parent) {
		// commentIndex already has the header, image and action bar rows removed, so it indexes
		// the inner adapter directly.
		return mCommentAdapter.getView(commentIndex, convertView, parent);
	}
	
	
	public DynamicActionBar getActionBar() {
		return mActionBar;
	}
	
	
	public int getActionBarIndex() {
		// This gives n+1, the position that getItemViewType maps to TYPE_ACTION_BAR.
		return mDynamicItem.getImages().size()+1;
	}
}
