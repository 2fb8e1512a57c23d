/*
 * Pull-to-refresh list with load-more support whose pull indicator is a RotateLoadingLayout.
 */
package com.evmero.ihp.common.customview.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.evmero.ihp.libs.pulltorefresh.ILoadingLayout;
import com.evmero.ihp.libs.pulltorefresh.PullToRefreshBase;

public class UserRefreshListView extends IhpPullToRefreshListView {
    public UserRefreshListView(Context context) {
        super(context);
    }

    public UserRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserRefreshListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    protected ILoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        // Mode and attributes are ignored, and every call builds a new RotateLoadingLayout.
        return new RotateLoadingLayout(context);
    }
}
