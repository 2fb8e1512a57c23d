/*
 * Bottom dialog offering camera or gallery as the image source, with its two video options hidden.
 * Each choice starts an activity through the hosting BaseActivity with a result handler. A
 * successful result passes the image Uri to the ImageHandler and dismisses the dialog, while a
 * cancelled result leaves it open. The camera path has two modes chosen by a global flag: a plain
 * capture that reads the Uri from the result, or one that first creates a media store entry and
 * passes it as the output location.
 */
package com.evmero.ihp.shell.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.dialog.BottomDialog;
import com.evmero.ihp.common.util.TimeUtil;

public class PickImageDialog extends BottomDialog {
    private BaseActivity mActivity;
    private ImageHandler mImageHandler;

    public PickImageDialog(BaseActivity context, ImageHandler imageHandler) {
        super(context);
        mActivity = context;
        mImageHandler = imageHandler;
        init();
    }

    private void init() {
        setContentView(R.layout.upload_type_layout);

        findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraAvatar();
            }
        });

        findViewById(R.id.open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryAvatar();
            }
        });

        findViewById(R.id.open_youku_video).setVisibility(View.GONE);
        findViewById(R.id.open_local_video).setVisibility(View.GONE);
    }

    private void openCameraAvatarWithUri() {
        String time = TimeUtil.getCurrentSecond();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, time);
        // A new external image row titled with the current-second string gives the camera a target
        // before capture starts.
        final Uri outputUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        mActivity.startActivityForResult(intent, new BaseActivity.ActivityResultHandler() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // If the result carries no Uri, the pre-created outputUri is used instead.
                    Uri uri = data == null ? null : data.getData();
                    if (uri == null) {
                        uri = outputUri;
                    }

                    if (mImageHandler != null) {
                        mImageHandler.handleImage(uri);
                    }
                    dismiss();
                }
            }
        });
    }

    private void openCameraAvatar() {
        // Once the flag is set, every later capture takes the pre-created output Uri path.
        if (IhpApp.getInstance().getDataManager().getGlobalData().isFixCameraUri()) {
            openCameraAvatarWithUri();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mActivity.startActivityForResult(intent, new BaseActivity.ActivityResultHandler() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful capture without a Uri sets the flag so the next attempt uses
                    // openCameraAvatarWithUri; this attempt hands no image to the handler but
                    // still dismisses.
                    if (data == null || data.getData() == null) {
                        IhpApp.getInstance().getDataManager().getGlobalData().setFixCameraUri(true);
                    } else {
                        if (mImageHandler != null) {
                            mImageHandler.handleImage(data.getData());
                        }
                    }
                    dismiss();
                }
            }
        });
    }

    private void openGalleryAvatar() {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to any image MIME type.
        pickPhotoIntent.setType("image/*");
        mActivity.startActivityForResult(pickPhotoIntent, new BaseActivity.ActivityResultHandler() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    if (mImageHandler != null) {
                        mImageHandler.handleImage(data.getData());
                    }
                    dismiss();
                }
            }
        });
    }

    public interface ImageHandler {
        public void handleImage(Uri imageUri);
    }
}
