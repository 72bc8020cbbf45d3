package app.ejs.base;

import android.os.Bundle;
import android.view.View;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;

/**
 * Base of the EJS pages: below the page's navigation bar it hosts an {@link EJSWebView} that
 * loads the page of the "bean" argument.
 */
public class BaseFragment extends mobile.platform.ui.frame.BaseFragment {
    private EJSWebView ejsWebView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ejsWebView = new EJSWebView(requireContext());
        setLayout(ejsWebView);
        EJSBean bean = getArguments() == null ? null : (EJSBean) getArguments().getSerializable("bean");
        if (bean != null && !bean.pageUrl.isEmpty()) {
            ejsWebView.loadUrl(bean.pageUrl);
        }
    }

    /** The app's events reach EJS pages here; a page that registers on the bus needs one such method. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onReceiveMsg(app.event.MessageEvent event) {
    }

    public EJSWebView getEjsWebView() {
        return ejsWebView;
    }
}
