/*
 * Fetches a page of notifications of one catalog with a GET. The URL, paging and list parsing into
 * the shared NotificationData come from GetIndexListDataTask. This class adds the catalog filter
 * and stores the server's total count. Each override calls the base method first and then adds its
 * own step.
 */
package com.evmero.ihp.shell.message;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.notification.NotificationData;
import com.evmero.ihp.model.notification.Notification;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.common.GetIndexListDataTask;

import org.json.JSONObject;

public class GetNotificationsTask extends GetIndexListDataTask<Notification> {

    private static final String KEY_TOTAL_COUNT = "total";
    private static final String KEY_TYPE = "catalog";

    private NotificationData mNotificationData;

    private String mType;

    public GetNotificationsTask(NotificationData notificationData, String type,
            boolean loadMore) {
        super(Define.IHP_HOST + "/api/my_message_new", notificationData, loadMore);

        this.mNotificationData = notificationData;

        mType = type;
    }

    /*
     * (non-Javadoc)
     * @see com.evmero.ihp.shell.common.GetIndexListDataTask#makeRequest(
     * com.evmero.ihp.net.IhpRequest)
     */
    @Override
    public void makeRequest(IhpRequest request) {
        // The base sets up the request first, so the GET method set next replaces whatever method
        // the base chose.
        super.makeRequest(request);

        request.setMethod(IhpRequest.Method.get);
        // The catalog value is whatever type string the caller passed, such as one of the
        // notification types MessagePage uses.
        request.addUrlParam(KEY_TYPE, mType);
    }

    /*
     * (non-Javadoc)
     * @see com.evmero.ihp.shell.common.GetIndexListDataTask#putListData(
     * org.json.JSONObject, boolean)
     */
    @Override
    protected void putListData(JSONObject data, boolean loadMore) {
        super.putListData(data, loadMore);

        // optInt returns 0 when "total" is missing or not numeric, so a reply without it sets the
        // total count to 0.
        int totalCount = data.optInt(KEY_TOTAL_COUNT);

        mNotificationData.setTotalCount(totalCount);
    }
}
