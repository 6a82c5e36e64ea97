/*
 * Maps a share channel to the objects that carry out a share: a ShareHandler that sends the
 * content and a ShareLauncher. Each call builds a fresh instance bound to the given activity, and
 * nothing is kept between calls.
 */
package com.rallerex.activity.share;

import android.app.Activity;

import com.rallerex.activity.share.launcher.GenericShareLauncher;
import com.rallerex.activity.share.launcher.QQWeiboShareLauncher;
import com.rallerex.activity.share.launcher.ShareLauncher;
import com.rallerex.activity.share.launcher.SinaWeiboShareLauncher;
import com.rallerex.activity.share.platform.QQShareHandler;
import com.rallerex.activity.share.platform.QQWeiboShareHandler;
import com.rallerex.activity.share.platform.QZoneShareHandler;
import com.rallerex.activity.share.platform.ShareHandler;
import com.rallerex.activity.share.platform.SinaWeiboShareHandler;
import com.rallerex.activity.share.platform.SystemShareHandler;
import com.rallerex.activity.share.platform.WeChatFriendsShareHandler;
import com.rallerex.activity.share.platform.WeChatShareHandler;

public final class ShareHandlerFactory {
    
    /**
     * Returns null for NONE, so callers must check the result before calling share. A null channel
     * throws NullPointerException from the switch.
     */
    public static ShareHandler createHandler(ShareChannel channel, Activity activity) {
        ShareHandler handler = null;
        switch (channel) {
        case SINA_WEIBO:
            handler = new SinaWeiboShareHandler("YOUR_SINA_WEIBO_APP_KEY", activity);
            break;
        case QQ_WEIBO:
            handler = new QQWeiboShareHandler("YOUR_QQ_WEIBO_APP_KEY", activity);
            break;
        case QZONE:
            handler = new QZoneShareHandler("YOUR_QQ_APP_ID", activity);
            break;
        case QQ:
        	handler = new QQShareHandler("YOUR_QQ_APP_ID", activity);
            break;
        case WECHAT:
            handler = new WeChatShareHandler("YOUR_WECHAT_APP_ID", activity);
            break;
        case WECHAT_FRIENDS:
            handler = new WeChatFriendsShareHandler("YOUR_WECHAT_APP_ID", activity);
            break;
        case OTHER:
            handler = new SystemShareHandler(activity);
            break;
        // Only NONE reaches this branch, and the handler stays null.
        default:
            break;
        }
        return handler;
    }
    
    /**
     * Unlike createHandler, this never returns null. Only the two Weibo channels get their own
     * launcher, and every other channel, NONE included, falls back to the generic one.
     */
    public static ShareLauncher createLauncher(ShareChannel channel, Activity activity) {
        ShareLauncher launcher = null;
        switch (channel) {
        case SINA_WEIBO:
        	launcher = new SinaWeiboShareLauncher(activity);
        	break;
        case QQ_WEIBO:
        	launcher = new QQWeiboShareLauncher(activity);
        	break;
        default:
        	launcher = new GenericShareLauncher(activity);
        	break;
        }
        return launcher;
    }
    
}
