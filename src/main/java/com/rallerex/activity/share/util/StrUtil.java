package com.rallerex.activity.share.util;

import com.xiuba.sdk.util.StringUtil;

/**
 * Text checks for the share handlers.
 */
public final class StrUtil {
    private StrUtil() {
    }

    public static boolean isNotEmpty(String text) {
        return !StringUtil.isEmpty(text);
    }
}
