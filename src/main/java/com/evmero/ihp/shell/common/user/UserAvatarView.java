/*
 * Shows a round user avatar with an optional VIP badge on top, inflated from a single layout by
 * every constructor. setUser picks the image: a placeholder when there is no user, the avatar URL
 * loaded with the user's default avatar as fallback, or the default alone when the URL is empty.
 * The badge is visible only for VIP users when logo is true, and type chooses its size. The
 * shorter setUser overloads default to showing the badge at TYPE_MIDDLE.
 */
package com.evmero.ihp.shell.common.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.CircleImageView;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.image.ImageDisplayerWithDefault;
import com.evmero.ihp.model.IhpUser;

public class UserAvatarView extends FrameLayout {

	public static final int TYPE_LARGE = 1;
	public static final int TYPE_MIDDLE = 2;
	public static final int TYPE_SMALL = 3;

	private CircleImageView mAvatar;
	private ImageView mLogo;

	public UserAvatarView(Context context) {
		super(context);
		init(null);
	}

	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.user_avatar_layout,
				this);
		mAvatar = (CircleImageView) findViewById(R.id.user_avatar_image);
		// XML attributes given to this view are passed on to the circle image; from the
		// one-argument constructor, attrs is null.
		mAvatar.applyAttrs(attrs);
		mLogo = (ImageView) findViewById(R.id.user_avatar_logo);
	}

	public void setUser(IhpUser user) {
		setUser(user, TYPE_MIDDLE);
	}

	public void setUser(IhpUser user, int type) {
		setUser(user, true, type);
	}

	public void setUser(IhpUser user, boolean logo, int type) {
		if (user == null) {
			mAvatar.setImageResource(R.drawable.avatar_default_unknown);
			mLogo.setVisibility(GONE);
		} else {
			// A null URL and an empty URL both skip the image loader and show the default avatar
			// at once.
			if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 0) {
				IhpImageLoader.getInstance().display(
						new ImageDisplayerWithDefault(mAvatar, user
								.getDefaultAvatar()), user.getAvatarUrl());
			} else {
				mAvatar.setImageResource(user.getDefaultAvatar());
			}

			int visibility = logo && user.isVip() ? VISIBLE : GONE;
			mLogo.setVisibility(visibility);

			// The badge image is chosen whenever logo is true, even for non-VIP users, whose badge
			// stays hidden.
			if (logo) {
				// Only TYPE_LARGE sets the badge's bottom margin; the other types leave whatever
				// margin the layout params already hold.
				switch (type) {
				case TYPE_LARGE:
					mLogo.setImageResource(R.drawable.user_avatar_vip_logo_large);
					MarginLayoutParams layoutParams = (MarginLayoutParams) mLogo
							.getLayoutParams();
					layoutParams.bottomMargin = getContext().getResources()
							.getDimensionPixelSize(
									R.dimen.user_avatar_large_logo_margin_bottom);
					break;
				// Any type other than TYPE_LARGE and TYPE_SMALL, TYPE_MIDDLE included, gets the
				// middle badge.
				default:
					mLogo.setImageResource(R.drawable.user_avatar_vip_logo_middle);
					break;
				case TYPE_SMALL:
					mLogo.setImageResource(R.drawable.user_avatar_vip_logo_small);
					break;
				}
			}
		}
	}

	public ImageView getAvatarImage() {
		return mAvatar;
	}

}
