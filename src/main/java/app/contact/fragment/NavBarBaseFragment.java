package app.contact.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.MessageEvent;
import app.home.contract.MainView;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.SearchModel;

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

    /** Shows title in the given view, in bold. */
    public void setFragmentBoldTitle(TextView titleView, String title) {
        titleView.setText(title);
        titleView.getPaint().setFakeBoldText(true);
    }

    /** The bar's left side shows the header image, which opens the drawer, in place of "back". */
    public void setNbLeftShowHeader() {
        SearchModel.ViewHolder holder = pageControl.getNavBar().getViewHolder();
        holder.nbBack.setVisibility(View.GONE);
        holder.navLeftImage.setOnClickListener(v -> {
            MainView drawer = getDrawerParent();
            if (drawer != null) {
                drawer.onShow();
            }
        });
    }

    /** The header image shows only when the host activity has the drawer. */
    public void showDrawParent() {
        pageControl.getNavBar().getViewHolder().navLeftImage
                .setVisibility(getDrawerParent() != null ? View.VISIBLE : View.GONE);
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
