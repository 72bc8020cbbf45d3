// Stand-in for mPaaS xmedia (com.alipay.xmedia): core and maximum size of a task pool.
package com.alipay.xmedia.serviceapi.task;

public class APMTaskPoolParams {
    public int mCoreSize;
    public int mMaxOccurs;

    public APMTaskPoolParams(int coreSize, int maxSize) {
        mCoreSize = coreSize;
        mMaxOccurs = maxSize;
    }
}
