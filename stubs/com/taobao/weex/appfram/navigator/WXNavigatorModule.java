// Stand-in for the Weex SDK (com.taobao.weex): the navigator module; push opens nothing by itself here.
package com.taobao.weex.appfram.navigator;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {
    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        if (callback != null) callback.invoke("WX_FAILED");
    }
}
