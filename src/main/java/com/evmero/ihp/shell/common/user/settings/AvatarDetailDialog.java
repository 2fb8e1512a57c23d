/*
 * Shows a user's avatar in a dialog as a square image whose side comes from the
 * user_avatar_detail_size dimension. The image is loaded from the given URL by the app's image
 * loader.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmero.ihp.R;
import com.evmero.ihp.image.IhpImageLoader;

public class AvatarDetailDialog extends Dialog {

	public AvatarDetailDialog(Context context, String avatarUrl) {
		super(context, R.style.Dialog_Base);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The same pixel size is used for width and height, and FIT_XY stretches the picture to
		// fill that square.
		int size = context.getResources().getDimensionPixelSize(R.dimen.user_avatar_detail_size);
		setContentView(imageView, new ViewGroup.LayoutParams(size, size));
		IhpImageLoader.getInstance().display(imageView, avatarUrl);
	}

}
