/*
 * Bar of like, comment and share buttons for a discover item. Clicks on the three areas go to an
 * ActionInterface supplied by the host, but only while the bar is enabled. The host drives what is
 * shown: setlikeText and setCommentText show a count or a fallback label, and each area's selected
 * state marks it as active. increaseLikeCount and decreaseLikeCount work from the last count
 * passed to setlikeText.
 */
package com.evmero.ihp.shell.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmero.ihp.R;

public class DiscoverActionBar extends FrameLayout implements View.OnClickListener {

	private View mlikeLayout;
	private View mLikeIcon;
	private TextView mlikeText;

	private View mCommentLayout;
	private TextView mCommentText;

	private View mShareLayout;

	private Animation mLikeAnimation;

	private ActionInterface mActionInterface;
	
	/**
	 * Holds the last count given to setlikeText. The increase and decrease methods start from it,
	 * so setlikeText must be called first with the item's real count.
	 */
	private int mLikeCount;

	public DiscoverActionBar(Context context) {
		super(context);
		init();
	}

	public DiscoverActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.discover_detail_actions, this);

		mlikeLayout = findViewById(R.id.discover_like_layout);
		mlikeLayout.setOnClickListener(this);
		mLikeIcon = findViewById(R.id.discover_like_icon);
		mlikeText = (TextView) findViewById(R.id.discover_like_text);

		mCommentLayout = findViewById(R.id.discover_comment_layout);
		mCommentLayout.setOnClickListener(this);
		mCommentText = (TextView) findViewById(R.id.discover_comment_text);

		mShareLayout = findViewById(R.id.discover_share_layout);
		mShareLayout.setOnClickListener(this);

	}

	public void setCommentText(int count) {
		// A count of zero or less shows the comment label instead of a number.
		if (count > 0) {
			mCommentText.setText(String.valueOf(count));
		} else {
			mCommentText.setText(R.string.comment);
		}
	}

	public void setCommentSelected(boolean enable) {
		mCommentLayout.setSelected(enable);
	}

	public void setlikeText(int count) {
		mLikeCount = count;
		if (count > 0) {
			mlikeText.setText(String.valueOf(count));
		} else {
			mlikeText.setText(R.string.like);
		}
	}

	public void setIslikeed(boolean enable) {
		// The like area's selected state is the only record of whether the item is liked; islikeed
		// reads it back.
		mlikeLayout.setSelected(enable);;
	}
	
	public boolean islikeed() {
		return mlikeLayout.isSelected();
	}
	
	public void increaseLikeCount(){
		setlikeText(mLikeCount + 1);
	}
	
	public void decreaseLikeCount(){
		// From 1 this goes to 0 and shows the like label. From 0 it stores -1 and still shows the
		// label.
		setlikeText(mLikeCount - 1);
	}
	
	public void startLikeAnimation(){
		if (mLikeAnimation == null) {
			mLikeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.icon_scale);
		}
		// The animation is loaded once and reused. Cancelling it before starting again lets a
		// quick second tap restart the scale animation from the beginning.
		mLikeAnimation.cancel();
		mlikeLayout.startAnimation(mLikeAnimation);
	}

	private void onlikeClick() {
		if (mActionInterface != null) {
			mActionInterface.actionlike();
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
		// A disabled bar drops every click without calling the interface.
		if (isEnabled()) {
			if (v == mlikeLayout) {
				onlikeClick();
			} else if (v == mCommentLayout) {
				onCommentClick();
			} else if (v == mShareLayout) {
				onShareClick();
			}
		}
	}

	public interface ActionInterface {
		public void actionlike();

		public void actionComment();

		public void actionShare();
	}
}
