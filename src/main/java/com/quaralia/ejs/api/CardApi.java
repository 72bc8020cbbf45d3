/*
 * A bridge object with no methods: provideMethodNames returns an empty list, so the bridge routes
 * nothing here.
 */
package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;

import platform.module.web.bridge.JsBridgeRequest;

import org.json.JSONObject;

@Deprecated
/**
 * 卡片板块接口
 */
public class CardApi implements IBridgeImpl {
    @Override
    public ArrayList<String> provideMethodNames() {
        return new ArrayList<>();
    }

    /**
     * The body is empty, so any callback passed in is never called.
     */
    @Override
    public void callMethod(String method, JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {

    }
}
