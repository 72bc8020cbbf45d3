// Stand-in for the Weex SDK (com.taobao.weex): one page instance. Without a JS runtime a render cannot run, so renderByUrl reports that as a
// render exception to the listener (on the main thread), the way a failed render is reported.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    public static final String ACTION_DEBUG_INSTANCE_REFRESH = "action_debug_instance_refresh";
    public static final String ERR_RENDER = "wx_render_error";
    private static final AtomicInteger ids = new AtomicInteger(1);

    public String mInstanceId;
    private Context context;
    private IWXRenderListener renderListener;
    private boolean destroyed;
    private String bundleUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WXSDKInstance(Context context) {
        this.context = context;
        mInstanceId = String.valueOf(ids.getAndIncrement());
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        bundleUrl = url;
        handler.post(() -> {
            IWXRenderListener listener = renderListener;
            if (!destroyed && listener != null) {
                listener.onException(this, ERR_RENDER, "no Weex JS runtime to render " + url);
            }
        });
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // no JS runtime is listening for global events
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void destroy() {
        destroyed = true;
        renderListener = null;
        context = null;
    }
}
