/*
 * A WebView that exposes itself to page JavaScript as the ejsBridge object. Its call method
 * decodes the message and hands it, with the host request and this view, to JSBridge.callJava on
 * the UI thread. The host request comes from the context when that context implements
 * JsBridgeRequest. It also shows and removes a blinking location icon.
 */
package com.quaralia.ejs.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.JSBridge;

import platform.module.web.bridge.JsBridgeRequest;

/**
 * EJS 页面使用的 WebView：页面经 window.ejsBridge.call("EpointJSBridge://...") 调用原生 API
 */
public class EJSWebView extends WebView {
    /**
     * 页面经 ejs.config 传入的 appkey
     */
    public String appKey = "";
    /**
     * 承载本页面的宿主，API 经它取页面与卡片
     */
    public JsBridgeRequest request;
    /**
     * Null while no location animation is running; start creates it and stop removes it.
     */
    private ImageView locationView;

    public EJSWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public EJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(this, "ejsBridge");
        // When the context is not a host, request stays null unless the public field is set later.
        if (context instanceof JsBridgeRequest) {
            request = (JsBridgeRequest) context;
        }
    }

    @JavascriptInterface
    public String call(String message) {
        // The message arrives URI-encoded, and Uri.decode turns it back into the command text.
        String command = Uri.decode(message);
        // JavaScript interface methods run on a background thread, so post moves the dispatch onto
        // the UI thread, where WebView calls must happen.
        post(() -> JSBridge.callJava(request, this, command));
        // The page gets no result from this return value; the real work runs later in the posted
        // call.
        return "";
    }

    /**
     * 连续定位进行中：页面右上角显示闪烁的定位图标
     */
    public void startLocationAnimation() {
        if (locationView == null) {
            locationView = new ImageView(getContext());
            locationView.setImageResource(R.mipmap.img_location);
            // Placed with WebView's absolute layout params at x equal to the view width minus the
            // icon's intrinsic width, and y 0. The width is read at this moment; for example, a
            // 1080 px view and a 48 px icon put the icon at x 1032.
            addView(locationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    getWidth() - locationView.getDrawable().getIntrinsicWidth(), 0));
        }
        // Restarts the animation on every call, including when the icon already exists.
        locationView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.epth5_nav_right_view_alpha));
    }

    public void stopLocationAnimation() {
        if (locationView != null) {
            locationView.clearAnimation();
            removeView(locationView);
            // Cleared so that the next start builds and adds a fresh icon.
            locationView = null;
        }
    }
}
