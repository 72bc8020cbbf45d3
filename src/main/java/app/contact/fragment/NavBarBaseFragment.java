package app.contact.fragment;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.MessageEvent;
import app.home.contract.MainView;
import mobile.platform.ui.frame.BaseFragment;

/**
 * A fragment page that shows the navigation bar and hears the app's {@link MessageEvent}s while
 * its view exists.
 */
public class NavBarBaseFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** The main page whose drawer holds this fragment, null when it is shown elsewhere. */
    public MainView getDrawerParent() {
        return getActivity() instanceof MainView ? (MainView) getActivity() : null;
    }

    public void initView() {
        pageControl.getNavBar().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
