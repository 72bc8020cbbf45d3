/*
 * Reuses the history list of MessageHistoryFragment but builds its presenter from the
 * MessageHistory2Presenter key, hides the nav bar and reloads from page 1 on every resume. It
 * listens on EventBus from onActivityCreated until onDestroyView, and one event type triggers a
 * list reload, optionally starting again from page 1.
 */
package app.contact.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.event.MessageEvent;
import app.core.main.component.factory.ComponentFactory;

import com.quaralia.app.impl.IMessageHistory;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 历史消息列表
 */
@Route(path = "/fragment/messagehistory2")
public class MessageHistoryTypeFragment extends MessageHistoryFragment {


    /**
     * Packs type, typename and typeid into the arguments and gets the fragment from the router
     * through this class's route path.
     */
    public static MessageHistoryTypeFragment newInstance(int type, String title, String id) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("typename", title);
        bundle.putString("typeid", id);
        return ((MessageHistoryTypeFragment) PageRouter.getsInstance().build("/fragment/messagehistory2").withBundle(bundle).navigation());
    }

    /**
     * Called from the parent's onActivityCreated through dynamic dispatch; only the presenter key
     * differs from the parent's version.
     */
    @Override
    public void initData() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!presenter.swipeRefresh()) {
                    finishRefresh();
                }
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                presenter.getMoreMsgList();
            }
        });
        presenter = (IMessageHistory.IPresenter) ComponentFactory.create("MessageHistory2Presenter", pageControl, this);
        showLoading();
        presenter.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super sets the layout and runs initView and this initData before registration, so the
        // presenter exists by the time events arrive.
        super.onActivityCreated(savedInstanceState);

        // The guard stops the same subscriber from being registered twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pageControl.getNavBar().hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent cmd) {
        switch (cmd.type) {
            case 16640:
                // String.valueOf turns a missing key into "null", so only an init value whose text
                // is "1", such as the integer 1, resets the page index. In either case the list is
                // updated.
                if (cmd.data != null && TextUtils.equals("1", String.valueOf(cmd.data.get("init")))) {
                    presenter.setPageIndex(1);
                }
                presenter.updateList();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen restarts the list from the first page.
        presenter.setPageIndex(1);
        presenter.updateList();
    }
}
