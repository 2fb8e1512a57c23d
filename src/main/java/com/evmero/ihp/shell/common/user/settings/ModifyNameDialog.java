/*
 * Shows a confirm dialog for editing the signed-in user's nickname, prefilled with the current one
 * from the user data manager. Confirming hands the text to applyNickName, which closes at once
 * when the name is unchanged and otherwise runs a ModifyInfoTask whose callbacks drive the
 * progress display, toasts and closing. The task is kept in a field so that both a second confirm
 * and dismiss can abort the one still running.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.LengthToastInputFilter;
import com.evmero.ihp.common.dialog.ConfirmDialog;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.me.login.LoginActivity;

public class ModifyNameDialog extends ConfirmDialog{
    private EditText mNameEdit;
    private ModifyInfoTask mModifyInfoTask;

    public ModifyNameDialog(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Asks for the keyboard to be shown as soon as the dialog appears, since the name field is
        // the only input.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setView(R.layout.modify_name_dialog);

        mNameEdit = (EditText) findViewById(R.id.modify_name_edit);
        // Caps input at 15 characters through LengthToastInputFilter, which also receives the
        // nickname-length tip string.
        mNameEdit.setFilters(new InputFilter[]{new LengthToastInputFilter(getContext(),
                        15, getContext().getResources()
                        .getString(R.string.nickname_length_tip))});
        mNameEdit.setText(IhpApp.getInstance().getDataManager().
                getUserDataManager().getUserData().getNickname());
        // Puts the cursor after the prefilled name so typing appends to it.
        mNameEdit.setSelection(mNameEdit.length());

        setCancelBtn(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setConfirmBtn(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyNickName(mNameEdit.getText().toString());
            }
        });
    }

    private void applyNickName(String newName){
        // Aborts any earlier request first, so repeated confirms leave at most one task running.
        if(mModifyInfoTask != null){
            mModifyInfoTask.abort();
        }
        // The comparison is exact, so a name that differs only by spaces or letter case still
        // counts as a change and is sent.
        if(newName.equals(IhpApp.getInstance().getDataManager().
                getUserDataManager().getUserData().getNickname())){
            dismiss();
        }else{
            mModifyInfoTask = new ModifyInfoTask(newName, null, null){
                @Override
                public void onRequestBegin(IhpRequest request) {
                    super.onRequestBegin(request);
                    showProgress(true);
                }

                @Override
                protected void onModifySuccess() {
                    super.onModifySuccess();
                    ToastUtil.release(R.string.modify_success);
                    dismiss();
                }
                @Override
                protected void onModifyFailed() {
                    // On failure, and on an invalid name below, only the progress is dismissed, so
                    // the dialog stays open for another try.
                    super.onModifyFailed();
                    ToastUtil.release(R.string.modify_failed);
                    dismissProgress();
                }
                @Override
                protected void onInvalidName() {
                    super.onInvalidName();
                    ToastUtil.release(R.string.nickname_invalid);
                    dismissProgress();
                }
                @Override
                protected void onLoginRequired(){
                    // Closes the dialog, which also aborts this task through dismiss, then opens
                    // the login screen.
                    dismiss();
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }
            };
            mModifyInfoTask.execute();
        }
    }

    @Override
    public void dismiss() {
        // Every close path, including success and cancel, goes through here, so any request still
        // in flight is aborted.
        super.dismiss();
        if(mModifyInfoTask != null){
            mModifyInfoTask.abort();
        }
    }
}
