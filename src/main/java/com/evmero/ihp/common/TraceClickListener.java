/*
 * Counts rapid clicks on a view; five clicks, each within a second of the one before, send a
 * request to the trace endpoint and set ENV.USER_DEBUG. The request result shows as a toast
 * carrying the device id, for success and failure alike. Click state lives in the listener
 * instance, so each view needs its own instance to count separately.
 */
package com.evmero.ihp.common;

import android.os.SystemClock;
import android.view.View;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.base.ENV;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

public class TraceClickListener implements View.OnClickListener {
    private final String API_URL = Define.IHP_HOST + "/api/only_for_trace";
    private static final int TRACE_CLICK_COUNT = 5;
    private static final int TRACE_CLICK_INTERVAL = 1000;
    private int mClickCount;
    private long mLastClickTime;
    
	@Override
	public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        // A gap longer than TRACE_CLICK_INTERVAL ms restarts the count; e.g. clicks at 0, 400,
        // 900, 1300 and 1700 ms reach five and trigger, while a 1001 ms pause starts over at one.
        if (currentTime - mLastClickTime > TRACE_CLICK_INTERVAL) {
            mClickCount = 0;
        }
        mLastClickTime = currentTime;
        ++ mClickCount;
        if (mClickCount >= TRACE_CLICK_COUNT) {
            // trace device id
            new TraceTask().execute();
            ENV.USER_DEBUG = true;
            // After a trigger, five more quick clicks are needed to fire again.
            mClickCount = 0;
        }
	}
	
    private class TraceTask extends IhpRequestTask {

        @Override
        public void makeRequest(IhpRequest request) {
            // API_URL is an instance field built from Define.IHP_HOST when the listener is
            // created, so a later host change does not reach an existing listener.
            request.setUrl(API_URL);
        }

        @Override
        public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
            ToastUtil.release("上报设备id成功:" + AndroidUtil.getDevideId(IhpApp.getInstance()));
        }
        
        @Override
        public void onRequestFail(IhpRequest request, FailedResponse response) {
            ToastUtil.release("上报设备id失败:" + AndroidUtil.getDevideId(IhpApp.getInstance()));
        }
        
    }
}
