/*
 * Browses an organisation tree. A horizontal row of parent OUs sits above a list that mixes
 * sub-OUs and users. The presenter from ComponentFactory is created in initData and drives the
 * screen through showLists, showList, showMore and stopRefreshing. The first MessageEvent of type
 * 4102 or 4098 loads the data, and later ones refresh the user's own OU. Recent-update and
 * OU-change events are forwarded too. userList is shared by two adapters, and each show method
 * puts its own adapter back before notifying it.
 */
package app.contact.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.OuAndUserAdapter;
import com.quaralia.app.adapter.ParentOuAdapter;
import com.quaralia.app.impl.IContact;
import com.quaralia.app.presenter.ContactDetailPresenter;
import com.quaralia.app.presenter.MainMinePresenter;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;

import java.util.List;
import java.util.Map;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.home.contract.ListDisplayView;
import mobile.platform.app.databinding.ContactBinding;
import app.core.main.component.factory.ComponentFactory;
import platform.mobile.app.main.util.PageStyleUtil;
import app.event.MessageEvent;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.PageControlAdapter;
import mobile.platform.ui.widget.recycler.OnItemClickListener;
import mobile.platform.ui.widget.recycler.OnItemLongClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人fragment
 */
@Route(path = "/fragment/contact")
public class ContactFragment extends BaseFragment implements ListDisplayView,
        OnItemClickListener, OnRefreshListener {


    public ContactBinding binding;
    public CustomRefreshLayout refreshLayout;
    /**
     * True until the first 4102 or 4098 event, which decides between a full load and refreshMyOu.
     */
    public boolean firstLoad = true;

    /**
     * ouAdapter serves showLists, ouAndUserAdapter serves showList; both are OuAndUserAdapter
     * instances installed on the same userList.
     */
    public OuAndUserAdapter ouAdapter;
    public ParentOuAdapter parentOuAdapter;
    public OuAndUserAdapter ouAndUserAdapter;
    public IContact.IPresenter presenter;


    /**
     * Arguments carry pageStyle -1, type and positiveGetData. ouguid and ouname are both stored
     * only when ouguid is non-empty, so an empty ouguid leaves both keys out even if a name is
     * given.
     */
    public static ContactFragment newInstance(int type, String ouguid, String ouName, boolean positiveGetData) {
        Bundle args = new Bundle();

        args.putInt("pageStyle", -1);
        args.putInt("type", type);
        args.putBoolean("positiveGetData", positiveGetData);
        if (!TextUtils.isEmpty(ouguid)) {
            args.putString("ouguid", ouguid);
            args.putString("ouname", ouName);
        }
        return (ContactFragment) PageRouter.getsInstance().build("/fragment/contact").withBundle(args).navigation();
    }
    /**
     * Pull-to-refresh callback, registered through refreshLayout.setOnRefreshListener(this) in initView.
     */
    @Override
    public void onRefresh(RefreshLayout e) {
        // Reloads through the presenter; the spinner is ended by its later call to stopRefreshing.
        presenter.updateData();
    }


    public ContactFragment() {
    }

    @Override
    public void stopRefreshing() {
        // refreshLayout is null before initView and after onDestroy, so a late call does nothing.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showList(List<Map<String, String>> list) {
        // The parent-OU row is hidden whenever this list is shown.
        binding.parentOuList.setVisibility(View.GONE);
        // The first call creates the adapter, and createOuAdapter also installs it. Later calls
        // reinstall it if ouAdapter took over userList, then notify. Long presses are dropped
        // while the activity is finishing.
        if (ouAndUserAdapter == null) {

            ouAndUserAdapter = createOuAdapter(list);
            ouAndUserAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    presenter.longClickRecentContact(position);
                }
            });
        } else {
            if (binding.userList.getAdapter() != ouAndUserAdapter) {
                binding.userList.setAdapter(ouAndUserAdapter);
            }
            ouAndUserAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 显示父OU列表
     *
     * @param list 列表
     */
    @Override
    public void showMore(List<Map<String, String>> list) {
        // A null or empty list hides both the row and its container.
        if (list == null || list.isEmpty()) {
            binding.parentOuList.setVisibility(View.GONE);
            binding.parentOuContainer.setVisibility(View.GONE);
            return;
        }
        // For presenter type 2 only the list is hidden; the container keeps its current
        // visibility.
        if (presenter.getType() == 2) {
            binding.parentOuList.setVisibility(View.GONE);
        } else {
            binding.parentOuContainer.setVisibility(View.VISIBLE);
            binding.parentOuList.setVisibility(View.VISIBLE);
        }

        if (parentOuAdapter == null) {
            // Created with the application context and a horizontal layout manager so the OU path
            // reads left to right.
            parentOuAdapter = (ParentOuAdapter) ComponentFactory.create("ParentOuAdapterOld", getContext().getApplicationContext(), list);
            LinearLayoutManager wrapContentLinearLayManager = new LinearLayoutManager(getContext());
            wrapContentLinearLayManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            parentOuAdapter.setOnItemClickListener(this);
            binding.parentOuList.setLayoutManager(wrapContentLinearLayManager);
            binding.parentOuList.setAdapter(parentOuAdapter);
        } else {
            parentOuAdapter.notifyDataSetChanged();
            // Later updates scroll to the last entry, the current OU. For example, with 3 entries
            // it scrolls to position 2; the first creation does not scroll.
            binding.parentOuList.smoothScrollToPosition(parentOuAdapter.getItemCount() - 1);
        }
    }


    public void initData() {
        // The presenter gets the host page and this fragment as its view, then start() begins
        // loading.
        presenter = (IContact.IPresenter) ComponentFactory.create("ContactPresenter", pageControl, this);
        presenter.start();
    }


    public void initView() {
        // Looked up by id rather than through binding; the cast assumes the view is a
        // CustomRefreshLayout.
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.customRefreshLayout);
        PageStyleUtil.apply(pageControl);
        refreshLayout.setOnRefreshListener(this);
        FrameLayout layout = (FrameLayout) findViewById(R.id.fl_status);
        PageControlAdapter statusHelper = new PageControlAdapter(pageControl, layout, binding.userList);
        pageControl.setSearchBar(statusHelper);

        // Both parent-OU views stay hidden until showMore receives a non-empty list.
        binding.parentOuContainer.setVisibility(View.GONE);
        binding.parentOuList.setVisibility(View.GONE);

        initData();
    }


    /**
     * onItemClick 点击跳转到子OU或成员详情页
     */
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // A tap in the parent row moves up to that OU. Any other tap comes from a userList
        // adapter, and both of those are OuAndUserAdapter.
        if (adapter == parentOuAdapter) {
            //点击父ou 返回上级ou
            Map<String, String> map = parentOuAdapter.getItem(position);
            if (map != null) {
                presenter.locate2OU(map);
            }
        } else {
            Map<String, String> map = ((OuAndUserAdapter) adapter).getItem(position);
            //点击子ou 跳转至对应页面，点击人 跳转至人员详情页
            int type = adapter.getItemViewType(position);
            // View type 1 is a user and opens its detail page by userguid; any other type is
            // treated as an OU and navigated into. Only the OU branch checks map for null.
            if (type == 1) {
                ContactDetailActivity.go(getContext(), map.get("userguid"));//跳转详情页
            } else {
                if (map != null) {
                    presenter.locate2OU(map);//跳转到下一级
                }
            }
        }
    }

    public boolean locateParentOu() {
        // Returns whatever the presenter's locate2ParentOU reports.
        return presenter.locate2ParentOU();
    }

    /**
     * 展示父OU列表及当前OU下的部门和人员列表
     */
    @Override
    public void showLists(List<Map<String, String>> itemList, List<Map<String, String>> list2) {
        // The parent row is updated first. On a later call the content list also jumps back to its
        // top, since it now shows another OU.
        showMore(itemList);
        if (ouAdapter == null) {
            ouAdapter = createOuAdapter(list2);

        } else {
            if (binding.userList.getAdapter() != ouAdapter) {
                binding.userList.setAdapter(ouAdapter);
            }
            ouAdapter.notifyDataSetChanged();
            binding.userList.scrollToPosition(0);
        }
    }

    /**
     * 创建OU和USER混合列表的adapter
     *
     * @param list 列表数据
     */
    public OuAndUserAdapter createOuAdapter(List<Map<String, String>> list) {
        // Attaches the click listener, a fresh vertical layout manager and the adapter to userList
        // at once, so callers only need to keep the returned reference.
        OuAndUserAdapter ouAdapter = (OuAndUserAdapter) ComponentFactory.create("OuAndUserAdapter",
                getContext().getApplicationContext(), list);
        ouAdapter.setOnItemClickListener(this);
        binding.userList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.userList.setAdapter(ouAdapter);
        return ouAdapter;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         binding = ContactBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        // Guards against EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, pairing with the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
        if (ouAdapter != null) {
            ouAdapter = null;
        }
        if (parentOuAdapter != null) {
            parentOuAdapter = null;
        }
        if (ouAndUserAdapter != null) {
            ouAndUserAdapter = null;
        }
        if (refreshLayout != null) {
            refreshLayout = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        // The presenter is told to release after the fragment's own references are cleared; the
        // presenter field itself is kept.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Example: the first 4102 runs updateData and clears firstLoad, and a following 4098 runs
        // refreshMyOu instead.
        if (4102 == event.type || 4098 == event.type) {
            // 第一次收到时加载数据，之后刷新本部门

            if(firstLoad){
                presenter.updateData();
                firstLoad = false;
            }else{
                presenter.refreshMyOu();
            }

        } else if (ContactDetailPresenter.RecentUpdate == event.type) {
            //最近联系人更新
            presenter.updateRecent();
        } else if (MainMinePresenter.TYPE_OU_CHANGE == event.type) {
            // An OU change refreshes the user's own OU no matter what firstLoad holds.
            presenter.refreshMyOu();
        }
    }
}
