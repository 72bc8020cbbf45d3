// Stand-in for the Weex SDK (com.taobao.weex): base of the modules a page calls; knows its instance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
