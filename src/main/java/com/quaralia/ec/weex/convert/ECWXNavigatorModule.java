/*
 * Opens an applet page when a Weex page calls the navigator's push with a JSON options string. It
 * reads the "url" field, starts an AppletLauncher for that url without keep-alive, and ignores
 * options that have no "url".
 */
package com.quaralia.ec.weex.convert;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.WXNavigatorModule;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.binding.JSONUtils;

import app.applet.AppletLauncher;

import androidx.lifecycle.LifecycleOwner;

public class ECWXNavigatorModule extends WXNavigatorModule {
    @JSMethod(uiThread = true)
    @Override
    public void push(String options, JSCallback callback) {
        JSONObject config = JSONUtils.toJSON(options);
        if (config.containsKey("url")) {
            String url = config.getString("url");

            // The instance context must be a LifecycleOwner, or this cast throws
            // ClassCastException.
            AppletLauncher launcher = new AppletLauncher((LifecycleOwner) mWXSDKInstance.getContext());
            launcher.setPageUrl(url);
            launcher.setAliveEnabled(false);
            launcher.launch();
        }

    }
}
