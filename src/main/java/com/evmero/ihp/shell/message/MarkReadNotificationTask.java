/*
 * Sends a POST to the mark-as-read endpoint for one notification or for a range that starts at it.
 * Each request carries the notification's id as the begin id and its type. A single-item read also
 * sends that id as the end id, while read-all mode leaves the end id out. The success and failure
 * callbacks have empty bodies, so the outcome is not handled here.
 */
package com.evmero.ihp.shell.message;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.notification.Notification;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import java.util.HashMap;

public class MarkReadNotificationTask extends IhpRequestTask {

    private final String API_URL = Define.IHP_HOST + "/api/set_msgs_readed";

    private static final String KEY_NOTIFICATION_BEGIN_ID = "begin_id";
    private static final String KEY_NOTIFICATION_END_ID = "end_id";
    private static final String KEY_NOTIFICATION_TYPE = "msg_type";

    private Notification mNotification;
    private boolean mReadAll;

    public MarkReadNotificationTask(Notification notification, boolean readAll) {
        super();
        this.mNotification = notification;
        this.mReadAll = readAll;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(API_URL);
        request.setMethod(IhpRequest.Method.post);

        HashMap<String, Object> formDatas = new HashMap<String, Object>();
        // mNotification is dereferenced here, so the task must be built with a non-null
        // notification.
        formDatas.put(KEY_NOTIFICATION_BEGIN_ID, mNotification.getId());
        formDatas.put(KEY_NOTIFICATION_TYPE, mNotification.getType());
        // When readAll is false, begin and end are the same id, so id 7 sends begin_id=7,
        // end_id=7; otherwise only begin_id and msg_type go out.
        if (!mReadAll) {
            formDatas.put(KEY_NOTIFICATION_END_ID, mNotification.getId());
        }
        request.setFormDataEntity(formDatas);
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {

    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {

    }
}
