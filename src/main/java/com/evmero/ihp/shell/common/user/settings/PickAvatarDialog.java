/*
 * Lets the user pick an image, crops it to a square avatar when a system crop activity exists, and
 * uploads it with ModifyAvatarTask. show opens PickImageDialog, whose picked Uri goes to
 * cropAvatarFromImage and then, as a Bitmap, to doSetAvatar. The optional AvatarChangeListener
 * hears about the picked bitmap before the upload and about its success or failure after.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.util.BitmapUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.shell.common.PickImageDialog;
import com.evmero.ihp.shell.me.login.LoginActivity;

import java.util.List;

public class PickAvatarDialog {
    private BaseActivity mActivity;
    private AvatarChangeListener mAvatarPickedListener;

    public PickAvatarDialog(BaseActivity activity) {
        mActivity = activity;
    }

    public void show() {
        new PickImageDialog(mActivity, new PickImageDialog.ImageHandler() {
            @Override
            public void handleImage(Uri imageUri) {
                // A null Uri ends the flow without any listener callback.
                if (imageUri != null) {
                    cropAvatarFromImage(imageUri);
                }
            }
        }).show();
    }

    private void cropAvatarFromImage(Uri imageUrl) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUrl, "image/*");
        // Looks for activities that handle the crop action; only the first match is used.
        List<ResolveInfo> resInfos = mActivity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfos.size() <= 0) {
            // With no crop handler, the image is turned into a bitmap by
            // BitmapUtil.createFitBitmap and used without cropping.
            doSetAvatar(BitmapUtil.createFitBitmap(mActivity, imageUrl, 10240));
        } else {
            ResolveInfo res = resInfos.get(0);
            intent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
            // These extras request a 1:1 crop returned as a 300 by 300 bitmap inside the result
            // Intent rather than written to a file.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            mActivity.startActivityForResult(intent, new BaseActivity.ActivityResultHandler() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // A cancelled crop returns another result code and is dropped silently, so the
                    // listener is not called.
                    if (Activity.RESULT_OK == resultCode) {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        doSetAvatar(bitmap);
                    }
                }
            });
        }
    }

    private void doSetAvatar(final Bitmap avatarImage) {
        // onPickAvatar fires before the upload starts, so a listener can show the new image at
        // once.
        if (mAvatarPickedListener != null) {
            mAvatarPickedListener.onPickAvatar(avatarImage);
        }
        new ModifyAvatarTask(avatarImage){
            @Override
            protected void onModifySuccess(String url) {
                // The listener is read at callback time, so one set after show still receives
                // upload results.
                if(mAvatarPickedListener != null){
                    mAvatarPickedListener.onSetAvatarSuccess(avatarImage, url);
                }
                ToastUtil.debug("modify success,url:"+ url);
            }

            @Override
            protected void onModifyFailed(String message) {
                ToastUtil.debug("modify failed："+ message);
                if(mAvatarPickedListener != null){
                    mAvatarPickedListener.onSetAvatarFailed(avatarImage);
                }
            }

            @Override
            protected void onLoginRequired(){
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            }
        }.execute();

    }

    public void setAvatarPickedListener(AvatarChangeListener listener) {
        this.mAvatarPickedListener = listener;
    }

    public interface AvatarChangeListener {
        public void onPickAvatar(Bitmap avatar);
        public void onSetAvatarSuccess(Bitmap avatar, String url);
        public void onSetAvatarFailed(Bitmap avatar);
    }
}
