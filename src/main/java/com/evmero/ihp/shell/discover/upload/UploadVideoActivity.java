/*
 * Publishes a video described by extras on the launching intent (duration, play URL, thumbnail
 * path and title) under a title the user can edit. The thumbnail is shown through the image
 * loader, the title is prefilled and capped at 25 characters, and confirm is enabled only while
 * the title is non-empty. Confirm builds an UploadVideoTask whose callbacks show progress, log a
 * publish event with its outcome, and then set RESULT_OK and finish, open login, or toast a
 * failure. A new confirm aborts any earlier task, and finish also aborts the current task.
 */
package com.evmero.ihp.shell.discover.upload;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.LengthToastInputFilter;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.evmero.ihp.thirdparty.UploadVideoTask;
import com.umeng.analytics.MobclickAgent;

public class UploadVideoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mPreview;
    private EditText mDescriptionEdit;
    private View mCancelBtn;
    private TextView mConfirmBtn;

    private IhpRequestTask mUploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_video_layout);
        init();
    }

    private double getDuration() {
        // A missing duration extra yields 0.
        return getIntent().getDoubleExtra("duration", 0);
    }

    private String getPlayUrl() {
        return getIntent().getStringExtra("play_url");
    }

    private String getThumbnail() {
        return getIntent().getStringExtra("thumbnail_path");
    }

    private String getVideoTitle() {
        return getIntent().getStringExtra("pub_title");
    }

    private void init() {
        mPreview = (ImageView) findViewById(R.id.upload_video_preview);

        IhpImageLoader.getInstance().display(mPreview, getThumbnail());

        mDescriptionEdit = (EditText) findViewById(R.id.upload_video_description_edit);
        mDescriptionEdit.setFilters(new InputFilter[] { new LengthToastInputFilter(this,
                25, getResources().getString(
                        R.string.video_title_length_tip)) });
        mDescriptionEdit.setText(getVideoTitle());
        // Puts the cursor after the prefilled title so typing appends to it.
        mDescriptionEdit.setSelection(mDescriptionEdit.length());
        mDescriptionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mConfirmBtn.setEnabled(s.length() > 0);
            }
        });

        mCancelBtn = findViewById(R.id.title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        mConfirmBtn = (TextView) findViewById(R.id.title_bar_confirm);
        mConfirmBtn.setText(R.string.confirm);
        mConfirmBtn.setOnClickListener(this);
        // Set from the prefilled title directly, because setText ran before the watcher was added
        // and so never triggered it.
        mConfirmBtn.setEnabled(mDescriptionEdit.length() > 0);
    }

    private void upload() {
        String title = mDescriptionEdit.getText().toString();
        // Any earlier task is aborted before it is replaced, so a second tap starts a fresh
        // request instead of running two.
        if (mUploadTask != null) {
            mUploadTask.abort();
        }
        // The edited title is passed twice, filling both of the last two arguments.
        mUploadTask = new UploadVideoTask(getDuration(), getPlayUrl(), getThumbnail(), title, title) {

            @Override
            public void onRequestBegin(IhpRequest request) {
                super.onRequestBegin(request);
                // Progress appears when the request begins, and every outcome below dismisses it.
                showProgress(false);
            }

            @Override
            public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
                MobclickAgent.onEvent(UploadVideoActivity.this, "click_publish_video",
                        StatisticsHelper.createResultMap(true));
                dismissProgress();
                // RESULT_OK tells the caller the publish succeeded; finish then aborts the task
                // through the override below.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onLoginRequired() {
                // The activity stays open behind the login screen, so the user can confirm again
                // after logging in.
                dismissProgress();
                startActivity(new Intent(UploadVideoActivity.this, LoginActivity.class));
            }

            @Override
            public void onRequestFail(IhpRequest request, FailedResponse response) {
                MobclickAgent.onEvent(UploadVideoActivity.this, "click_publish_video",
                        StatisticsHelper.createResultMap(false));
                dismissProgress();
                // On failure the screen stays open with its title, allowing another confirm.
                ToastUtil.release(R.string.upload_failed);
            }
        };
        mUploadTask.execute();
    }

    @Override
    public void finish() {
        // Aborting here also covers a cancel tap while an upload is still in flight.
        if (mUploadTask != null) {
            mUploadTask.abort();
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelBtn) {
            finish();
        } else if (v == mConfirmBtn) {
            upload();
        }
    }

}
