/*
 * Lists the share targets: NONE selects no handler, and OTHER selects the system chooser.
 */
package com.rallerex.activity.share;

public enum ShareChannel {
    NONE,
    SINA_WEIBO,
    QQ_WEIBO,
    QZONE,
    QQ,
    WECHAT,
    WECHAT_FRIENDS,
    OTHER
}
