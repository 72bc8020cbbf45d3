/*
 * Shows a paged list of frequently used contacts with pull-to-refresh and load-more, and sends row
 * taps to a detail page, a dialer or a chat. onActivityCreated inflates the view, wires the
 * adapter and listeners, creates the presenter and asks for page 0. showContactList receives each
 * page's rows, appends them to contactList and sets the load-more state. pageIndex and contactList
 * hold the shared paging state: reloadList and the event-bus handler reset both, and load-more
 * advances the index by one.
 */
package app.contact.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.v820.main.contact.address_book.common_group_members.CommonContactAdapter;
import com.quaralia.app.v820.main.contact.address_book.common_group_members.CommonContactPresenter;
import com.quaralia.app.v820.main.contact.bean.UsualFixBean;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.ui.binding.CommonContactBinding;
import app.core.main.component.factory.ComponentFactory;
import platform.mobile.app.main.util.PageStyleUtil;
import app.core.callback.ResponseCallback;
import app.event.MessageEvent;
import app.common.AppContext;
import app.common.ServiceLocator;
import app.util2.ImChatNavigator;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.PageControlAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/fragment/commonContactFragment")
public class CommonContactFragment extends BaseFragment {



    public CommonContactBinding binding;
    public CommonContactPresenter presenter;
    public CommonContactAdapter adapter;

    /**
     * Single list of loaded rows across all pages, and the same instance handed to the adapter
     * factory in initView, so it is cleared and appended in place rather than replaced.
     */
    public final List<UsualFixBean> contactList = new ArrayList<>();

    /**
     * Zero-based index of the last page requested; showContactList uses 0 to tell an empty list
     * apart from the end of the data.
     */
    public int pageIndex = 0;

    private void onRefreshEvent(RefreshLayout event) {
        reloadList();
    }

    private void onLoadMoreEvent(RefreshLayout event) {
        // Pre-increment so the request asks for the next page: after page 0, the first load-more
        // requests "1" with a page size of "10".
        presenter.setPageInfo(++pageIndex + "", 10 + "");
        presenter.loadData();
    }

    /**
     * Opens the detail page for the tapped row with its userguid; a position past the loaded rows
     * or a null entry does nothing.
     */
    private void openContactDetail(RecyclerView.Adapter baseAdapter, View view, int position) {
        if (contactList.size() - 1 >= position) {
            UsualFixBean entity = contactList.get(position);
            if (entity != null) {
                PageRouter.getsInstance().build("/activity/contactPeopleDetailActivity")
                        .withString("userguid", entity.getUserguid())
                        .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                        .navigation();
            }
        }
    }

    /**
     * A mobile number containing an asterisk is not dialed; a toast is shown instead.
     */
    private void callContactMobile(RecyclerView.Adapter baseAdapter, View view, int position) {
        if (position >= contactList.size()) { return; }
        String userMobile = contactList.get(position).getMobile();
        if (userMobile.contains("*")) {
            toast(getString(R.string.personal_phone));
        } else {
            ServiceLocator.INSTANCE.getCommonService().dial(pageControl.getContext(), userMobile);
        }
    }

    /**
     * Opens a chat with the tapped contact using its sequenceid and displayname; success needs no
     * handling, and a failure shows the returned error message.
     */
    private void addContactToGroup(RecyclerView.Adapter baseAdapter, View view, int position) {
        if (position >= contactList.size()) { return; }
        UsualFixBean bean = contactList.get(position);
            // Falls back to the application context when getContext() returns null because the
            // fragment is no longer attached.
            Context cxt = (getContext() == null) ? AppContext.getApplication() :  getContext();
            ImChatNavigator.INSTANCE.openChatting(cxt, bean.getSequenceid(), bean.getDisplayname(), new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject object) {

                    CommonContactFragment.this.toast(errorMsg);
                }
            });

    }

    /**
     * 重新加载列表
     */
    public void reloadList() {
        // Page and rows are reset before the request, so showContactList treats the result as the
        // first page and does not append it after old rows.
        pageIndex = 0;
        contactList.clear();
        presenter.setPageInfo(pageIndex + "", 10 + "");
        presenter.loadData();
    }

    /**
     * 展示常用联系人列表
     */
    public void showContactList(List<UsualFixBean> getAccountInfoResult) {

        // A null result on any page, or an empty first page, shows the empty-contacts status and
        // turns load-more off.
        if (getAccountInfoResult == null || (pageIndex == 0 && getAccountInfoResult.isEmpty())) {
            pageControl.getSearchBar().showStatus(R.mipmap.load_icon_zwlxr, pageControl.getContext().getString(R.string.contact_empty));
            binding.refreshLayout.setEnableLoadMore(false);
            return;
        }
        // An empty later page means the data ran out: the rows already shown stay, a toast is
        // shown and load-more is turned off.
        if (pageIndex > 0 && getAccountInfoResult.size() == 0) {
            toast(getString(R.string.contact_no_more_data));
            binding.refreshLayout.setEnableLoadMore(false);
            return;
        }
        //可以加载
        binding.refreshLayout.setEnableLoadMore(true);
        //是否已没有下一页
        boolean clEnableLoadMore = getAccountInfoResult.size() < 10;
        //设置是否没有更多数据

        binding.refreshLayout.setNoMoreData(clEnableLoadMore);
        // A short page marks the end: 7 rows set no-more-data, while exactly 10 leaves load-more
        // open, and an empty next page then goes to the branch above.
        pageControl.getSearchBar().hideStatus();
        // Rows are appended, so each page follows the earlier ones; only reloadList empties the
        // list.
        contactList.addAll(getAccountInfoResult);
        adapter.notifyDataSetChanged();
    }


    public void initView() {

        pageControl.getSearchModel().hide();
        PageStyleUtil.apply(pageControl);
        // The status calls in showContactList go through this search bar, so it must be set before
        // any result is shown.
        pageControl.setSearchBar(new PageControlAdapter(pageControl, binding.statusLayout, binding.recyclerView));

        // The adapter is built by name through ComponentFactory from contactList, and the result
        // is cast to CommonContactAdapter.
        adapter = (CommonContactAdapter) ComponentFactory.create("CommonContactAdapter", pageControl.getContext(), contactList);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(pageControl.getContext()));
        binding.recyclerView.setAdapter(adapter);

        //可下拉刷新
        binding.refreshLayout.setEnableRefresh(true);

        binding.refreshLayout.setOnRefreshListener(event -> onRefreshEvent(event));
        //初始不可加载更多
        binding.refreshLayout.setEnableLoadMore(false);

        //加载更多事件
        binding.refreshLayout.setOnLoadMoreListener(event -> onLoadMoreEvent(event));


        binding.myGroupLayout.setOnClickListener((v) ->
                PageRouter.getsInstance().build("/activity/contactMyGroupActivity")
                        .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                        .navigation());

        // Each row callback receives only a position, so the handlers look the row up in
        // contactList.
        adapter.setOnItemClickListener((baseAdapter, view, position) -> openContactDetail(baseAdapter, view, position));
        //打电话
        adapter.setOnPhoneClickListener((baseAdapter, view, position) -> callContactMobile(baseAdapter, view, position));
        adapter.setOnChatClickListener((baseAdapter, view, position) -> addContactToGroup(baseAdapter, view, position));

    }

    /**
     * Ends both the refresh and the load-more animations, since either gesture may have started
     * the pending request.
     */
    public void finishRefresh() {
        if (binding.refreshLayout != null) {
            binding.refreshLayout.finishRefresh();
            binding.refreshLayout.finishLoadMore();
        }
    }


    public CommonContactPresenter createPresenter() {
        // Built with this fragment and pageControl, so pageControl must already be set when this
        // runs.
        return (CommonContactPresenter) ComponentFactory.create("CommonContactPresenter", this, pageControl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws when the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: binding must exist before initView uses it, and the presenter must exist
        // before reloadList sends the first request.
        binding = CommonContactBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        initView();
        presenter = createPresenter();
        reloadList();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onActivityCreated, so reload events stop once the view is
        // gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so reloadList may change the list and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent msgEvent) {
        // 收到 3131 类型的事件时重新加载列表
        if (3131 == msgEvent.type) {
            reloadList();
        }
    }
}
