/*
 * Given to ShareHandler.share, it receives the ShareResult of that one share.
 */
package com.rallerex.activity.share.platform;

public interface ShareCallback {
    void onResult(ShareResult shareResult);
}
