/*
 * Bridge module "storage": getPlatformParam reads values from ConfigStore and, if a template
 * function is registered, passes each value through it. The functions live in a static map keyed
 * by app key that every page shares. A page is matched through the appKey its web view got from
 * event.config, and release clears every entry at once.
 */
package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.ConfigStore;
import platform.module.web.bridge.JsBridgeRequest;

/**
 * 存储板块接口
 */
public class StorageApi implements IBridgeImpl {
    public static String RegisterName = "storage";

    /**
     * 平台参数模板函数：替换参数值中的 {{占位符}}
     */
    public interface Epth5PlatformParamTemplateFun {
        String onGetEpth5PriParam(String value);
    }

    /**
     * 小程序 appid -> 模板函数
     */
    private static final HashMap<String, Epth5PlatformParamTemplateFun> templateFuns = new HashMap<>();

    public static void registerEpth5PlatformParamTemplateFun(String appKey, Epth5PlatformParamTemplateFun fun) {
        // A second registration for the same app key replaces the first.
        templateFuns.put(appKey, fun);
    }

    public static void releaseEpth5PlatformParamTemplateFun() {
        templateFuns.clear();
    }

    @Override
    public ArrayList<String> provideMethodNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("getPlatformParam");
        return list;
    }

    @Override
    public void callMethod(String method, JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        if ("getPlatformParam".equals(method)) {
            getPlatformParam(view, param, callback);
        }
    }

    /**
     * 读取平台共用存储中的参数；页面注册了模板函数时，值经模板函数替换后返回
     */
    public void getPlatformParam(EJSWebView view, JSONObject param, Callback callback) {
        // key must be a JSON array of names; a single string or a missing key fails.
        JSONArray keys = param.optJSONArray("key");
        if (keys == null) {
            callback.applyFail("key is empty");
            return;
        }
        Epth5PlatformParamTemplateFun fun = view == null ? null : templateFuns.get(view.appKey);
        HashMap<String, Object> result = new HashMap<>();
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.optString(i);
            // Each name is looked up with an "ejs_" prefix: ["token","uid"] reads ejs_token and
            // ejs_uid and answers {token: …, uid: …}. A repeated name keeps one entry, and an
            // empty array answers an empty map.
            String value = ConfigStore.INSTANCE.getString("ejs_" + key);
            result.put(key, fun == null ? value : fun.onGetEpth5PriParam(value));
        }
        callback.applySuccess(result);
    }
}
