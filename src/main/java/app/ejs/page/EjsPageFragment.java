/*
 * Hosts an EJS web page as a fragment with the navigation bar hidden, built through newInstance,
 * which stores the bean in the arguments under "bean". pageBack walks back through the web view's
 * history and finishes the host activity once there is none left.
 */
package app.ejs.page;

import android.os.Bundle;

import com.quaralia.ejs.bean.EJSBean;

import app.ejs.base.BaseFragment;
import com.quaralia.ejs.view.webview.EJSWebView;

public class EjsPageFragment extends BaseFragment {
    public static EjsPageFragment newInstance(EJSBean ejsBean) {
        EjsPageFragment fragment = new EjsPageFragment();
        Bundle bundle = new Bundle();
        // This changes pageStyle on the caller's own bean object before it is stored.
        ejsBean.pageStyle = -1;
        bundle.putSerializable("bean", ejsBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageControl.getNavBar().hide();
    }

    public EJSWebView getWebView() {
        return getEjsWebView();
    }

    /** Back in the web view's history, or, on its first page, leaves the screen. */
    public void pageBack() {
        EJSWebView webView = getEjsWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
