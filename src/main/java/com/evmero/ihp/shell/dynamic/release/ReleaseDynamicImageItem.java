/*
 * One tile in the release grid that shows an image and carries its upload to the server. A local
 * path goes through uploadImage: the thumbnail is dimmed, a background AsyncTask compresses the
 * file to at most MAX_IMAGE_SIZE, and the resulting stream feeds an UploadDynamicImageTask whose
 * callbacks drive the progress ring, the retry button and the finished flag. An already uploaded
 * image goes through setImage and is marked finished at once. The owner learns of successes and
 * removals through UploadStateListener, and reads isUploadFinished and getImageId.
 */
package com.evmero.ihp.shell.dynamic.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.AdjustSizeLayout;
import com.evmero.ihp.common.customview.RoundProgressBar;
import com.evmero.ihp.common.util.BitmapUtil;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.image.ImageDisplayerWithDefault;
import com.evmero.ihp.libs.utils.StringUtil;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;

public class ReleaseDynamicImageItem extends FrameLayout implements View.OnClickListener {
    private ImageView mImageThumb;
    private RoundProgressBar mProgressBar;
    private View mRemoveBtn;
    private View mRetryBtn;

    private UploadDynamicImageTask mUploadTask;
    /**
     * False from uploadImage until the server returns an id; a failure leaves it false, so the
     * item stays unfinished until a retry succeeds.
     */
    private boolean mIsUploadFinish;
    private String mImageId;
    private UploadStateListener mUploadStateListener;
    /**
     * Kept so retry and the post-login restart can compress and upload the same file again; stays
     * null for items filled by setImage.
     */
    private String mFilePath;

    /**
     * 1024 * 1024 = 1,048,576, the limit handed to BitmapUtil.getCompressedImageStream.
     */
    private static final int MAX_IMAGE_SIZE = 1024 * 1024;

    private static final float IMAGE_ALPHA_UNFINISHED = 0.5f;

    public ReleaseDynamicImageItem(Context context) {
        super(context);
        init();
    }

    public ReleaseDynamicImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.release_dynamic_image_item, this);

        mImageThumb = (ImageView) findViewById(R.id.dynamic_image_item_thumb);
        AdjustSizeLayout thumbContainer = (AdjustSizeLayout) findViewById(R.id.dynamic_image_item_thumb_container);
        thumbContainer.setContentProportion(1.33f);
        mRemoveBtn = findViewById(R.id.dynamic_image_item_remove);
        mRemoveBtn.setOnClickListener(this);

        mProgressBar = (RoundProgressBar) findViewById(R.id.dynamic_image_item_upload_progress);
        mRetryBtn = findViewById(R.id.dynamic_image_item_upload_retry);
        mRetryBtn.setOnClickListener(this);
    }

    public void uploadImage(String path) {
        mIsUploadFinish = false;

        this.mFilePath = path;
        // The local file is shown at once, dimmed below, before any upload has started.
        Picasso.with(getContext()).load(new File(path)).placeholder(R.drawable.default_error).fit().into(mImageThumb);
        mImageThumb.setAlpha(IMAGE_ALPHA_UNFINISHED);

        startUploadImageTask();
    }

    public void setImage(String imageId, String imageUrl) {
        mImageId = imageId;
        // No path is set, so retry and startUploadImageTask do nothing for this item.
        mIsUploadFinish = true;
        IhpImageLoader.getInstance().display(
                new ImageDisplayerWithDefault(
                        mImageThumb,
                        R.drawable.aerial_default_thumb,
                        ImageView.ScaleType.CENTER_INSIDE,
                        ImageView.ScaleType.FIT_XY
                ),
                imageUrl
        );

    }

    public String getImageId() {
        return mImageId;
    }

    private void onUploadTaskFailed() {
        // Progress is hidden and retry is shown; mIsUploadFinish stays false, so release stays
        // disabled.
        mRetryBtn.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    private void onUploadTaskSuccess(String imageId) {
        mProgressBar.setVisibility(View.GONE);
        // Full opacity marks the tile as uploaded.
        mImageThumb.setAlpha(1.0f);
        mIsUploadFinish = true;
        mImageId = imageId;
        if (mUploadStateListener != null) {
            mUploadStateListener.onUploadSuccess(imageId);
        }
    }

    private void onUploadProgressChange(int progress) {
        mProgressBar.setProgress(progress);
    }

    private void onUploadBegin() {
        mRetryBtn.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
    }

    private void startUploadImageTask() {
        // Skipped when no file path is known, as for items created by setImage.
        if (!StringUtil.isEmptyString(mFilePath)) {
            if (mUploadTask != null) {
                // The previous upload is aborted so only the newest task updates this tile.
                mUploadTask.abort();
            }

            // Compress off the main thread, then start the upload with the result
            AsyncTask<Void, Integer, InputStream> compressImageTask = new AsyncTask<Void, Integer, InputStream>() {
                @Override
                protected InputStream doInBackground(Void... params) {
                    return BitmapUtil.getCompressedImageStream(
                            mFilePath,
                            MAX_IMAGE_SIZE
                    );
                }

                @Override
                protected void onPostExecute(InputStream inputStream) {
                    // Runs on the main thread after compression; the stream is handed to the task,
                    // which closes it when the request ends.
                    mUploadTask = newTask(inputStream);
                    mUploadTask.execute();
                }
            };

            compressImageTask.execute();

        }
    }

    private UploadDynamicImageTask newTask(InputStream inputStream) {
        return new UploadDynamicImageTask(inputStream) {

            @Override
            public void onRequestBegin(IhpRequest request) {
                super.onRequestBegin(request);
                onUploadBegin();
            }

            // Treats the hosting context as a BaseActivity; after a successful login the whole
            // compress-and-upload sequence runs again.
            @Override
            protected void onLoginRequired() {
                ((BaseActivity) ReleaseDynamicImageItem.this.getContext()).startActivityForResult(
                        new Intent(ReleaseDynamicImageItem.this.getContext(), LoginActivity.class),
                        new BaseActivity.ActivityResultHandler() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    startUploadImageTask();
                                }
                            }
                        });
            }

            @Override
            protected void onUploadSuccess(String imageId) {
                super.onUploadSuccess(imageId);
                onUploadTaskSuccess(imageId);
            }

            @Override
            protected void onUploadFailed() {
                super.onUploadFailed();
                onUploadTaskFailed();
            }

            @Override
            public void onProgressUpdate(int progress) {
                super.onProgressUpdate(progress);
                onUploadProgressChange(progress);
            }
        };
    }

    public boolean isUploadFinished() {
        return mIsUploadFinish;
    }

    public void setUpdateStateListener(UploadStateListener listener) {
        this.mUploadStateListener = listener;
    }

    private void retry() {
        startUploadImageTask();
    }

    private void remove() {
        // Aborting first stops a running upload from reporting into a tile that is leaving the
        // grid.
        if (mUploadTask != null) {
            mUploadTask.abort();
        }

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // The listener runs after removal, so its child count no longer includes this tile.
        if (mUploadStateListener != null) {
            mUploadStateListener.onUploadAbort();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Covers tiles that leave the window, by removal or with the screen, while an upload is
        // still running.
        if (mUploadTask != null) {
            mUploadTask.abort();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRemoveBtn) {
            remove();
        } else if (v == mRetryBtn) {
            retry();
        }
    }

    /**
     * Implemented by the release screen to refresh its button and bring back the add tile.
     */
    public interface UploadStateListener {
        void onUploadSuccess(String imageId);

        void onUploadAbort();
    }
}
