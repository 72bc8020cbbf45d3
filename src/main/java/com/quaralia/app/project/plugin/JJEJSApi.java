/*
 * Exposes three JavaScript bridge actions to a web page: reading the default auth token, and
 * starting or stopping the binding MQTT service. The bridge calls callMethod with an action name,
 * which matches the name exactly and forwards to a static handler. provideMethodNames returns the
 * same three names. Each handler answers through the Callback it is given.
 */
package com.quaralia.app.project.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import com.quaralia.app.project.binding.service.BindingMqttService;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;

import java.util.ArrayList;

import platform.module.web.bridge.JsBridgeRequest;
import app.auth.token.AuthTokenUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JJEJSApi implements IBridgeImpl {
    public static String RegisterName = "jjEjsApi";
    public static void getToken(JsBridgeRequest jsBridgeRequest , EJSWebView webView , JSONObject paramJO , Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            // If this put throws, the exception is only printed and execution continues to the
            // success callback.
            obj.put("token", AuthTokenUtil.getDefaultToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException, so the page can receive an object without a "token"
        // key.
        callback.applySuccess(obj);
    }

    public static void startMqttService(JsBridgeRequest jsBridgeRequest , WebView webView , JSONObject paramJO , Callback callback) {
        // optString returns an empty string for a missing key, so an absent parameter ends up in
        // the failure branch below rather than throwing.
        String userId = paramJO.optString("biaodiguid");
        String uri = paramJO.optString("uri");
        String userName = paramJO.optString("username");
        String passWord = paramJO.optString("pwd");
        // All four values must be non-empty. For example, a request without "pwd" never starts the
        // service and fails with the localized bjm_value_error message.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)){
            BindingMqttService.start(webView.getContext() , userId , uri , userName , passWord);
            callback.applySuccess();
        }else {
            callback.applyFail(webView.getContext().getResources().getString(R.string.bjm_value_error));
        }
    }

    public static void stopMqttService(JsBridgeRequest jsBridgeRequest , EJSWebView webView , JSONObject paramJO , Callback callback) {
        BindingMqttService.stop(webView.getContext());
        callback.applySuccess();
    }

    @Override
    public void callMethod(String actionName, JsBridgeRequest jsBridgeRequest, EJSWebView webview, JSONObject paramJO,
                           Callback jsCallback) {
        // An action name that matches none of these branches is ignored, and no callback is
        // invoked for it.
        if (TextUtils.equals(actionName, "getToken")){
            getToken(jsBridgeRequest , webview , paramJO , jsCallback);
        } else if (TextUtils.equals(actionName , "startMqttService")){
            startMqttService(jsBridgeRequest , webview , paramJO , jsCallback);
        } else if (TextUtils.equals(actionName , "stopMqttService")){
            stopMqttService(jsBridgeRequest , webview , paramJO , jsCallback);
        }
    }

    @Override
    public ArrayList<String> provideMethodNames() {
        // Keep this list in step with the branches in callMethod, since only those names are
        // dispatched.
        ArrayList<String> methods = new ArrayList<>();
        methods.add("getToken");
        methods.add("startMqttService");
        methods.add("stopMqttService");
        return methods;
    }
}
