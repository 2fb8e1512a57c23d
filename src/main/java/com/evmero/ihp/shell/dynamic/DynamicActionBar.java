/*
 * Renders a row of follow, comment and share controls with their counts and selected states, and
 * forwards each tap to one ActionInterface listener. Whether the item is followed is kept only in
 * the follow layout's selected flag. The follow count is cached in mFollowCount, so
 * increaseFollowCount and decreaseFollowCount step from the last number set rather than from the
 * shown text. Taps go through onClick, which matches the tapped view by identity and calls the
 * listener's matching method.
 */
package com.evmero.ihp.shell.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmero.ihp.R;

public class DynamicActionBar extends FrameLayout implements View.OnClickListener {
    private TextView mFollowText;
    private TextView mCommentText;

    private View mFollowLayout;
    private View mCommentLayout;
    private View mFollowIcon;
    private View mShareLayout;

    /**
     * Last value given to setFollowText, kept even when it is zero or negative; the shown text can
     * be a label instead of a number, so the count is never read back from the view.
     */
    private int mFollowCount;

    private ActionInterface mActionInterface;

    /**
     * Loaded on the first startFollowAnimation call and then reused for every later call.
     */
    private Animation mFollowAnimation;

    public DynamicActionBar(Context context) {
        super(context);
        init();
    }

    public DynamicActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates the layout directly into this FrameLayout, so the findViewById lookups below
        // find its children; they would return null if run before this line.
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_detail_actions, this);

        mFollowLayout = findViewById(R.id.dynamic_follow_layout);
        mFollowLayout.setOnClickListener(this);
        mFollowText = (TextView) findViewById(R.id.dynamic_follow_text);
        mFollowIcon = findViewById(R.id.dynamic_follow_icon);

        mCommentLayout = findViewById(R.id.dynamic_comment_layout);
        mCommentLayout.setOnClickListener(this);
        mCommentText = (TextView) findViewById(R.id.dynamic_comment_text);

        mShareLayout = findViewById(R.id.dynamic_share_layout);
        mShareLayout.setOnClickListener(this);
    }


    /**
     * A positive count shows as the number and anything else shows the comment label, so 3 shows
     * "3" while 0 shows the label.
     */
    public void setCommentText(int count) {
        if (count > 0) {
            mCommentText.setText(String.valueOf(count));
        } else {
            mCommentText.setText(R.string.comment);
        }
    }

    public void setCommentSelected(boolean isSelected) {
        mCommentLayout.setSelected(isSelected);
    }

    public void setFollowText(int count) {
        // The value is stored before the check, so calling decreaseFollowCount at 0 stores -1 and
        // the label is shown.
        mFollowCount = count;

        if (mFollowCount > 0) {
            mFollowText.setText(String.valueOf(count));
        } else {
            mFollowText.setText(R.string.up);
        }
    }

    public void setIsFollowed(boolean isFollowed) {
        mFollowLayout.setSelected(isFollowed);
    }

    public boolean isFollowed() {
        // setIsFollowed and isFollowed share the selected flag as their only state, so the
        // displayed state and the reported state always agree.
        return mFollowLayout.isSelected();
    }

    public void increaseFollowCount() {
        setFollowText(mFollowCount + 1);
    }

    public void decreaseFollowCount() {
        setFollowText(mFollowCount - 1);
    }

    public void startFollowAnimation() {
        if(mFollowAnimation == null) {
            mFollowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.icon_scale);
        }
        // The one shared Animation instance is cancelled before it is started again on the icon.
        mFollowAnimation.cancel();
        mFollowIcon.startAnimation(mFollowAnimation);
    }

    private void onFollowClick() {
        // When no listener has been set, follow taps are ignored; the comment and share handlers
        // below do the same.
        if (mActionInterface != null) {
            mActionInterface.actionFollow();
        }
    }

    private void onCommentClick() {
        if (mActionInterface != null) {
            mActionInterface.actionComment();
        }
    }

    private void onShareClick() {
        if (mActionInterface != null) {
            mActionInterface.actionShare();
        }
    }

    public void setActionInterface(ActionInterface actionInterface) {
        mActionInterface = actionInterface;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the three layouts registered in init; any other
        // view is ignored.
        if (v == mFollowLayout) {
            onFollowClick();
        } else if (v == mCommentLayout) {
            onCommentClick();
        } else if (v == mShareLayout) {
            onShareClick();
        }
    }

    public static interface ActionInterface {
        public void actionComment();

        public void actionFollow();

        public void actionShare();
    }
}
