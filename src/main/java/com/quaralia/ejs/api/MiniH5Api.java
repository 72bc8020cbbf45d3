/*
 * Bridge module "miniH5" with a single method. navigateTo reads appId, path and extraData from the
 * call's parameters and asks PageJumper to open that mini app page from the calling page's
 * fragment.
 */
package com.quaralia.ejs.api;

import android.text.TextUtils;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;

import org.json.JSONObject;

import app.util2.PageJumper;
import platform.module.web.bridge.JsBridgeRequest;

/**
 * 小程序板块接口
 */
public class MiniH5Api implements IBridgeImpl {
    public static String RegisterName = "miniH5";

    @Override
    public ArrayList<String> provideMethodNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("navigateTo");
        return list;
    }

    @Override
    public void callMethod(String method, JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // JSBridge forwards a name here only after finding it in provideMethodNames.
        if ("navigateTo".equals(method)) {
            navigateTo(request, view, param, callback);
        }
    }

    /**
     * 打开小程序 appId 的 path 页面
     */
    public void navigateTo(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        String appId = param.optString("appId");
        // optString reads a missing appId as "", which fails here; a missing path or extraData is
        // passed on as "" instead.
        if (TextUtils.isEmpty(appId)) {
            callback.applyFail("appId is empty");
            return;
        }
        PageJumper.INSTANCE.openH5AppPage(request.getPageControl().getFragment(), appId,
                param.optString("path"), param.optString("extraData"), false);
        callback.applySuccess();
    }
}
