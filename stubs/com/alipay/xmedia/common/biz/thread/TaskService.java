// Stand-in for mPaaS xmedia (com.alipay.xmedia): the shared background executor.
package com.alipay.xmedia.common.biz.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum TaskService {
    INS;

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xmedia-task");
        t.setDaemon(true);
        return t;
    });

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
