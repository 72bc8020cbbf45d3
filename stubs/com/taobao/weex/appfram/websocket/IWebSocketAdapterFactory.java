// Stand-in for the Weex SDK (com.taobao.weex): makes a page's WebSocket adapter.
package com.taobao.weex.appfram.websocket;

public interface IWebSocketAdapterFactory {
    IWebSocketAdapter createWebSocketAdapter();
}
