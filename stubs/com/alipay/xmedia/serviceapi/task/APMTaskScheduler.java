// Stand-in for mPaaS xmedia (com.alipay.xmedia): runs tasks on its own thread pool; tasks can be cancelled or dropped by tag.
package com.alipay.xmedia.serviceapi.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class APMTaskScheduler {
    private final ThreadPoolExecutor executor;
    private final Map<APMTask<?>, Future<?>> running = new ConcurrentHashMap<>();

    public APMTaskScheduler(String name, APMTaskPoolParams params) {
        int core = Math.max(1, params == null ? 1 : params.mCoreSize);
        executor = new ThreadPoolExecutor(core, core, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "APMTask-" + name);
            t.setDaemon(true);
            return t;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public void addTask(APMTask<?> task) {
        running.put(task, executor.submit(() -> {
            try {
                task.run();
            } finally {
                running.remove(task);
            }
        }));
    }

    public void cancelTask(String tag) {
        for (APMTask<?> task : running.keySet()) {
            if (tag != null && tag.equals(task.getTag())) task.cancel();
        }
    }

    public void removeTask(String tag) {
        for (Map.Entry<APMTask<?>, Future<?>> entry : running.entrySet()) {
            if (tag != null && tag.equals(entry.getKey().getTag())) {
                entry.getValue().cancel(false);
                running.remove(entry.getKey());
            }
        }
    }
}
