/*
 * Previews the image passed as the launching intent's data URI, collects a description of up to 25
 * characters and a raw-image choice, and on confirm hands the URI, text and flag to an Uploader
 * before closing. The preview bitmap is scaled through BitmapUtil and recycled when replaced or on
 * finish. The uploader comes from binding UploadPhotoService the first time confirm is pressed.
 * The connection callback then performs the upload, and onDestroy unbinds if a connection is still
 * held. Confirm is enabled only while the description is non-empty.
 */
package com.evmero.ihp.shell.discover.upload;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.LengthToastInputFilter;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.util.BitmapUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.shell.discover.upload.service.UploadPhotoService;
import com.evmero.ihp.shell.discover.upload.service.Uploader;

public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImageView;
    private EditText mDescriptionEdit;
    private View mCancelBtn;
    private TextView mConfirmBtn;
    private CheckBox mUploadRawImage;

    /**
     * Decoded preview bitmap owned by this activity; recycled when replaced in setImage and again
     * in finish.
     */
    private Bitmap mBitmap;

    private Uploader mUploader;
    /**
     * Set when upload binds the service and cleared on disconnect; onDestroy unbinds only while it
     * is non-null.
     */
    private ServiceConnection mServiceConncection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_photo_layout);
        init();
    }

    private void init() {
        mImageView = (ImageView) findViewById(R.id.upload_photo_preview);
        setImage(getIntent().getData(), mImageView);
        mDescriptionEdit = (EditText) findViewById(R.id.upload_photo_description_edit);
        // The description is capped at 25 characters by a LengthToastInputFilter given the
        // length-tip string.
        mDescriptionEdit.setFilters(new InputFilter[] { new LengthToastInputFilter(this,
                25, getResources().getString(
                        R.string.photo_title_length_tip)) });
        mDescriptionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Confirm follows the text, so deleting the last character disables it again.
                mConfirmBtn.setEnabled(s.length() > 0);
            }
        });

        mCancelBtn = findViewById(R.id.title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        mConfirmBtn = (TextView) findViewById(R.id.title_bar_confirm);
        mConfirmBtn.setText(R.string.confirm);
        mConfirmBtn.setOnClickListener(this);
        // Starts disabled because the field starts empty; the watcher above re-enables it once
        // text is typed.
        mConfirmBtn.setEnabled(false);

        mUploadRawImage = (CheckBox) findViewById(R.id.upload_photo_raw);
    }

    private void setImage(Uri uri, ImageView imageView) {
        // Any previous bitmap is recycled before replacement to free its pixels; the isRecycled
        // check avoids recycling it twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        // 1024 * 1024 = 1,048,576 is passed to createFitBitmap as its size bound.
        mBitmap = BitmapUtil.createFitBitmap(this, uri, 1024 * 1024);
        if (mBitmap == null) {
            // On a null result only a debug toast appears; the preview stays empty, while confirm
            // still uploads from the URI.
            ToastUtil.debug("invalid image");
        } else {
            imageView.setImageDrawable(new BitmapDrawable(getResources(), mBitmap));
        }
    }

    private void upload() {
        // Once a previous connection has supplied an uploader, the upload goes straight to it
        // without binding again.
        if (mUploader != null) {
            mUploader.uploadPhoto(getIntent().getData(), mDescriptionEdit.getText().toString(),
                    mUploadRawImage.isChecked());
        } else {
            // Bind the upload service first and upload once it is connected. The connection is
            // kept so onDestroy can unbind, and cleared again on disconnect.
            mServiceConncection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The binder is cast to Uploader, so the service's binder must implement it or
                    // this throws.
                    mUploader = (Uploader) service;
                    // The description and checkbox are read when the connection arrives, not at
                    // the moment confirm was tapped.
                    mUploader.uploadPhoto(getIntent().getData(), mDescriptionEdit.getText()
                            .toString(), mUploadRawImage.isChecked());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mUploader = null;
                    mServiceConncection = null;
                }
            };
            bindService(new Intent(this, UploadPhotoService.class), mServiceConncection,
                    BIND_AUTO_CREATE);

        }
        ToastUtil.debug("upload :" + getIntent().getData().getPath() + "\ndescription :"
                + mDescriptionEdit.getText());
    }

    @Override
    public void finish() {
        super.finish();
        // Nulling the field after recycling lets later setImage or finish calls skip it.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mServiceConncection != null) {
            unbindService(mServiceConncection);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelBtn) {
            finish();
        } else if (v == mConfirmBtn) {
            // upload runs before finish, so the bind request and its connection object exist
            // before the activity closes.
            upload();
            finish();
        }
    }
}
