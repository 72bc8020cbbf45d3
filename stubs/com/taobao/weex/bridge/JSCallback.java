// Stand-in for the Weex SDK (com.taobao.weex): the callback a JS call passes to a module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
