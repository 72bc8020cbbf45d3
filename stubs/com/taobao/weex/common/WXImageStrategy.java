// Stand-in for the Weex SDK (com.taobao.weex): how a page wants one image loaded.
package com.taobao.weex.common;

public class WXImageStrategy {
    public boolean isClipping;
    public boolean isSharpen;
    public int blurRadius;
    public String placeHolder;
}
