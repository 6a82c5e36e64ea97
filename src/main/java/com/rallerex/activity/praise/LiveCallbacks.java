/*
 * Groups live-view callbacks; the one listener here is told when closing is requested.
 */
package com.rallerex.activity.praise;

/**
 * 直播相关回调
 */
public final class LiveCallbacks {
    public interface OnLiveCloseListener {
        void onLiveCloseRequested();
    }
}
