/*
 * Shows chat groups in an expandable list with pull-to-refresh, driven by a presenter created
 * through ComponentFactory in onActivityCreated. The presenter pushes group and child lists
 * through updateGroups and ends refreshing through stopRefreshing. The fragment sends back
 * pull-downs, child taps and EventBus messages about group deletion, creation, update, completion
 * of the full group load and a general reload. Scrolling keeps pull-to-refresh enabled only while
 * the list sits at its very top.
 */
package app.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import app.event.MessageEvent;
import app.core.main.component.factory.ComponentFactory;
import app.home.contract.GroupRefreshView;
import platform.mobile.app.main.util.PageStyleUtil;
import mobile.platform.ui.frame.BaseFragment;
import app.ui.binding.FragmentChatGroupBinding;
import ui.search.PageControlAdapter;

import com.quaralia.app.adapter.ChatGroupExpandableAdapter;
import com.quaralia.app.impl.IChatGroup;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;

import java.util.List;
import java.util.Map;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊列表
 */
@Route(path = "/fragment/offlinechatgroup")
public class OfflineChatGroupFragment extends BaseFragment implements GroupRefreshView, ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener, OnRefreshListener {

    public FragmentChatGroupBinding binding;

    public ChatGroupExpandableAdapter adapter;
    public IChatGroup.IPresenter presenter;

    /**
     * Built by the router with pageStyle -1 in its arguments.
     */
    public static OfflineChatGroupFragment newInstance() {
        return ((OfflineChatGroupFragment) PageRouter.getsInstance().build("/fragment/offlinechatgroup").withInt("pageStyle", -1).navigation());
    }

    @Override
    public void updateGroups(List<Map<String, String>> groupData, List<List<Map<String, String>>> childData) {
        // The adapter is made once from the first lists; later calls only notify it, so they show
        // only changes made to those same list objects.
        if (adapter == null) {
            adapter = (ChatGroupExpandableAdapter) ComponentFactory.create("ChatGroupExpandableAdapter", getContext(), groupData, childData);
            if (binding.expandableListView != null) {
                binding.expandableListView.setAdapter(adapter);
            }
        } else {
            // Reattaches the adapter if the list holds a different one, then refreshes it.
            if (binding.expandableListView.getExpandableListAdapter() != adapter) {
                binding.expandableListView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void stopRefreshing() {
        binding.refreshLayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        presenter.updateData();
    }

    public void initView() {
        PageStyleUtil.apply(pageControl);
        binding.expandableListView.setOnChildClickListener(this);
        binding.expandableListView.setOnScrollListener(this);
        binding.refreshLayout.setOnRefreshListener(this);
        pageControl.setStatusAdapter(new PageControlAdapter(pageControl, binding.flStatus, binding.expandableListView));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated here rather than earlier, so binding is null until this runs, and every method
        // that uses it depends on that.
        binding = FragmentChatGroupBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Listeners and the status adapter are installed before the presenter starts, so its first
        // results can reach the views.
        initView();
        presenter = (IChatGroup.IPresenter) ComponentFactory.create("ChatGroupPresenter", pageControl, this);
        presenter.start();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        presenter.clickItem(groupPosition, childPosition);
        // Returning false reports the click as unhandled, so the list's default child-click
        // handling still runs.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // pageControl is dropped before the presenter's onDestroy runs.
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent cmd) {
        switch (cmd.type) {
            case 8194:
            case 8195:
                // Delete events must carry an id. The optional type entry is passed as the group
                // name, or an empty string when it is absent.
                String groupId = cmd.data.get("id").toString();
                String groupName = cmd.data.containsKey("type") ? cmd.data.get("type").toString() : "";
                presenter.onDelete(groupId, groupName);
                break;
            case 8197:
            case 8198:
                // Create and update events are acted on only when info holds a Map.
                if (cmd.data.get("info") instanceof Map) {
                    presenter.onCreateSuccess((Map) cmd.data.get("info"));
                }
                break;
            case 8196:
                if (cmd.data.get("info") instanceof Map) {
                    presenter.onUpdate((Map) cmd.data.get("info"));
                }
                break;
            case 8448:
                // Type 8448 is acted on only for the getAllGroupsDone action; a missing action
                // compares as an empty string and is ignored.
                if ("com.qim.im.getAllGroupsDone".equals(cmd.data.get("action") != null ? cmd.data.get("action").toString() : "")) {
                    presenter.onGetAllGroupsDone();
                }
                break;
            case 3002:
                presenter.updateData();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstVisibleItemView = view.getChildAt(firstVisibleItem);
        // For example, if first item 0 is scrolled up 10 px, its top is -10 and refresh is turned
        // off; it turns back on when that top returns to 0.
        binding.refreshLayout.setEnabled((firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)));
    }
}
