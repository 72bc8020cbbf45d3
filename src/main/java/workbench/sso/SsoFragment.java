package workbench.sso;

import android.os.Bundle;

import com.quaralia.ejs.bean.EJSBean;

import app.ejs.page.EjsWebFragment;

/**
 * The hidden web page that signs the user on at the OAuth authorize url ("token" mode), so that
 * later web pages share its session.
 */
public class SsoFragment extends EjsWebFragment {

    public static SsoFragment newInstance(EJSBean ejsBean) {
        SsoFragment fragment = new SsoFragment();
        Bundle bundle = new Bundle();
        ejsBean.pageStyle = -1;
        bundle.putSerializable("bean", ejsBean);
        fragment.setArguments(bundle);
        return fragment;
    }
}
