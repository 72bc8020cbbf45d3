// Stand-in for the Weex SDK (com.taobao.weex): how a page is rendered.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE,
    DATA_RENDER,
    DATA_RENDER_BINARY,
    JSON_RENDER
}
