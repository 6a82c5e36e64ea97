/*
 * Shares to QZone through the Tencent SDK with the same two-step flow as the QQ handler.
 * performShare only stores the ShareInfo. deliverResult, called from the base task's
 * onPostExecute, builds the bundle and calls shareToQzone. SDK errors and completion become
 * ShareResults posted to the caller with runOnUiThread, and a cancel is silent. The openid is
 * parsed from the saved token, but the share request itself uses only the SDK instance.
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

import java.util.ArrayList;

import org.json.JSONObject;

public final class QZoneShareHandler extends ShareHandler {
    private String openId;
    private ShareInfo shareInfo;
    private Tencent tencent;
    private Activity activity;
    
    public QZoneShareHandler(String appKey,Activity activity) {
        super(appKey);
        this.activity=activity;
        this.tencent=Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }
    
    @Override
    protected void parseToken(Bundle token) {
        super.parseToken(token);
        openId = token.getString("openid");
    }
    
    @Override
    protected void deliverResult(final ShareCallback shareCallback,
            final ShareResult shareResult) {
        final Bundle b = new Bundle();
        String summary,title,targetUrl;
        title = shareInfo.getUserName();
        // A missing user name is replaced by a fixed placeholder before it is formatted into the
        // summary.
        if (!StrUtil.isNotEmpty(title)) {
            title = "佚名";
        }
        targetUrl = shareInfo.getTargetUrl();

        summary = activity.getString(R.string.share_content_message_txt, title);
        // The user name only feeds the summary; the title sent to QZone is overwritten with a
        // fixed string.
        title = "ktv";

        b.putString("title", title);
        b.putString("summary", summary);
        b.putString("targetUrl", targetUrl);
        // The thumbnail URL goes in as a one-entry list because the bundle value is a string list.
        // A null thumbUrl still adds one null entry.
        ArrayList<String> img=new ArrayList<String>();
        img.add(shareInfo.getThumbUrl());
        b.putStringArrayList("imageUrl", img);
        tencent.shareToQzone(activity, b, new IUiListener() {
			
			@Override
			public void onError(final UiError uiError) {

                if (shareCallback != null) {

                    // Error codes go through the base mapping. For example, -2 gives the
                    // return-activity-null text and 0 gives the generic failure.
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
			
			@Override
			public void onComplete(JSONObject arg0) {
				 if (shareCallback != null) {
                        final ShareResult shareResult = new ShareResult(1,
                                activity.getString(R.string.qzone_share_success));
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                shareCallback.onResult(shareResult);
                            }
                        });
                    }
				
			}
			
			@Override
			public void onCancel() {
			}
		});
    }
    
    @Override
    public ShareResult performShare(ShareInfo shareInfo, ShareCallback shareCall) {
        // This must run before deliverResult, which dereferences shareInfo without a null check.
        this.shareInfo = shareInfo;
        return null;
    }
    
    @Override
    public String getTokenPrefsName() {
        // Preferences file used by loadSavedToken and saveToken for this channel.
        return "TENTCANT_QZONE_TOKEN";
    }
    
}
