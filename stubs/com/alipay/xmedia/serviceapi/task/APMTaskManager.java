// Stand-in for mPaaS xmedia (com.alipay.xmedia): keeps one scheduler per pool name.
package com.alipay.xmedia.serviceapi.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface APMTaskManager {
    APMTaskManager DEFAULT = new APMTaskManager() {
        private final Map<String, APMTaskScheduler> schedulers = new ConcurrentHashMap<>();

        @Override
        public APMTaskScheduler getTaskScheduler(String name) {
            return createTaskScheduler(name, null);
        }

        @Override
        public APMTaskScheduler createTaskScheduler(String name, APMTaskPoolParams params) {
            return schedulers.computeIfAbsent(name, n -> new APMTaskScheduler(n, params));
        }
    };

    APMTaskScheduler getTaskScheduler(String name);

    APMTaskScheduler createTaskScheduler(String name, APMTaskPoolParams params);
}
