/*
 * Bottom dialog offering three upload sources: a gallery photo, a Youku video and a local video,
 * with the camera entry hidden. Each action first checks for a login token and opens LoginActivity
 * if there is none, leaving the dialog open. Otherwise the photo and local-video actions launch a
 * picker through the owning BaseActivity's result-handler variant of startActivityForResult. The
 * picked URI is then forwarded as intent data to UploadPhotoActivity or UploadLocalVideoActivity.
 * The Youku action delegates to the third-party manager, passing the runnable set through
 * setUploadSuccessRunnable.
 */
package com.evmero.ihp.shell.discover.upload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.dialog.BottomDialog;
import com.evmero.ihp.shell.discover.upload.localvideo.UploadLocalVideoActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;

public class UploadTypeDialog extends BottomDialog {
    /**
     * Handed to the Youku uploader; stays null unless setUploadSuccessRunnable ran before the
     * Youku option is tapped.
     */
    private Runnable mUploadSuccessRunnable;

    /**
     * Typed as BaseActivity because only its startActivityForResult overload takes an
     * ActivityResultHandler.
     */
    private BaseActivity mActivity;

    public UploadTypeDialog(BaseActivity activity) {
        super(activity);
        mActivity = activity;
        init();
    }

    private void init() {
        setContentView(R.layout.upload_type_layout);
        // The camera entry is hidden, leaving gallery, Youku and local video as the only clickable
        // options.
        findViewById(R.id.open_camera).setVisibility(View.GONE);
        findViewById(R.id.open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhoto();
            }
        });
        findViewById(R.id.open_youku_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadYoukuVideo();
            }
        });

        findViewById(R.id.open_local_video).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadLocalVideo();
            }
        });
    }

    /**
     * Read when the Youku option is tapped, so it must be set before then to take effect.
     */
    public void setUploadSuccessRunnable(Runnable uploadSuccessRunnable) {
        mUploadSuccessRunnable = uploadSuccessRunnable;
    }

    private void uploadPhoto() {
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
                .hasToken()) {
            // Without a token the login screen opens instead; no picker starts and the dialog is
            // not dismissed.
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
            pickPhotoIntent.setType("image/*");
            // The pick result goes to this handler instead of the activity's own result callback.
            mActivity.startActivityForResult(pickPhotoIntent, new BaseActivity.ActivityResultHandler() {

                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // Cancelled picks and results without a URI are ignored, so
                    // UploadPhotoActivity always receives a data URI.
                    if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                        Intent intent = new Intent(mActivity, UploadPhotoActivity.class);
                        intent.setData(data.getData());
                        mActivity.startActivity(intent);
                    }
                }
            });
            // Dismissing after launch is fine because the result handler was passed to mActivity,
            // not kept by the dialog.
            dismiss();
        }
    }

    private void uploadYoukuVideo() {
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
                .hasToken()) {
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            IhpApp.getInstance().getThirdPartyManager().getYoukuImpl()
                    .uploadVideo(mUploadSuccessRunnable);
            dismiss();
        }
    }

    private void uploadLocalVideo() {
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
                .hasToken()) {
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            try {
                selectVideoByPick();
            } catch (ActivityNotFoundException exception) {
                // No picker available, fall back to GET_CONTENT
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        selectVideoByGetContent();
                    }
                });
            }
            dismiss();
        }
    }

    private void selectVideoByPick() {
        Intent pickVideoIntent = new Intent(Intent.ACTION_PICK);
        pickVideoIntent.setType("video/*");
        mActivity.startActivityForResult(pickVideoIntent, new BaseActivity.ActivityResultHandler() {

            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    Intent uploadIntent = new Intent(mActivity, UploadLocalVideoActivity.class);
                    uploadIntent.setData(data.getData());
                    mActivity.startActivity(uploadIntent);
                }
            }
        });
    }

    /**
     * Same result handling as the pick variant, but asks any content provider for a video through
     * ACTION_GET_CONTENT.
     */
    private void selectVideoByGetContent() {
        Intent pickVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickVideoIntent.setType("video/*");
        mActivity.startActivityForResult(pickVideoIntent, new BaseActivity.ActivityResultHandler() {

            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    Intent uploadIntent = new Intent(mActivity, UploadLocalVideoActivity.class);
                    uploadIntent.setData(data.getData());
                    mActivity.startActivity(uploadIntent);
                }
            }
        });
    }

}
