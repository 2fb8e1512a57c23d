/*
 * Reports one completed share to the server's share-statistics endpoint. The constructor records
 * the destination, the content category and the item id. success posts these as the form fields
 * sns_type, type and xid, and both server responses are ignored, as is failed.
 */
package com.evmero.ihp.libs.third;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import java.util.HashMap;

public class ShareListener {
    public static final String SHARE_TO_QQ_SESSION = "qq_session";
    public static final String SHARE_TO_WX_MOMENT = "wx_moment";
    public static final String SHARE_TO_WX_SESSION = "wx_session";
    public static final String SHARE_TO_WEIBO = "weibo";
    public static final String SHARE_TO_WX_ZONE = "qq_zone";

    private static final String TAG = ShareListener.class.getSimpleName();
    /**
     * The endpoint is built from Define.IHP_HOST in every instance.
     */
    private final String API_URL = Define.IHP_HOST + "/api/stat/share_stat";

    private String shareTo;
    private String shareType;
    private String id;

    public ShareListener(String shareTo, String shareType, String id) {
        this.shareTo = shareTo;
        this.shareType = shareType;
        this.id = id;
    }

    public void success() {
        // Each call to success builds and executes a new request, so a share reported twice is
        // posted twice.
        IhpRequestTask task = new IhpRequestTask() {
            @Override
            public void makeRequest(IhpRequest request) {
                request.setUrl(API_URL);
                request.setMethod(IhpRequest.Method.post);
                HashMap<String, Object> formDatas = new HashMap<String, Object>();
                formDatas.put("type", shareType);
                formDatas.put("xid", id);
                formDatas.put("sns_type", shareTo);
                request.setFormDataEntity(formDatas);
            }

            @Override
            public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
            }

            @Override
            public void onRequestFail(IhpRequest request, FailedResponse response) {

            }
        };
        task.execute();
    }

    public void failed() {
    }
}
