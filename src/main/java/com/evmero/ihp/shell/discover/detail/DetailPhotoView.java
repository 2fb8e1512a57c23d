/*
 * Zoomable photo for the detail screen: setPhoto shows the thumbnail first, then loads the detail
 * image into the same view while a progress indicator stays visible until that load finishes. Taps
 * can be forwarded to a Runnable, and loads still pending for the photo view are cancelled when
 * this view leaves its window.
 */
package com.evmero.ihp.shell.discover.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evmero.ihp.R;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.image.ImageDisplayer;
import com.evmero.ihp.libs.photoview.PhotoView;
import com.evmero.ihp.libs.photoview.PhotoViewAttacher;
import com.evmero.ihp.model.discover.DiscoverPhoto;

public class DetailPhotoView extends FrameLayout {

    /**
     * Upper zoom limit handed to the photo view in init.
     */
    private static final int MAX_SCALE = 5;

    private PhotoView mPhotoView;
    private View mProgressBar;
    private DiscoverPhoto mPhoto;

    public DetailPhotoView(Context context) {
        super(context);
        init();
    }

    public DetailPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.detail_photo_view, this);
        mPhotoView = (PhotoView) findViewById(R.id.detail_photo);
        mPhotoView.setMaximumScale(MAX_SCALE);
        mProgressBar = findViewById(R.id.detail_photo_progress);
    }

    public void setPhoto(DiscoverPhoto discoverPhoto) {
        mPhoto = discoverPhoto;
        // The thumbnail gives the user something to see while the larger detail image downloads;
        // both loads target the same view, so the detail image takes its place when done.
        IhpImageLoader.getInstance().display(mPhotoView, mPhoto.getThumbUrl());

        mProgressBar.setVisibility(View.VISIBLE);
        // The progress indicator is hidden in onLoadFinish, after the parent displayer's own
        // finish handling.
        IhpImageLoader.getInstance().display(new ImageDisplayer(mPhotoView) {
            @Override
            protected void onLoadFinish() {
                super.onLoadFinish();
                mProgressBar.setVisibility(View.GONE);
            }
        }, mPhoto.getDetailUrl());
    }

    public void setOnViewTapListener(final Runnable runnable) {
        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A null runnable leaves taps doing nothing.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops loads still running for the photo view so they do not deliver into a view that is
        // no longer shown.
        IhpImageLoader.getInstance().cancel(mPhotoView);
    }
}
