/*
 * Base for every share channel: it runs a share through a background task and keeps the channel's
 * access token. share() calls the subclass's performShare in doInBackground and passes what it
 * returns to deliverResult in onPostExecute. A subclass either does the work in performShare and
 * returns a result, or returns null and does the work in an overridden deliverResult. Tokens are
 * saved to and loaded from the SharedPreferences file named by getTokenPrefsName. Both paths go
 * through parseToken, which subclasses extend to read extra fields.
 */
package com.rallerex.activity.share.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rallerex.activity.R;
import com.rallerex.activity.share.ShareInfo;
import com.xiuba.sdk.task.Tasks;

/**
 * 负责发送分享请求的基类，各分享渠道由子类实现。
 */
public abstract class ShareHandler {
    private String appId;
    private String accessToken;
    /**
     * Absolute expiry in seconds since the epoch, or Long.MAX_VALUE for never. It stays 0 until a
     * token is parsed, and isExpired treats 0 as expired.
     */
    private long expiresIn;
    
    public ShareHandler() {
    }
    
    public ShareHandler(String appId) {
        this.appId = appId;
    }
    
    protected static int getFailMessageRes(int code) {
        // Codes not listed, including 0 and positive codes other than 1, fall back to the generic
        // failure text. For example, -8 yields the wrong-file message.
        int stringRes = R.string.share_failed;
        switch (code) {
            case -10:
            case 1:
                stringRes = R.string.qq_share_fail_no_sdcard;
                break;
            case -9:
            case -8:
            case -6:
            case -5:
                stringRes = R.string.qq_share_fail_file_is_wrong;
                break;
            case -4:
            case -3:
            case -2:
            case -1:
                stringRes = R.string.qq_share_fail_return_activity_null;
                break;
            default:
                break;
        }
        return stringRes;
    }
    
    public final String getAppId() {
        return appId;
    }
    
    public final void loadSavedToken(Context context) {
        Bundle tokenBundle = new Bundle();
        String prefsName = getTokenPrefsName();
        // A failure while reading preferences is only logged, and parseToken still runs on
        // whatever the bundle holds. Missing entries default to empty strings and an expiry of 0,
        // which counts as expired.
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            String token = prefs.getString("access_token", "");
            String expires = prefs.getString("expires_in", "0");
            String openid = prefs.getString("openid", "");
            
            tokenBundle.putString("access_token", token);
            tokenBundle.putString("expires_in", expires);
            tokenBundle.putString("openid", openid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parseToken(tokenBundle);
    }
    
    /**
     * For example, an expires_in of "7200" at 1,000,000 seconds since the epoch is stored as
     * "1007200". A non-numeric value throws NumberFormatException to the caller before anything is
     * parsed or saved.
     */
    public final void saveToken(Context context, Bundle token) {
        // expires_in comes as seconds from now; it is kept as the second the token runs out
        token.putString("expires_in", String.valueOf(System.currentTimeMillis() / 1000L
                + Long.parseLong(token.getString("expires_in", "0"))));
        // Because parsing comes before the write, the in-memory token is current even if saving to
        // preferences fails.
        parseToken(token);
        
        String prefsName = getTokenPrefsName();
        try {
            String access_token = token.getString("access_token");
            String expires_in = token.getString("expires_in");
            String openid = token.getString("openid");
            
            SharedPreferences prefs = context
                    .getSharedPreferences(prefsName,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("access_token", access_token);
            editor.putString("expires_in", expires_in);
            editor.putString("openid", openid);
            // commit writes synchronously, so the calling thread waits for the write to finish.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void parseToken(Bundle token) {
        String at = token.getString("access_token");
        String ei = token.getString("expires_in");
        
        accessToken = at;
        try {
            // A non-numeric expiry is logged and leaves the previous expiresIn unchanged, while
            // the access token above is replaced regardless.
            expiresIn = Long.parseLong(ei);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    
    protected void deliverResult(final ShareCallback shareCallback,
            final ShareResult shareResult) {
        // A null result, such as SystemShareHandler returns, ends here without calling back.
        if (shareCallback == null || shareResult == null) {
            return;
        }
        
        shareCallback.onResult(shareResult);
    }
    
    public final void share(final ShareInfo shareInfo, final ShareCallback shareCallback) {
        new Tasks.BackgroundTask() {
            @Override
            protected Object doInBackground() {
                // Whatever performShare returns, null included, reaches deliverResult below. A
                // non-null value must be a ShareResult for the cast to succeed.
                return performShare(shareInfo, shareCallback);
            }

            @Override
            protected void onPostExecute(Object result) {
                ShareResult shareResult = (ShareResult) result;
                deliverResult(shareCallback, shareResult);
            }
        }.execute();
    }
    
    // 分享到不同的渠道有不同的实现方式
    // 所以将整个分享流程的顺序执行逻辑封装到抽象方法里面，由子类来实现
    protected abstract ShareResult performShare(ShareInfo shareInfo, ShareCallback shareCallback);
    
    public final String getAccessToken() {
        return accessToken;
    }
    
    public final void markNeverExpires() {
        // Used by handlers that need no token, so isExpired reports false for them.
        expiresIn = Long.MAX_VALUE;
    }
    
    public final boolean isExpired() {
        // Long.MAX_VALUE 表示永不过期
        if (expiresIn == Long.MAX_VALUE) {
            return false;
        }
        // expiresIn is in seconds and the clock in milliseconds, hence the factor of 1000. An
        // expiresIn of 1,007,200 is still valid at 1,007,199,999 ms and counts as expired from
        // 1,007,200,000 ms on.
        return (expiresIn
                * 1000L > System.currentTimeMillis()) ? false : true;
    }

    /**
     * Subclasses that keep tokens override this with their own preferences file name.
     */
    public String getTokenPrefsName() {
        return "";
    }
}
