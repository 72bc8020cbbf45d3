/*
 * Extends UIApi and makes select do nothing, so select calls routed here never call their
 * callback.
 */
package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.webview.EJSWebView;

import platform.module.web.bridge.JsBridgeRequest;

import org.json.JSONObject;

/**
 * 定制的UI板块接口
 */
public class CustomUIApi extends UIApi {

    @Override
    public void select(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {

    }
}
