// Stand-in for mPaaS xmedia (com.alipay.xmedia): rewrites a URI onto another scheme, host and port.
package com.alipay.xmedia.common.biz.utils;

import java.net.URI;
import java.net.URISyntaxException;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static URI changeUriByParams(URI uri, String scheme, String host, int port) {
        try {
            return new URI(scheme, uri.getUserInfo(), host, port, uri.getPath(), uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
