/*
 * One row of the info list. It shows an item's title, its creation time to the minute and an
 * optional thumbnail, and it opens the item's detail screen when tapped. setInfoItem fills the row
 * and greys the title if InfoReadManager already lists the item's id. The tap handler marks the
 * item read, greys the title, and passes the item and a dialog title to InfoDetailActivity through
 * a static pending slot before starting that activity. The owner must call setDetailDialogTitle
 * and setInfoItem before the first tap.
 */
package com.evmero.ihp.shell.info;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.image.FadeInImageDisplayer;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.model.info.InfoItem;
import com.evmero.ihp.shell.info.detail.InfoDetailActivity;

public class InfoItemView extends FrameLayout {
    private InfoItem mInfoItem;
    private TextView mTitle;
    private TextView mTime;
    private ImageView mImageThumb;
    private int mDetailDialogTitleId;

    public InfoItemView(Context context) {
        super(context);
        init();
    }

    public InfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor ends here. The layout is inflated straight into this frame, and the click
     * listener is attached to the whole row.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.info_ist_item, this);
        mTitle = (TextView) findViewById(R.id.info_item_title);
        mTime = (TextView) findViewById(R.id.info_item_time);
        mImageThumb = (ImageView) findViewById(R.id.info_item_image);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetail();
            }
        });
    }

    public void setInfoItem(InfoItem infoItem) {
        mInfoItem = infoItem;
        mTitle.setText(mInfoItem.getTitle());
        // This needs InfoReadManager.init to have run first, because getInstance returns whatever
        // init last stored.
        boolean isRead = InfoReadManager.getInstance().isInfoRead(infoItem.getId());
        mTitle.setTextColor(getContext().getResources().getColor(isRead ? R.color.gray_text_color : R.color.content_text_color));
        mTime.setText(TimeUtil.getMinute(infoItem.getCreatedTime()));
        // Both branches set visibility because the adapter reuses row views: a row that once
        // showed a picture must hide it again when the next item has a null or empty URL.
        if (mInfoItem.getImageUrl() != null && mInfoItem.getImageUrl().length() > 0) {
            mImageThumb.setVisibility(View.VISIBLE);
            IhpImageLoader.getInstance().display(
                    new FadeInImageDisplayer(mImageThumb, R.drawable.aerial_default_thumb, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_XY),
                    mInfoItem.getImageUrl());
        } else {
            mImageThumb.setVisibility(View.GONE);
        }

    }

    private void showDetail() {
        if (mInfoItem != null) {
            if (!mInfoItem.isRead()) {
                InfoReadManager.getInstance().setInfoRead(mInfoItem.getId());
                mTitle.setTextColor(getContext().getResources().getColor(R.color.gray_text_color));
            }
            // The item and the resolved title are parked before startActivity so that the new
            // activity can read them once it starts.
            InfoDetailActivity.setPendingInfoItem(mInfoItem, getContext().getResources().getString(mDetailDialogTitleId));
            getContext().startActivity(new Intent(getContext(), InfoDetailActivity.class));
        }
    }

    public void setDetailDialogTitle(int titleId) {
        mDetailDialogTitleId = titleId;
    }
}
