// Stand-in for the Weex SDK (com.taobao.weex): a native view of a page, built on demand by initComponentHostView.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

/**
 * Unlike Weex, whose getHostView only returns the view that createView already built, this stub
 * builds the host view on the first call once the instance has a context.
 */
public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private final WXVContainer<?> parent;
    private final BasicComponentData<?> basicComponentData;
    private T hostView;
    private Object extra;

    public WXComponent(WXSDKInstance instance, WXVContainer<?> parent, int type, BasicComponentData<?> data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer<?> parent, BasicComponentData<?> data) {
        this.instance = instance;
        this.parent = parent;
        this.basicComponentData = data;
    }

    public WXComponent(WXSDKInstance instance, WXVContainer<?> parent, boolean isLazy, BasicComponentData<?> data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer<?> parent, String type, boolean isLazy, BasicComponentData<?> data) {
        this(instance, parent, data);
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    public T getHostView() {
        if (hostView == null && instance != null && instance.getContext() != null) {
            hostView = initComponentHostView(instance.getContext());
        }
        return hostView;
    }

    /** Builds the host view when it does not exist yet. */
    protected void createViewImpl() {
        getHostView();
    }

    public void updateExtra(Object extra) {
        this.extra = extra;
    }

}
