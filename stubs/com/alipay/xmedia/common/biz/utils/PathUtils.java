// Stand-in for mPaaS xmedia (com.alipay.xmedia): classifies media ids and paths (http URL, AFTS id, Django id).
package com.alipay.xmedia.common.biz.utils;

import android.text.TextUtils;

public final class PathUtils {
    private PathUtils() {
    }

    public static boolean isHttp(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String lower = path.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** AFTS ids are "A*" followed by id characters, with no path separators. */
    public static boolean checkAftIdNew(String id) {
        return !TextUtils.isEmpty(id) && id.startsWith("A*") && id.length() > 2 && !id.contains("/");
    }

    /** Django ids are bare ids: letters, digits, "_" and "-", of a file-id length, not local paths. */
    public static boolean isDjangoPath(String id) {
        return !TextUtils.isEmpty(id) && !isHttp(id) && !checkAftIdNew(id) && !id.startsWith("/")
                && id.length() >= 16 && id.matches("[A-Za-z0-9_\\-]+");
    }
}
