package com.rallerex.activity.share.platform;

import android.app.Activity;

/**
 * Like WeChatShareHandler, to the WeChat app's moments (friends' circle) screen.
 */
public final class WeChatFriendsShareHandler extends WeChatShareHandler {
    public WeChatFriendsShareHandler(String appId, Activity activity) {
        super(appId, activity, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }
}
