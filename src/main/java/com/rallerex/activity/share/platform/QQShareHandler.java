/*
 * Shares to QQ through the Tencent SDK in two steps. performShare runs inside the base background
 * task and only stores the ShareInfo, returning null. deliverResult is then called from the task's
 * onPostExecute; it builds the share bundle and starts the SDK share from the activity. SDK
 * completion and error are turned into ShareResults (code 1 for success, 0 for failure) and handed
 * to the caller through runOnUiThread.
 */
package com.rallerex.activity.share.platform;

import android.app.Activity;
import android.os.Bundle;

import com.rallerex.activity.R;
import com.rallerex.activity.share.ShareInfo;
import com.rallerex.activity.share.util.StrUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public final class QQShareHandler extends ShareHandler {
    private Tencent tencent;
    private Activity activity;
    private ShareInfo shareInfo;
    
    public QQShareHandler(String appKey, Activity activity) {
        super(appKey);
        this.activity = activity;
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                activity
                        .getApplicationContext());
        // Construction throws a RuntimeException if the SDK instance cannot be created, so the
        // factory's caller sees the error before any share begins.
        if (tencent == null) {
            throw new RuntimeException(
                    "QQZoneAuthHandler初始化Tencent失败,请检查AndroidManifest.xml文件是否添加了com.tencent.tauth.AuthActivity");
        }
    }

    @Override
    protected void deliverResult(final ShareCallback shareCallback,
            final ShareResult shareResult) {
        final Bundle b = new Bundle();
        String appName = activity.getString(R.string.app_name);
        // A missing user name is replaced by a fixed placeholder before it is formatted into the
        // summary and sent as the title.
        String title = shareInfo.getUserName();
        if (!StrUtil.isNotEmpty(title)) {
            title = "未知";
        }
        String summary = activity.getResources().getString(R.string.share_to_qq_message_txt, title);
        String targetUrl = shareInfo.getTargetUrl();

        // The default message is used only when the formatted summary comes out empty.
        String finalContent;
        if (StrUtil.isNotEmpty(summary)) {
            finalContent = summary;
        } else {
            finalContent = activity.getString(R.string.share_to_qq_default_message);
        }

        b.putInt("req_type", 1);
        b.putString("site", appName);
        b.putString("summary", finalContent);
        b.putString("targetUrl", targetUrl);
        b.putString("imageUrl", shareInfo.getImageUrl());
        b.putString("title", title);
        b.putString("appName", appName);

        tencent.shareToQQ(activity, b, new IUiListener() {
    		@Override
    		public void onComplete(JSONObject jsonObject) {
    			if (shareCallback != null) {
    			    final ShareResult shareResult = new ShareResult(1,
                            activity.getString(R.string.qq_share_success));
    			    
    			    // runOnUiThread means the caller's onResult runs on the UI thread.
    			    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            shareCallback.onResult(shareResult);
                        }
                    });
                }
    		}
    		
    		@Override
    		public void onError(final UiError uiError) {
    			if (shareCallback != null) {

                    // The SDK error code selects the message. For example, errorCode -5 maps to
                    // the wrong-file text, and any unlisted code maps to the generic failure.
                    String message = activity
                            .getString(getFailMessageRes(uiError.errorCode));
                    final ShareResult shareResult = new ShareResult(0, message);
                    
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            shareCallback.onResult(shareResult);
                        }
                    });
                }
    		}
    		
    		// Cancelling reports nothing, so the caller's callback is not invoked in that case.
    		@Override
    		public void onCancel() {
    		}
    	});
    }
    
    @Override
    public ShareResult performShare(ShareInfo shareInfo,
            ShareCallback shareCall) {
        // This must run before deliverResult, which reads shareInfo without a null check.
        // Returning null means nothing else happens inside the background task.
        this.shareInfo = shareInfo;
        return null;
    }

}
