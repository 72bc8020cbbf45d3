// Stand-in for the Weex SDK (com.taobao.weex): rewrites the URIs a page asks for.
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

public interface URIAdapter {
    String LINK = "link";
    String IMAGE = "image";
    String BUNDLE = "bundle";
    String WEB = "web";
    String VIDEO = "video";
    String FONT = "font";
    String OTHERS = "others";

    Uri rewrite(WXSDKInstance instance, String type, Uri uri);

    Uri rewrite(String bundleURL, String type, Uri uri);
}
