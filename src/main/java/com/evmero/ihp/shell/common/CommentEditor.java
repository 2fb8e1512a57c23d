/*
 * Single-line comment input with a send button that is enabled only while the text is non-empty. A
 * reply target set through setReplyTo changes the hint and is passed with the text to the
 * registered ICommentSender when send is tapped; reset returns to a plain comment. The soft
 * keyboard is shown or hidden on request and is hidden automatically when the editor itself stops
 * being visible.
 */
package com.evmero.ihp.shell.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evmero.ihp.R;
import com.evmero.ihp.common.LengthToastInputFilter;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.util.SoftKeyboardUtil;
import com.evmero.ihp.model.discover.Comment;

public class CommentEditor extends LinearLayout implements View.OnClickListener {
    private View mCommentSendBtn;
    private EditText mCommentEdit;

    private ICommentSender mCommentSender;

    private Comment mReplyTo;

    public CommentEditor(Context context) {
        super(context);
        init();
    }

    public CommentEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.comment_edit_layout, this, true);

        mCommentSendBtn = findViewById(R.id.comment_send);
        mCommentSendBtn.setOnClickListener(this);
        // Starts disabled because the field is empty; the watcher below keeps it in step with the
        // text.
        mCommentSendBtn.setEnabled(false);

        mCommentEdit = (EditText) findViewById(R.id.comment_edit);
        mCommentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mCommentSendBtn.setEnabled(s.length() > 0);
            }
        });
        // A single filter is installed with a limit of 140 and the comment length tip text.
        mCommentEdit.setFilters(new InputFilter[]{
                new LengthToastInputFilter(getContext(), 140, getContext().getResources().getString(R.string.comment_length_tip))});
    }

    public void setReplyTo(Comment replyTo) {
        mReplyTo = replyTo;
        // A null target keeps whatever hint is showing; only reset restores the default hint.
        if (mReplyTo != null) {
            mCommentEdit.setHint("回复:" + replyTo.getCommentor().getName());
        }
        mCommentEdit.setText("");
    }

    public void reset() {
        mReplyTo = null;
        mCommentEdit.setHint(R.string.comment_mine);
        mCommentEdit.setText("");
    }

    public void hideSoftKeyboard(Runnable runnableAfterHiden) {
        SoftKeyboardUtil.hideSoftKeyboard(mCommentEdit, runnableAfterHiden);
    }

    public void showSoftKeyboard(Runnable runnableAfterShown) {
        mCommentEdit.requestFocus();
        SoftKeyboardUtil.showSoftKeyboard(mCommentEdit, runnableAfterShown);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The null check covers calls that arrive before init has assigned the field, and
        // comparing against this ignores visibility changes of ancestors.
        if (mCommentEdit != null && changedView == this && visibility != View.VISIBLE) {
            SoftKeyboardUtil.hideSoftKeyboard(mCommentEdit);
        }
    }

    public void setCommentSender(ICommentSender commentSender) {
        mCommentSender = commentSender;
    }

    @Override
    public void onClick(View v) {
        // isEnabled checks this editor, not the send button, so disabling the whole editor blocks
        // sending; the text is not cleared here.
        if (mCommentSender != null && isEnabled()) {
            mCommentSender.sendComment(mCommentEdit.getText().toString(), mReplyTo);
        }
    }

    public interface ICommentSender {
        public void sendComment(String comment, Comment replyTo);
    }
}
