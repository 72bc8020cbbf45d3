package com.quaralia.ejs.jsbridge;

import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;

import org.json.JSONObject;

import platform.module.web.bridge.JsBridgeRequest;

/**
 * 一个 JS API 模块：列出它的方法名，并执行页面调用的方法
 */
public interface IBridgeImpl {
    /**
     * 模块提供的方法名
     */
    ArrayList<String> provideMethodNames();

    /**
     * 执行方法，结果经 callback 回到页面
     */
    void callMethod(String method, JsBridgeRequest request, EJSWebView webView, JSONObject param, Callback callback);
}
