// Stand-in for mPaaS xmedia (com.alipay.xmedia): the task-pool settings (concurrency per pool, task timeout).
package com.alipay.xmedia.common.biz.cloud;

public class TaskConf {
    public int defaultMaxOccurs = 4;
    public int defaultImageOccurs = 3;
    public int imgUrlImageOccurs = 3;
    public int imgDjgImageOccurs = 3;
    public int imgUrlWhiteOccurs = 2;
    public int imgUrlBlackOccurs = 1;
    public int separateImage = 0;
    public long checkTaskTimeout = 60000;
    public String[] aloneThreadPoolBiz = new String[0];

    public boolean checkAloneThreadPoolBiz(String bizType) {
        if (bizType == null) return false;
        for (String biz : aloneThreadPoolBiz) {
            if (bizType.equals(biz)) return true;
        }
        return false;
    }
}
