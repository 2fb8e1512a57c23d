/*
 * Builds the POST that publishes a post's text and image ids. It targets new_thread, or
 * modify_thread with the id as a URL parameter when a thread id is given. The form carries desc,
 * img_ids and a signature computed by the inherited signature method from the description;
 * handling the result is left to subclasses.
 */
package com.evmero.ihp.shell.dynamic.release;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.IhpRequest;

import java.util.List;

public abstract class ReleaseDynamicTask extends AuthedRequestTask {

    private String mDescription;
    private List<String> mImageIds;
    private String mModifyThreadId;

    public ReleaseDynamicTask(String description, List<String> imageIds, String modifyThreadId) {
        super();
        this.mDescription = description;
        this.mImageIds = imageIds;
        this.mModifyThreadId = modifyThreadId;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setMethod(IhpRequest.Method.post);

        // A null or an empty id both mean create mode.
        boolean modifyMode = mModifyThreadId != null && mModifyThreadId.length() > 0;
        if (modifyMode) {
            request.setUrl(Define.IHP_HOST + "/api/modify_thread");
            request.addUrlParam("thread_id", mModifyThreadId);
        } else {
            request.setUrl(Define.IHP_HOST + "/api/new_thread");
        }

        request.setFormDataEntity(
                new Pair<String, Object>("desc", mDescription),
                new Pair<String, Object>("img_ids", getImageIdsString()),
                new Pair<String, Object>("signature", signature(mDescription))
        );
    }

    /**
     * Joins ids with '-': ["a","b","c"] gives "a-b-c", a single id gives itself, and null or an
     * empty list gives an empty string.
     */
    private String getImageIdsString() {
        if (mImageIds == null || mImageIds.size() == 0) {
            return "";
        }

        StringBuilder imageStringBuilder = new StringBuilder();
        int count = mImageIds.size();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                imageStringBuilder.append("-");
            }
            imageStringBuilder.append(mImageIds.get(i));
        }
        return imageStringBuilder.toString();
    }
}
