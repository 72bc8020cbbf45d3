// Stand-in for mPaaS xmedia (com.alipay.xmedia): the common configuration; with no cloud config here it is the defaults.
package com.alipay.xmedia.common.biz.cloud;

public final class CommonConfigManager {
    private static final TaskConf TASK_CONF = new TaskConf();

    private CommonConfigManager() {
    }

    public static TaskConf getTaskConf() {
        return TASK_CONF;
    }
}
