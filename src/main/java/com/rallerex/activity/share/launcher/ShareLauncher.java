package com.rallerex.activity.share.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.rallerex.activity.share.ShareChannel;
import com.rallerex.activity.share.ShareHandlerFactory;
import com.rallerex.activity.share.ShareInfo;
import com.rallerex.activity.share.platform.ShareCallback;
import com.rallerex.activity.share.platform.ShareHandler;
import com.xiuba.sdk.util.StringUtil;

/**
 * Starts a share through a channel: the channel's handler does the share, the launcher does what
 * must come first (the Weibo ones authorize).
 */
public abstract class ShareLauncher {
    protected final Activity mActivity;

    protected ShareLauncher(Activity activity) {
        mActivity = activity;
    }

    /** Shares the info through the channel (NONE shares nothing); the outcome goes to the callback. */
    public final void launch(ShareChannel channel, ShareInfo shareInfo, ShareCallback callback) {
        ShareHandler handler = ShareHandlerFactory.createHandler(channel, mActivity);
        if (handler != null) {
            share(handler, shareInfo, callback);
        }
    }

    protected abstract void share(ShareHandler handler, ShareInfo shareInfo, ShareCallback callback);

    /** Loads the token saved for the handler's platform: true while there is one and it lasts. */
    protected final boolean hasToken(ShareHandler handler) {
        handler.loadSavedToken(mActivity);
        return !StringUtil.isEmpty(handler.getAccessToken()) && !handler.isExpired();
    }

    /** Keeps the token an authorization gave (expiresIn: seconds from now), then shares with it. */
    protected final void shareWithNewToken(ShareHandler handler, String accessToken, String expiresIn,
            String openId, ShareInfo shareInfo, ShareCallback callback) {
        Bundle token = new Bundle();
        token.putString("access_token", accessToken);
        token.putString("expires_in", expiresIn);
        token.putString("openid", openId);
        handler.saveToken(mActivity, token);
        handler.share(shareInfo, callback);
    }
}
