/*
 * Uploads one compressed JPEG as the multipart field "picture" with imgType set, then turns the
 * reply into onUploadSuccess with the returned img_id or into onUploadFailed. onRequestSuccess and
 * onRequestFail are final, so subclasses react only through those two hooks. The input stream
 * belongs to this task and is closed on success, failure or abort.
 */
package com.evmero.ihp.shell.dynamic.release;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public abstract class UploadDynamicImageTask extends AuthedRequestTask {

    private InputStream mInputStream;

    public UploadDynamicImageTask(InputStream inputStream) {
        this.mInputStream = inputStream;
    }

    @Override
    public void makeRequest(IhpRequest request) {

        request.setUrl(Define.IHP_HOST + "/api/imghandler/upload");
        request.setMethod(IhpRequest.Method.post);

        try {
            // Exceptions thrown while building the multipart body are printed and not rethrown.
            request.setMultiPartEntity("picture", "image/jpeg", "dynamic_image.jpeg", mInputStream, new Pair<String, Object>("imgType", "img4Text"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        // Closed before parsing, since the stream is no longer needed once the request has
        // returned.
        closeInputStream();

        JSONObject json = response.readJsonData();
        if (json == null) {
            onUploadFailed();
            return;
        }

        String id = json.optString("img_id");

        // optString yields an empty string when img_id is absent, so a reply without it counts as
        // a failure.
        if (id == null || id.length() == 0) {
            onUploadFailed();
        } else {
            onUploadSuccess(id);
        }


    }

    /**
     * Empty hook; the image item overrides it to mark itself finished.
     */
    protected void onUploadSuccess(String id) {

    }

    @Override
    public final void onRequestFail(IhpRequest request, FailedResponse response) {
        closeInputStream();
        onUploadFailed();
    }

    @Override
    public void onRequestAborted() {
        // An aborted upload closes the stream but calls neither hook.
        super.onRequestAborted();
        closeInputStream();
    }

    private void closeInputStream() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onUploadFailed() {

    }
}
