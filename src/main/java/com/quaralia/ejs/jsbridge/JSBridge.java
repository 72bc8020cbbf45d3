/*
 * Registers the JS API modules and dispatches calls to them. Modules are registered by class and
 * built on first lookup, or registered as instances; extraApiClazzMap can force another class for
 * a module, and exposedMethods adds static methods per module. callJava parses a page message,
 * handles event.config itself, then tries an exposed method before the module, replying through a
 * Callback bound to the message's port.
 */
package com.quaralia.ejs.jsbridge;

import com.quaralia.ec.core.bridge.domain.ECJsRequest;
import com.quaralia.ejs.api.AudioApi;
import com.quaralia.ejs.api.AuthApi;
import com.quaralia.ejs.api.CardApi;
import com.quaralia.ejs.api.CustomUIApi;
import com.quaralia.ejs.api.MiniH5Api;
import com.quaralia.ejs.api.PageApi;
import com.quaralia.ejs.api.RuntimeApi;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.api.UIApi;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge2.JsBridgeMessenger;
import platform.module.web.bridge.JsBridgeRequest;

/**
 * EJS 的 JS API 注册表与分发：页面发来 EpointJSBridge://模块:端口/方法?{参数}，
 * 按模块名找到实现并调用方法
 */
public class JSBridge {
    /**
     * 按类注册的模块，首次调用时实例化
     */
    private static final Map<String, Class<? extends IBridgeImpl>> apiClazzMap = new HashMap<>();
    /**
     * 替换某模块实现的类，优先于其它注册
     */
    public static final HashMap<String, Class<? extends IBridgeImpl>> extraApiClazzMap = new HashMap<>();
    /**
     * 已实例化的模块
     */
    private static final Map<String, IBridgeImpl> apiMap = new HashMap<>();
    /**
     * 单独暴露的静态方法：模块名 -> (方法名 -> 方法)
     */
    public static final HashMap<String, HashMap<String, Method>> exposedMethods = new HashMap<>();

    static {
        register(RuntimeApi.RegisterName, RuntimeApi.class);
        register(AuthApi.RegisterName, AuthApi.class);
        register(AudioApi.RegisterName, AudioApi.class);
        // The "ui" name is served by CustomUIApi, not UIApi.
        register(UIApi.RegisterName, CustomUIApi.class);
        register(StorageApi.RegisterName, StorageApi.class);
        register(PageApi.RegisterName, PageApi.class);
        register(MiniH5Api.RegisterName, MiniH5Api.class);
        register("card", CardApi.class);
    }

    public static synchronized void register(String moduleName, Class<? extends IBridgeImpl> clazz) {
        apiClazzMap.put(moduleName, clazz);
        // Dropping the cached instance lets the next findApi build one from the new class.
        apiMap.remove(moduleName);
    }

    public static synchronized void registerApi(String moduleName, IBridgeImpl api) {
        // findApi still replaces this instance if extraApiClazzMap names a class it does not
        // belong to.
        apiMap.put(moduleName, api);
    }

    static synchronized IBridgeImpl findApi(String moduleName) {
        Class<? extends IBridgeImpl> clazz = extraApiClazzMap.get(moduleName);
        IBridgeImpl api = apiMap.get(moduleName);
        // A cached instance wins unless an override class exists that it does not match; for
        // example, with an override for "ui", a cached CustomUIApi of another class is replaced by
        // a new instance of the override.
        if (api != null && (clazz == null || clazz.isInstance(api))) {
            return api;
        }
        if (clazz == null) {
            clazz = apiClazzMap.get(moduleName);
        }
        if (clazz == null) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor. Any failure is logged and
            // answers null, which callers treat as not found.
            api = clazz.newInstance();
            apiMap.put(moduleName, api);
            return api;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static boolean hasMethod(String moduleName, String methodName) {
        HashMap<String, Method> methods = exposedMethods.get(moduleName);
        // Exposed static methods are checked first, so they count even when the module lists no
        // such name.
        if (methods != null && methods.containsKey(methodName)) {
            return true;
        }
        IBridgeImpl api = findApi(moduleName);
        return api != null && api.provideMethodNames().contains(methodName);
    }

    /**
     * 执行页面发来的一次调用
     */
    public static void callJava(JsBridgeRequest request, EJSWebView webView, String message) {
        ECJsRequest jsRequest = JsBridgeMessenger.INSTANCE.parseRequest(message);
        if (jsRequest == null) {
            return;
        }
        // The callback is built before params are parsed, so every later path, failures included,
        // can reply.
        Callback callback = new Callback(webView, jsRequest.getPort(), jsRequest.getParams());
        String moduleName = jsRequest.getApiName();
        String methodName = jsRequest.getMethodName();
        JSONObject params;
        try {
            // The Gson params are copied into org.json through their text; unparseable text falls
            // back to an empty object.
            params = jsRequest.getParams() == null ? new JSONObject() : new JSONObject(jsRequest.getParams().toString());
        } catch (JSONException e) {
            params = new JSONObject();
        }
        if ("event".equals(moduleName) && "config".equals(methodName)) {
            // the page's ejs.config: its appkey names the page for the APIs that need one
            webView.appKey = params.optString("appkey");
            callback.applySuccess();
            return;
        }
        try {
            HashMap<String, Method> methods = exposedMethods.get(moduleName);
            Method method = methods == null ? null : methods.get(methodName);
            if (method != null) {
                // The method is static, so the receiver is null. It must accept exactly these four
                // arguments, and it shadows a module method of the same name.
                method.invoke(null, request, webView, params, callback);
                return;
            }
            IBridgeImpl api = findApi(moduleName);
            if (api == null || !api.provideMethodNames().contains(methodName)) {
                // For example, an unknown ui.foo replies "API not found: ui.foo".
                callback.applyFail("API not found: " + moduleName + "." + methodName);
                return;
            }
            api.callMethod(methodName, request, webView, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // Method.invoke wraps whatever an exposed method throws in InvocationTargetException,
            // so the cause is reported when there is one.
            callback.applyFail(String.valueOf(e.getCause() != null ? e.getCause() : e));
        }
    }
}
