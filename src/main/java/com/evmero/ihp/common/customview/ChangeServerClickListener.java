/*
 * Five clicks, each within a second of the one before, point Define.IHP_HOST at the test server
 * and show a toast saying so. The count restarts after any longer pause and after each switch.
 * Values built from the host before the switch keep the old host.
 */
package com.evmero.ihp.common.customview;

import android.os.SystemClock;
import android.view.View;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.ToastUtil;

public class ChangeServerClickListener implements View.OnClickListener {
    private static final int TRACE_CLICK_COUNT = 5;
    private static final int TRACE_CLICK_INTERVAL = 1000;
    private int mClickCount;
    private long mLastClickTime;
    
	@Override
	public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - mLastClickTime > TRACE_CLICK_INTERVAL) {
            mClickCount = 0;
        }
        mLastClickTime = currentTime;
        ++ mClickCount;
        if (mClickCount >= TRACE_CLICK_COUNT) {
            // switch to the test server
        	Define.IHP_HOST = "http://test.server.example";
            ToastUtil.release("已经切换到测试服务器");
            mClickCount = 0;
        }
	}
    
}
