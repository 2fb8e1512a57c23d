package com.evmero.ihp.libs.pulltorefresh;

/**
 * Turns the refreshable view's touch overscroll into a pull of its PullToRefreshBase.
 */
public final class OverscrollHelper {
    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            boolean isTouchEvent) {
        if (isTouchEvent) {
            view.overScrollPull(deltaY);
        }
    }
}
