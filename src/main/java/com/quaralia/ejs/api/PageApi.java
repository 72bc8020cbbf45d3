/*
 * Bridge module "page". open takes pageUrl and pageStyle from the call, wraps them in an EJSBean
 * and starts EJSWebLoader with it, replying success once the start request is made.
 */
package com.quaralia.ejs.api;

import android.text.TextUtils;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;

import org.json.JSONObject;

import platform.module.web.bridge.JsBridgeRequest;

/**
 * 页面板块接口
 */
public class PageApi implements IBridgeImpl {
    public static String RegisterName = "page";

    @Override
    public ArrayList<String> provideMethodNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("open");
        return list;
    }

    @Override
    public void callMethod(String method, JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        if ("open".equals(method)) {
            open(request, view, param, callback);
        }
    }

    /**
     * 在新的 EJS 界面中打开 pageUrl
     */
    public void open(JsBridgeRequest request, EJSWebView view, JSONObject json, Callback callback) {
        // A null parameter object and a missing pageUrl both end as "" and fail, so json is
        // non-null past this check.
        String pageUrl = json == null ? "" : json.optString("pageUrl");
        if (TextUtils.isEmpty(pageUrl)) {
            callback.applyFail("pageUrl is empty");
            return;
        }
        EJSBean bean = new EJSBean(pageUrl);
        // pageStyle falls back to 1 when it is absent or cannot be read as a number.
        bean.pageStyle = json.optInt("pageStyle", 1);
        EJSWebLoader.go(view.getContext(), bean);
        callback.applySuccess();
    }
}
