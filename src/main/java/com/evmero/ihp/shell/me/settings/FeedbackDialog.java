/*
 * A full-screen dialog where the user types feedback and sends it to the server. The constructor
 * builds the view, fills in the app version and device model, and keeps the send button disabled
 * until the text box holds at least one character. Sending runs an anonymous FeedbackTask whose
 * callbacks show a progress dialog when the request begins. They then log a result event, hide the
 * progress and show a toast. On success the dialog closes; on failure it stays open with the text
 * kept for another try. The progress dialog is created lazily and shared by these callbacks and
 * dismiss().
 */
package com.evmero.ihp.shell.me.settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.FullScreenDialog;
import com.evmero.ihp.common.dialog.IhpProgressDialog;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈的dialog
 */
public class FeedbackDialog extends FullScreenDialog {

    private EditText mDescriptionEdit;
    private View mSendBtn;
    private IhpProgressDialog mProgressDialog;

    public FeedbackDialog(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Asks for the soft keyboard to be shown when the window gains focus, so typing can start
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.user_feedback_dialog);

        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView titleContentView = (TextView) findViewById(R.id.title_bar_text);
        titleContentView.setText(R.string.user_feedback);

        TextView currentVersionView = (TextView) findViewById(R.id.current_version);
        currentVersionView.setText(AndroidUtil.getAppVersion(getContext()));

        TextView phoneTypeView = (TextView) findViewById(R.id.user_device_type);

        phoneTypeView.setText(AndroidUtil.getDeviceModel());

        mDescriptionEdit = (EditText) findViewById(R.id.feedback_description);
        // The watcher reads mSendBtn only when the text changes, and no text is set during init,
        // so the field is assigned before the watcher first runs.
        mDescriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables sending, whitespace included; for example a single
                // space has length 1 and enables the button.
                mSendBtn.setEnabled(s.length() > 0);
            }
        });
        mSendBtn = findViewById(R.id.feedback_send);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback(mDescriptionEdit.getText().toString());
            }
        });

        // Starts disabled because the box begins empty and the watcher only fires on a change.
        mSendBtn.setEnabled(false);
    }

    private void sendFeedback(String description) {
        new FeedbackTask(description){
            @Override
            public void onRequestBegin(IhpRequest request) {
                // The super call is kept so the base task's own handling of the request start
                // still runs.
                super.onRequestBegin(request);
                showProgress();
            }

            @Override
            protected void onFeedbackSuccess() {
                super.onFeedbackSuccess();
                MobclickAgent.onEvent(FeedbackDialog.this.getContext(), "click_feedback", StatisticsHelper.createResultMap(true));

                dismissProgress();
                ToastUtil.release(R.string.feedback_send_success);
                // Closing the dialog also hides the progress through the dismiss override below.
                FeedbackDialog.this.dismiss();
            }

            @Override
            public void onRequestFail(IhpRequest request, FailedResponse response) {
                // FeedbackTask's own handler shows its debug toast and calls onFeedbackFailed,
                // which this dialog leaves empty; the user-facing reaction happens here instead.
                super.onRequestFail(request, response);
                MobclickAgent.onEvent(FeedbackDialog.this.getContext(), "click_feedback", StatisticsHelper.createResultMap(false));

                dismissProgress();
                ToastUtil.release(R.string.feedback_send_fail);
            }
        }.execute();
    }

    @Override
    public void dismiss() {
        // Hiding the progress here keeps the spinner from outliving the dialog, for example when
        // the back button closes it during a request.
        super.dismiss();
        dismissProgress();
    }

    private void showProgress() {
        // Created on the first send and reused for later sends from the same dialog.
        if (mProgressDialog == null){
            mProgressDialog = new IhpProgressDialog(getContext());
        }

        mProgressDialog.show();
    }

    private void dismissProgress(){
        // Does nothing when no request has started or the spinner is already hidden, so dismiss()
        // and both callbacks can call it in any order.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
}
