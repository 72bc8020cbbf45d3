package app.ejs.page;

import android.os.Bundle;

import com.quaralia.ejs.bean.EJSBean;

import app.ejs.base.BaseFragment;

public class EjsPageFragment extends BaseFragment {
    public static EjsPageFragment newInstance(EJSBean ejsBean) {
        EjsPageFragment fragment = new EjsPageFragment();
        Bundle bundle = new Bundle();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
