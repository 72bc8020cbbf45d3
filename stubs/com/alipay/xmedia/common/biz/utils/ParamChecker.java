// Stand-in for mPaaS xmedia (com.alipay.xmedia): checks that a context was given.
package com.alipay.xmedia.common.biz.utils;


public final class ParamChecker {
    private ParamChecker() {
    }

    public static void pmdCheck(Object param) {
        if (param == null) throw new IllegalArgumentException("param must not be null");
    }
}
