/*
 * Shows one thread in a list: its description, owner, image count and an action bar. The view
 * stays in step with its DynamicItem by registering as that item's data change listener. It
 * registers in setDynamicItem and unregisters when it is rebound to another item or detached from
 * the window. A follow tap updates the bar at once, then a FollowTask sends the request and each
 * of its callbacks resets the bar from the model. Opening the detail or comments screen stores the
 * item with DynamicDetailActivity.setPendingDynamicItem before the activity is started.
 */
package com.evmero.ihp.shell.dynamic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;
import com.evmero.ihp.model.discover.DiscoverPhoto;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.common.share.ShareService;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoDialog;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DynamicItemView extends LinearLayout implements View.OnClickListener,
        DynamicActionBar.ActionInterface, JsonItem.DataChangeListener {
    private TextView mDescription;
    private TextView mOwnerName; // 昵称
    private UserAvatarView mOwnerAvatar;
    private DynamicActionBar mActionBar;

    private TextView mImageText;
    private View mBottomDivider;

    /**
     * Null until the first setDynamicItem call; the click and action handlers dereference it, so a
     * view must be bound before it is tapped.
     */
    private DynamicItem mItem;

    public DynamicItemView(Context context) {
        super(context);
        init();
    }

    public DynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_list_item, this);

        mDescription = (TextView) findViewById(R.id.dynamic_item_description);

        mOwnerName = (TextView) findViewById(R.id.dynamic_item_owner_name);
        mOwnerName.setOnClickListener(this);

        mOwnerAvatar = (UserAvatarView) findViewById(R.id.dynamic_item_owner_avatar);
        mOwnerAvatar.setOnClickListener(this);

        mActionBar = (DynamicActionBar) findViewById(R.id.dynamic_item_action_bar);
        mActionBar.setActionInterface(this);

        mImageText = (TextView) findViewById(R.id.dynamic_item_image_counts);

        mBottomDivider = findViewById(R.id.dynamic_item_bottom_divider);

        setOnClickListener(this);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is applied to the inner container rather than this root, and super.setPadding is
        // not called, so the root's own padding stays unchanged.
        findViewById(R.id.dynamic_item_container).setPadding(left, top, right, bottom);
    }

    public void setDynamicItem(DynamicItem item, boolean drawBottomDivider) {
        if (mItem != null) {
            // A recycled view must stop listening to its previous item, or changes to that item
            // would overwrite this row.
            mItem.removeDataChangeListener(this);
        }

        mItem = item;
        // The item must be non-null; it is dereferenced here and below.
        mItem.addDataChangeListener(this);

        mActionBar.setIsFollowed(mItem.isFollowed());
        mActionBar.setFollowText(mItem.getFollowCount());
        mActionBar.setCommentText(mItem.getCommentCount());

        CharSequence desc;
        // Search results use the highlighted search description instead of the plain one, and
        // essence items then get the icon inserted into whichever text was chosen.
        if(item.isSearch()) {
            desc = TextUtil.highlightEmphasize(item.getDescriptionSearch());
        } else {
            desc = item.getDescription();
        }
        if(item.isEssence()) {
            desc = TextUtil.insertDrawable(desc, getContext().getResources().getDrawable(R.drawable.essence_icon));
        }
        mDescription.setText(desc);

        setOwner(mItem.getOwner());
        setImages(mItem.getImages());
        // The adapter passes false for the last row, so only that row hides the divider.
        mBottomDivider.setVisibility(drawBottomDivider ? VISIBLE : View.GONE);
    }

    private void setImages(List<DiscoverPhoto> images) {
        // A null or empty list hides the badge; three photos show "3".
        if (images != null && images.size() > 0) {
            mImageText.setVisibility(VISIBLE);
            mImageText.setText(String.valueOf(images.size()));
        } else {
            mImageText.setVisibility(GONE);
        }
    }

    private void setOwner(IhpUser user) {
        mOwnerName.setText(user.getName());
        mOwnerAvatar.setUser(user);
    }

    private void toggleFollowed() {
        MobclickAgent.onEvent(getContext(), "click_up_on_topic");

        // Without a token the user is sent to login and neither the bar nor the model changes.
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
                .hasToken()) {
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            // The bar is updated before any request is made: flipping a followed state with 10
            // followers shows unfollowed with 9.
            boolean isSet = !mActionBar.isFollowed();
            mActionBar.setIsFollowed(isSet);
            if (isSet) {
                mActionBar.increaseFollowCount();
            } else {
                mActionBar.decreaseFollowCount();
            }
            mActionBar.startFollowAnimation();

            // FollowTask reads mItem.isFollowed when it is built, and the model has not changed
            // yet, so the request goes in the same direction as the new bar state. Each callback
            // reloads both values from the model, which undoes the bar change when the model did
            // not change.
            new FollowTask(mItem) {

                @Override
                protected void onFollowSuccess() {
                    mActionBar.setIsFollowed(mItem.isFollowed());
                    mActionBar.setFollowText(mItem.getFollowCount());
                }

                @Override
                protected void onFollowFailed() {
                    mActionBar.setIsFollowed(mItem.isFollowed());
                    mActionBar.setFollowText(mItem.getFollowCount());
                }

                @Override
                protected void onLoginRequired() {
                    mActionBar.setIsFollowed(mItem.isFollowed());
                    mActionBar.setFollowText(mItem.getFollowCount());
                    DynamicItemView.this.getContext().startActivity(
                            new Intent(DynamicItemView.this.getContext(), LoginActivity.class));
                }
            }.execute();
        }
    }

    private void showDetail() {
        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
        intent.setAction("detail");
        // The item is handed over through a static slot before the activity starts; the "detail"
        // action here differs from the "comments" action used by actionComment.
        DynamicDetailActivity.setPendingDynamicItem(mItem);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The row itself opens detail; the avatar and name have their own listeners, so taps on
        // them show the owner dialog instead.
        if (v == this) {
            showDetail();
        } else if (v == mOwnerAvatar || v == mOwnerName) {
            new UserInfoDialog(getContext(), mItem.getOwner()).show();
        }
    }

    // mActionBar actions
    @Override
    public void actionFollow() {
        toggleFollowed();
    }

    @Override
    public void actionComment() {
        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
        intent.setAction("comments");
        DynamicDetailActivity.setPendingDynamicItem(mItem);
        getContext().startActivity(intent);
    }


    @Override
    public void actionShare() {
        MobclickAgent.onEvent(getContext(), "click_share_on_topic");
        // The context must be a BaseActivity or this cast throws.
        ShareService.shareDynamic((BaseActivity)getContext(), mItem);
    }

    @Override
    public void onDataChange(JsonItem item) {
        // Notifications from any other item are ignored. Only the counts, follow state and owner
        // are refreshed; the description and images stay as last bound.
        if (mItem == item) {
            mActionBar.setCommentText(mItem.getCommentCount());
            mActionBar.setIsFollowed(mItem.isFollowed());
            mActionBar.setFollowText(mItem.getFollowCount());
            setOwner(mItem.getOwner());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Once detached, the view gets no updates until setDynamicItem registers it again.
        if (mItem != null) {
            mItem.removeDataChangeListener(this);
        }
    }
}
