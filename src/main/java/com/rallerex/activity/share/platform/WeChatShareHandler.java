/*
 * Sends the share message to one screen of the com.tencent.mm package as an explicit ACTION_SEND
 * intent with plain text. The screen is fixed per class through the package-private constructor.
 */
package com.rallerex.activity.share.platform;

import android.app.Activity;
import android.content.Intent;

import com.rallerex.activity.R;
import com.rallerex.activity.share.ShareInfo;

/**
 * Hands the message to the WeChat app's share screen (a chat); there is no result back, only a
 * failure when WeChat is not installed.
 */
public class WeChatShareHandler extends ShareHandler {
    private Activity activity;
    private String shareScreen;

    public WeChatShareHandler(String appId, Activity activity) {
        this(appId, activity, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    /**
     * Package-private so that a subclass here, such as the moments handler, can aim at another
     * WeChat screen.
     */
    WeChatShareHandler(String appId, Activity activity, String shareScreen) {
        super(appId);
        this.activity = activity;
        this.shareScreen = shareScreen;
        markNeverExpires();
    }

    @Override
    protected ShareResult performShare(ShareInfo shareInfo, ShareCallback shareCallback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setClassName("com.tencent.mm", shareScreen)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareInfo.getMessage())
                .putExtra("Kdescription", shareInfo.getMessage());
        // An explicit component that no installed app provides resolves to null. Checking first
        // avoids startActivity throwing ActivityNotFoundException.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return new ShareResult(0, activity.getString(R.string.wechat_not_installed));
        }
        activity.startActivity(intent);
        return null;
    }
}
