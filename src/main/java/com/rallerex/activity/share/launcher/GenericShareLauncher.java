package com.rallerex.activity.share.launcher;

import android.app.Activity;

import com.rallerex.activity.share.ShareInfo;
import com.rallerex.activity.share.platform.ShareCallback;
import com.rallerex.activity.share.platform.ShareHandler;

/**
 * Channels that need no authorization of their own: the handler shares at once.
 */
public final class GenericShareLauncher extends ShareLauncher {
    public GenericShareLauncher(Activity activity) {
        super(activity);
    }

    @Override
    protected void share(ShareHandler handler, ShareInfo shareInfo, ShareCallback callback) {
        handler.share(shareInfo, callback);
    }
}
