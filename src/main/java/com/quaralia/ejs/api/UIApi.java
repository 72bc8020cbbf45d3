/*
 * Bridge module "ui": select shows a list dialog of the given items under an optional title and
 * replies with the index and text of the item tapped.
 */
package com.quaralia.ejs.api;

import android.app.AlertDialog;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import platform.module.web.bridge.JsBridgeRequest;

/**
 * UI板块接口
 */
public class UIApi implements IBridgeImpl {
    public static String RegisterName = "ui";

    @Override
    public ArrayList<String> provideMethodNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("select");
        return list;
    }

    @Override
    public void callMethod(String method, JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        if ("select".equals(method)) {
            select(request, view, param, callback);
        }
    }

    /**
     * 单选列表：返回所选项的序号与文字
     */
    public void select(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        JSONArray items = param.optJSONArray("items");
        // A missing, non-array or empty items value fails before any dialog is built.
        if (items == null || items.length() == 0) {
            callback.applyFail("items is empty");
            return;
        }
        String[] texts = new String[items.length()];
        for (int i = 0; i < texts.length; i++) {
            // optString turns numbers and nested JSON into their text, so every entry shows as a
            // string.
            texts[i] = items.optString(i);
        }
        new AlertDialog.Builder(view.getContext())
                .setTitle(param.optString("title"))
                .setItems(texts, (dialog, which) -> {
                    HashMap<String, Object> result = new HashMap<>();
                    result.put("which", which);
                    result.put("content", texts[which]);
                    callback.applySuccess(result);
                })
                .show();
    }
}
