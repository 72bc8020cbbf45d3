/*
 * Shows one tab of a chat group list, and the groupPosition argument selects the tab. The
 * presenter belongs to the hosting ChatGroupActivity, and this fragment only reads it. On setup
 * the fragment registers on EventBus before starting the presenter, then reacts to MessageEvent
 * type 8888 by showing an empty state or the list. Type 8889 ends pull-to-refresh. The list
 * adapter is built on the first 8888 event and only notified on later ones.
 */
package app.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ChatGroupListAdapter;
import com.quaralia.app.impl.IChatGroup;
import com.quaralia.app.view.ChatGroupActivity;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import mobile.platform.app.databinding.ChatGroupListBinding;
import app.core.main.component.factory.ComponentFactory;
import app.event.MessageEvent;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.PageControlAdapter;
import mobile.platform.ui.widget.recycler.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群组列表fragment
 */
@Route(path = "/fragment/chatgrouplist")
public class ChatGroupListFragment  extends BaseFragment implements  OnItemClickListener {

    public ChatGroupListBinding binding;
    public ChatGroupListAdapter adapter;
    public IChatGroup.IPresenter presenter;
    public PageControlAdapter statusHelper;
    // 根据当前页面坐标及切换fragment的id显示不同数据
    public int groupPosition;

    /**
     * The position travels as the "groupPosition" argument and is read back in initView.
     */
    public static ChatGroupListFragment newInstance(int position) {
        return  (ChatGroupListFragment) PageRouter.getsInstance().build("/fragment/chatgrouplist")
                .withInt("groupPosition",position)
                .navigation();
    }

    public ChatGroupListFragment(){
    }


    /**
     * 初始化view
     */
    public void initView() {
        pageControl.getSearchModel().hide();
        // With no arguments, groupPosition keeps its default of 0, the first tab.
        if(getArguments()!=null){
            groupPosition = getArguments().getInt("groupPosition");
        }
        binding.refreshLayout.setOnRefreshListener(this::refreshData);
    }
    /**
     * With no presenter the spinner is finished at once so it cannot stay up. Otherwise updateData
     * runs, and the spinner ends when a type 8889 event arrives.
     */
    private void refreshData(RefreshLayout event) {
        if (presenter != null) {
            presenter.updateData();
        } else {
            event.finishRefresh();
        }
    }

    /**
     * Returns a presenter only when the fragment sits in a ChatGroupActivity; with any other host
     * it returns null, and refresh and event handling then do nothing.
     */
    public IChatGroup.IPresenter getPresenter() {
        if (getActivity() instanceof ChatGroupActivity) {
            return ((ChatGroupActivity) getActivity()).getPresenter();
        }
        return null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding = ChatGroupListBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated onActivityCreated from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // statusHelper switches between the status layout and groupList for the empty and normal
        // states.
        statusHelper = new PageControlAdapter(pageControl,binding.statusLayout,binding.groupList);
        pageControl.setSearchBar(statusHelper);
        initView();

        // Fetched and started only after EventBus registration, so events posted during start()
        // are not lost.
        presenter = getPresenter();
        if (presenter != null) {
            presenter.start();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the view's lifetime; clearing adapter makes a recreated view
        // build a fresh one on the next 8888 event.
        EventBus.getDefault().unregister(this);
        adapter = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event){
        if (presenter != null) {
                if (event.type == 8888) {
                    // A null or empty list for this tab counts as empty. For example,
                    // groupPosition 1 with an empty list shows the "join" empty text; other
                    // positions show no empty view but still get an adapter.
                    if(presenter.getMemberList().get(groupPosition)==null||
                            presenter.getMemberList().get(groupPosition).size()==0){
                       // 标签成员为空
                        if(groupPosition==0){
                            statusHelper.showEmpty(R.mipmap.img_person_none_bg,getContext().getString(R.string.org_im_nogroups_manage));
                        }else if(groupPosition==1){
                            statusHelper.showEmpty(R.mipmap.img_person_none_bg,getContext().getString(R.string.org_im_nogroups_join));
                        }
                    }else{
                        statusHelper.hideView();
                    }
                    // The adapter is created once with the list present at that moment. Later 8888
                    // events only call notifyDataSetChanged on it and pass no new list.
                    if (adapter == null) {
                        adapter = (ChatGroupListAdapter) ComponentFactory.create("ChatGroupListAdapter", getContext(),groupPosition,presenter.getMemberList().get(groupPosition));
                        binding.groupList.setLayoutManager(new LinearLayoutManager(getContext()));
                        binding.groupList.setAdapter(adapter);
                        adapter.setOnItemClickListener(this);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (event.type == 8889) {
                    // Ends the pull-to-refresh started in refreshData.
                    if(binding.refreshLayout!=null){
                        binding.refreshLayout.finishRefresh();
                    }
                }
            }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter parent, View view, int position) {
        // Forwards both the tab index and the row position so the presenter can tell which tab's
        // list was tapped.
        presenter.clickItem(groupPosition,position);
    }
}
