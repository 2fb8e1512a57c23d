/*
 * Shows one advertisement row, an icon and a title, and opens a matching screen when tapped. All
 * three constructors inflate the same layout into this view and register the view as its own click
 * listener. setAdvertisement stores the item, loads its icon with a default image and colors the
 * title. A tap then routes by the item's type string: "web" opens a web page, "thread" a dynamic
 * detail and "chat_session" a chat, each receiving the item's jump id.
 */
package com.evmero.ihp.shell.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.common.WebPageActivity;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.image.ImageDisplayerWithDefault;
import com.evmero.ihp.model.discover.Advertisement;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;
import com.evmero.ihp.shell.message.chat.detail.ChatDetailActivity;

public class AdvertisementItemView extends RelativeLayout implements
		View.OnClickListener {

	private static final String TAG = AdvertisementItemView.class.getName();

	private ImageView mIcon;
	private TextView mTitle;

	/**
	 * Set by setAdvertisement; showDetail does nothing while it is null.
	 */
	private Advertisement mAdvertisement;

	public AdvertisementItemView(Context context) {
		super(context);
		init();
	}

	public AdvertisementItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdvertisementItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflating with this view as root attaches the layout's views as children, so findViewById
	 * below can find them.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.advertisement_item_view, this);
		mIcon = (ImageView) findViewById(R.id.advertisement_icon);
		mTitle = (TextView) findViewById(R.id.advertisement_title);

		setOnClickListener(this);
	}

	public void setAdvertisement(Advertisement advertisement) {
		mAdvertisement = advertisement;
		// The icon is loaded through the shared image loader, with advertisement_icon_default as
		// the fallback image.
		IhpImageLoader.getInstance().display(
				new ImageDisplayerWithDefault(mIcon,
						R.drawable.advertisement_icon_default),
				advertisement.getIconUrl());

		mTitle.setText(advertisement.getTitle());

		try {
			// The font color is stored without a leading '#', e.g. "FF0000" becomes "#FF0000". An
			// unparsable or missing value throws, which is logged, and the title keeps its current
			// color.
			mTitle.setTextColor(Color.parseColor("#"+mAdvertisement.getFontColor()));
		} catch (Exception e) {
			IhpLog.e(TAG, null, e);
		}
	}

	private void showDetail() {
		if (mAdvertisement != null) {
			// 显示广告详情页
			if ("web".equals(mAdvertisement.getType())) {
				showWebAdvertisement(mAdvertisement);
			} else if ("thread".equals(mAdvertisement
					.getType())) {
				showDynamicAdvertisement(mAdvertisement);
			} else if ("chat_session"
					.equals(mAdvertisement.getType())) {
				showChatWithAdvertisement(mAdvertisement);
			}
		}
	}

	/**
	 * 显示广告网页
	 * 
	 * @param advertisement
	 */
	private void showWebAdvertisement(Advertisement advertisement) {
		// The type check repeats the one in showDetail, so a direct call opens nothing for any
		// other type.
		if (advertisement != null
				&& "web".equals(advertisement.getType())) {
			Intent intent = new Intent(getContext(), WebPageActivity.class);
			intent.putExtra("title",
					advertisement.getTitle());
			// For web items the jump id is passed as the page URL.
			intent.putExtra("url",
					advertisement.getJumpId());
			getContext().startActivity(intent);
		}
	}

	/**
	 * 显示广告动态
	 * 
	 * @param advertisement
	 */
	private void showDynamicAdvertisement(Advertisement advertisement) {
		if (advertisement != null
				&& "thread".equals(advertisement.getType())) {
			Intent intent = new Intent(getContext(),
					DynamicDetailActivity.class);
			intent.putExtra("dynamic_id",
					advertisement.getJumpId());
			getContext().startActivity(intent);
		}
	}

	/**
	 * 显示广告聊天
	 * 
	 * @param advertisement
	 */
	private void showChatWithAdvertisement(Advertisement advertisement) {
		if (advertisement != null
				&& "chat_session".equals(advertisement
						.getType())) {
			Intent intent = new Intent(getContext(),
					ChatDetailActivity.class);
			intent.putExtra("chat_with_id",
					advertisement.getJumpId());
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks on this view itself are handled, since init registers this view as its own
		// listener.
		if (v == this) {
			showDetail();
		}
	}

}
