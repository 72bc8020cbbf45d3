package app.ejs.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.view.webview.EJSWebView;

import app.network.offline.BaseEjsPage;
import app.platform.ejs.epth5.view.MiniPageView;
import ejs.epth5.page.Epth5Page;
import lib.platform.widget.card.base.ICardView;
import platform.module.web.bridge.JsBridgeRequest;

/**
 * Base of the EJS pages: below the page's navigation bar it hosts an {@link EJSWebView} that
 * loads the page of the "bean" argument, as a mini-app page (h5://appid/...) or a plain page.
 * The fragment is the request of the JS calls its page makes.
 */
public class BaseFragment extends mobile.platform.ui.frame.BaseFragment implements JsBridgeRequest {
    private EJSWebView ejsWebView;
    private BaseEjsPage ejsPage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ejsWebView = new EJSWebView(requireContext());
        ejsWebView.request = this;
        EJSBean bean = getArguments() == null ? null : (EJSBean) getArguments().getSerializable("bean");
        if (bean != null && Epth5UriBean.parse(bean.pageUrl) != null) {
            MiniPageView miniPageView = new MiniPageView(requireContext());
            miniPageView.content.addView(ejsWebView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setLayout(miniPageView);
            ejsPage = new Epth5Page(miniPageView, bean, new Epth5Bean(), ejsWebView);
        } else {
            setLayout(ejsWebView);
            ejsPage = new BaseEjsPage(null, bean, ejsWebView) {
                @Override
                public void initPage() {
                    loadPlainUrl(ejsBean.pageUrl);
                }
            };
        }
        if (bean != null && !bean.pageUrl.isEmpty()) {
            ejsPage.initPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ejsPage.onResume();
    }

    /** The app's events reach EJS pages here; a page that registers on the bus needs one such method. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onReceiveMsg(app.event.MessageEvent event) {
    }

    public EJSWebView getEjsWebView() {
        return ejsWebView;
    }

    /** The page shown in the web view (its page events, back handling). */
    public BaseEjsPage getEjsPage() {
        return ejsPage;
    }

    @Override
    public JsBridgeRequest.PageControl getPageControl() {
        return new JsBridgeRequest.PageControl() {
            @Override
            public Fragment getFragment() {
                return BaseFragment.this;
            }

            @Override
            public Activity getActivity() {
                return BaseFragment.this.getActivity();
            }

            @Override
            public Context getContext() {
                return BaseFragment.this.getContext();
            }

            @Override
            public void showToast(String text) {
                toast(text);
            }

            @Override
            public void showLoading() {
                pageControl.showLoading();
            }

            @Override
            public void hideLoading() {
                pageControl.hideLoading();
            }

            @Override
            public void setStatusBarFontIconDark(boolean dark) {
                pageControl.setStatusBarDarkFont(dark);
            }
        };
    }

    @Override
    public ICardView getCard() {
        return null;
    }
}
