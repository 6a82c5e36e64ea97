/*
 * Shares through Tencent Weibo. hasToken loads the saved token, and if it is present and not
 * expired the handler shares at once. Otherwise a QQ login runs for the weibo scopes. Its access
 * token, expiry and openid go through shareWithNewToken, which saves them and then shares. A
 * failed login reports failure to the callback; a cancelled one reports nothing.
 */
package com.rallerex.activity.share.launcher;

import android.app.Activity;

import com.rallerex.activity.R;
import com.rallerex.activity.share.ShareInfo;
import com.rallerex.activity.share.platform.ShareCallback;
import com.rallerex.activity.share.platform.ShareHandler;
import com.rallerex.activity.share.platform.ShareResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Tencent Weibo: while no saved token lasts, the user signs in with QQ for the weibo scopes first.
 */
public final class QQWeiboShareLauncher extends ShareLauncher {
    public QQWeiboShareLauncher(Activity activity) {
        super(activity);
    }

    @Override
    protected void share(final ShareHandler handler, final ShareInfo shareInfo,
            final ShareCallback callback) {
        if (hasToken(handler)) {
            handler.share(shareInfo, callback);
            return;
        }
        // A Tencent instance is created for the handler's app id each time a share needs a login.
        Tencent.createInstance(handler.getAppId(), mActivity).login(mActivity, "add_t,add_pic_t",
                new IUiListener() {
                    @Override
                    public void onComplete(JSONObject response) {
                        // optString gives "" for a missing field, so a response without one passes
                        // an empty value instead of throwing.
                        shareWithNewToken(handler, response.optString("access_token"),
                                response.optString("expires_in"), response.optString("openid"),
                                shareInfo, callback);
                    }

                    @Override
                    public void onError(UiError error) {
                        // The callback may be null, so it is checked before the failure is
                        // reported.
                        if (callback != null) {
                            callback.onResult(new ShareResult(0, mActivity.getString(R.string.share_failed)));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
