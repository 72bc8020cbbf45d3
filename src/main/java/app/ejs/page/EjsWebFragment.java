/*
 * Hosts an EJS web page and exposes this fragment to the page's JavaScript as "android", rendering
 * with a software layer. It registers on EventBus once its activity is created and unregisters
 * when its view is destroyed. onRestartMq calls the page's onRestartMq function.
 */
package app.ejs.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;

import app.ejs.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EjsWebFragment extends BaseFragment {
    public EJSWebView webView;

    public static EjsWebFragment newInstance(EJSBean ejsBean) {
        EjsWebFragment fragment = new EjsWebFragment();
        Bundle bundle = new Bundle();
        ejsBean.pageStyle = -1;
        bundle.putSerializable("bean", ejsBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard avoids registering twice if onActivityCreated runs again, since EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pageControl.getNavBar().hide();
        webView = getEjsWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this,"android");
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * 通知页面重启MQ
     *
     */
    @Subscribe
    public void onRestartMq() {
        // webView is only set in onActivityCreated, so a call before then throws
        // NullPointerException.
        webView.loadUrl("javascript:onRestartMq()");
    }
}
