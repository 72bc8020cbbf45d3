// Stand-in for mPaaS xmedia (com.alipay.xmedia): how many tasks may run at once.
package com.alipay.xmedia.common.biz.utils;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** The configured count, bounded by the processors available (at least 1). */
    public static int getTaskOccurs(int configured) {
        int cpus = Runtime.getRuntime().availableProcessors();
        return Math.max(1, Math.min(configured > 0 ? configured : cpus, cpus * 2));
    }
}
